package com.elredor.passportphoto.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.entity.MemberPricesBean;

/**
 * The payment choice dialog: names the package and its price and offers WeChat and/or Alipay, as
 * the package allows, plus cancel. Each button closes the dialog, then reports the choice.
 */
public class Sharepayment {

    public void showDialog(Context context, MemberPricesBean.PersonalvipBean infoBean, boolean wx, boolean zfb,
                           final OnClicklistener onClicklistener) {
        View view = View.inflate(context, R.layout.dialog_payment, null);
        TextView title = view.findViewById(R.id.title);
        TextView wxpay = view.findViewById(R.id.wxpay);
        TextView zfbpay = view.findViewById(R.id.zfbpay);
        TextView cancel = view.findViewById(R.id.cancel);
        title.setText(infoBean.getGoodsName() + " ￥" + infoBean.getPrice());
        wxpay.setVisibility(wx ? View.VISIBLE : View.GONE);
        zfbpay.setVisibility(zfb ? View.VISIBLE : View.GONE);
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(view).create();
        wxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onClicklistener.onClickwx();
            }
        });
        zfbpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onClicklistener.onClickzfb();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onClicklistener.onCancel();
            }
        });
        alertDialog.show();
    }

    /**
     * The user's choice in the payment dialog.
     */
    public interface OnClicklistener {
        void onClickwx();

        void onClickzfb();

        void onCancel();
    }
}

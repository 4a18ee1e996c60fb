/*
 * Builds the app's modal dialogs: each show method inflates a layout, wires its buttons to an
 * OnClickListeners callback and the shared alertDialog field, then creates and shows a
 * non-cancelable dialog with the TransparentDialog style. Every show call overwrites alertDialog,
 * so button handlers, timers and closedialog act on whichever dialog the instance stored last. The
 * consume dialogs highlight the remaining count read from SharedUtil, and showtipsproblem
 * highlights the caller's text. showlodebuffer runs a timed status sequence on a background thread
 * and posts text and progress updates through handler to setprogress. When the sequence ends it
 * closes the dialog and calls onCancel.
 */
package com.elredor.passportphoto.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.weight.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Showdiog {

    /**
     * Each show method sets this just before show(); click listeners and runnables read it when
     * they run, not when they are created.
     */
    private AlertDialog alertDialog;
    /**
     * Only showlodebuffer sets this; setprogress does nothing while it is null.
     */
    public Progress progress;
    /**
     * Created with the constructing thread's Looper, so the runnables posted from showlodebuffer's
     * worker thread and showtoast's delayed dismiss run on that thread. The instance must
     * therefore be built on a thread that has a Looper, normally the main thread, for these view
     * updates to work.
     */
    Handler handler = new Handler();
    TextView text;
    public void showtipsconsume(Context context, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_consume, null);
        TextView content = inflate.findViewById(R.id.content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // The message embeds the remaining count stored under vpnnumber; the count is read here
        // and again for the span end, so both reads are expected to return the same value.
        spannableString.append("您好，您当前剩余可制作相片数量为" + SharedUtil.getInt("vpnnumber") + "次，当您点击“确定生成”即表示您将消耗1次，将用于生成新的相片，若您照片不合规也将扣除消耗1次，请问您是否确定?");
        //设置颜色
        int indexS = 16;
        // The prefix before the count is 16 characters long, so the span starts there and ends
        // after the count's digits: a count of 5 gives 16 to 17, and a count of 12 gives 16 to 18.
        int indexE = indexS + (SharedUtil.getInt("vpnnumber")+"").length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the colored range.
        spannableString.setSpan(new ForegroundColorSpan(content.getResources().getColor(R.color.colorapptheme)), indexS, indexE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);
        // A fully transparent highlight (alpha 00) hides the tap highlight that LinkMovementMethod
        // would otherwise draw.
        content.setHighlightColor(Color.parseColor("#00000000"));
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.onCancel();
                // The callback runs first and the dialog is dismissed afterwards; the agree button
                // follows the same order with determine.
                alertDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.determine();
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        // Non-cancelable, so back presses and outside taps leave it open; it closes only through
        // its buttons or closedialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same message, highlight and button wiring as showtipsconsume; only the inflated layout
     * differs.
     */
    public void showtipsconsumejiance(Context context, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_consumejiance, null);
        TextView content = inflate.findViewById(R.id.content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("您好，您当前剩余可制作相片数量为" + SharedUtil.getInt("vpnnumber") + "次，当您点击“确定生成”即表示您将消耗1次，将用于生成新的相片，若您照片不合规也将扣除消耗1次，请问您是否确定?");
        //设置颜色
        int indexS = 16;
        int indexE = indexS + (SharedUtil.getInt("vpnnumber")+"").length();
        spannableString.setSpan(new ForegroundColorSpan(content.getResources().getColor(R.color.colorapptheme)), indexS, indexE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);
        content.setHighlightColor(Color.parseColor("#00000000"));
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.onCancel();
                alertDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.determine();
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showtipsproblem(Context context,String text) {
        View inflate = View.inflate(context, R.layout.dialog_tipsproblem, null);
        TextView content = inflate.findViewById(R.id.content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("您好，AI检测到您存在以下问题，"+text+"，请重新拍摄或上传照片，谢谢。");
        //设置颜色
        int indexS = 16;
        // The prefix is 16 characters, so the span covers exactly the inserted problem text: text
        // of length 4 spans 16 to 20. A null text would be appended as "null" and then throw at
        // text.length().
        int indexE = indexS + text.length();
        spannableString.setSpan(new ForegroundColorSpan(content.getResources().getColor(R.color.colorapptheme)), indexS, indexE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);
        content.setHighlightColor(Color.parseColor("#00000000"));
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showtipswatermark(Context context, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_tipswatermark, null);
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.onCancel();
                alertDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.determine();
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showpermissioncamera(Context context, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_cameraps, null);
        TextView content = inflate.findViewById(R.id.content);
        TextView title = inflate.findViewById(R.id.title);
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.onCancel();
                alertDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.determine();
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showpermissionexternal(Context context, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_external, null);
        TextView content = inflate.findViewById(R.id.content);
        TextView title = inflate.findViewById(R.id.title);
        inflate.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.onCancel();
                alertDialog.dismiss();
            }
        });
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListeners.determine();
                alertDialog.dismiss();
            }
        });

        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showtoast(Context context, OnClickListeners listeners) {
        View inflate = View.inflate(context, R.layout.dialog_toast, null);
        TextView toasttext = inflate.findViewById(R.id.toasttext);

        // Scheduled before alertDialog is assigned; the runnable reads the field when it fires
        // five seconds later, by which time the new dialog has been stored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        },5000);
        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showfeedback(Context context,String name, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_feedback, null);
        TextView content = inflate.findViewById(R.id.content);
        content.setText(name);
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only button reports through onCancel; this dialog never calls determine.
                onClickListeners.onCancel();
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void shownovip(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_novip, null);
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void showTipssDialog(Context context) {
        View inflate = View.inflate(context, R.layout.dialog_refundtips, null);
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    public void showrefundDialog(Context context, OnClickListeners listeners) {
        View inflate = View.inflate(context, R.layout.dialog_refund, null);
        inflate.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in showfeedback, the single button reports through onCancel.
                listeners.onCancel();
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Returns this so the caller can keep the instance and call setprogress or closedialog while
     * the sequence runs.
     */
    public Showdiog showlodebuffer(Context context, OnClickListeners onClickListeners) {
        View inflate = View.inflate(context, R.layout.dialog_lodebuffer, null);
         text = inflate.findViewById(R.id.text);
         progress = inflate.findViewById(R.id.progress);
        // The six messages are fixed at call time, including the two random three-digit numbers
        // from getnumber, so they don't change while the sequence runs.
        List<String> liststr = new ArrayList<>();
        liststr.add("上传数据,请稍后...");
        liststr.add("搜索卫星信号,请稍后...");
        liststr.add("已搜到" +getnumber()+ "个卫星信号,请稍后...");
        liststr.add("连接" + getnumber()+ "卫星信号,请稍后...");
        liststr.add("查询中,请稍后...");
        liststr.add("查询成功");
        // The worker thread starts before the dialog is created; its posts run on handler's
        // thread, and setprogress skips any update that arrives before progress and alertDialog
        // are set.
        new Thread(){
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < liststr.size(); i++) {
                    try {
                        int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Steps 0 to 4 set progress to (i+1)*15, giving 15, 30, 45, 60 and
                                // 75 with the matching message; the sixth step jumps to 100 with
                                // the success text.
                                if(finalI == liststr.size()-1){
                                    setprogress(100, "查询成功");
                                }else{
                                    setprogress(( finalI+1)*15, liststr.get(finalI));
                                }
                            }
                        });
                        // Waits 1 to 3 whole seconds between steps because nextInt(3) returns 0 to
                        // 2, so the six waits last 6 to 18 seconds in total. An interrupt cuts a
                        // wait short and the loop moves on.
                        Thread.sleep((new Random().nextInt(3) + 1)*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After the last wait, this closes the dialog and signals completion through
                // onCancel on handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closedialog();
                        onClickListeners.onCancel();
                    }
                });
            }
        }.start();
        alertDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        return this;
    }
    /**
     * Returns a random number from 1 to 100 as a string zero-padded to three digits: 7 becomes
     * 007, 42 becomes 042 and 100 stays 100.
     */
    public String getnumber(){
     String showcontent = ""+((new Random().nextInt(100))+1);
        if(showcontent.length() == 1){
          return  "00"+showcontent;
        }else if(showcontent.length() == 2){
            return  "0"+showcontent;
        }
        return  showcontent;
    }

    /**
     * In two-button dialogs, determine answers the agree button and onCancel the cancel button.
     * showfeedback, showrefundDialog and showlodebuffer use onCancel to report that they are done.
     */
    public interface OnClickListeners {
        public void determine();

        public void onCancel();
    }

    /**
     * Called on handler's thread from showlodebuffer. It does nothing until both the progress view
     * and a dialog exist, and it passes speed to the Progress view unchanged.
     */
    public void setprogress(int speed, String text) {
        if (progress != null) {
            if (alertDialog != null) {
                progress.setprogress(speed);
                this.text.setText(text);
            }
        }
    }

    /**
     * Dismisses the dialog stored last, and does nothing when no show method has run yet.
     */
    public void closedialog() {
        if(alertDialog!= null){
            alertDialog.dismiss();
        }
    }
}

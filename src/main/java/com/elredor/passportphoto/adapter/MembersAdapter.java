/*
 * Lists packages with name, price, struck-through original price and description, and paints one
 * row as selected. On bind, each row's index is compared with the index held in position.
 * setPositions changes that index and rebinds all rows, so the old row loses its mark and the new
 * one gains it. A tap only reports the package and its index to the listener; the adapter never
 * moves the mark itself, so the screen must call setPositions.
 */
package com.elredor.passportphoto.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.entity.MemberPricesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The package rows on the membership screen: name, price, struck-through original price and
 * description. One row is marked as selected (the first at start); the screen moves the mark with
 * setPositions when a row is tapped.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.ViewHolder> {

    private final Context context;
    private List<MemberPricesBean.PersonalvipBean> datas = new ArrayList<>();
    /**
     * Index of the marked row. 0 marks the first row at start, and an index outside the list marks
     * no row.
     */
    private int position = 0;
    private OnItemClickListener onItemClickListener;

    public MembersAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<MemberPricesBean.PersonalvipBean> datas) {
        // The marked index is kept, not reset, so after a shorter list arrives it can point past
        // the end and mark nothing.
        this.datas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    public void setPositions(int position) {
        this.position = position;
        // Rebinds every row because both the previously marked row and the newly marked row must
        // be repainted.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_members, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        MemberPricesBean.PersonalvipBean bean = datas.get(position);
        holder.goodsname.setText(bean.getGoodsName());
        // Prices are shown as the bean gives them with a ￥ prefix, e.g. "19.9" becomes "￥19.9".
        holder.price.setText("￥" + bean.getPrice());
        holder.yuanprice.setText("￥" + bean.getOriginalPrice());
        // ORs the strike-through flag into the current flags so the other paint flags stay set.
        holder.yuanprice.setPaintFlags(holder.yuanprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.description.setText(bean.getDescription());
        boolean selected = position == this.position;
        // Both colour branches are applied on every bind because a recycled row keeps the colours
        // of the package it last showed.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.selected : R.color.unselected));
        holder.goodsname.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorapptheme : R.color.textdark));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time. A tap on a row whose item has gone is dropped, as is every tap
                // while no listener is set.
                int pos = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onClick(datas.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Called with the tapped package and its position.
     */
    public interface OnItemClickListener {
        void onClick(MemberPricesBean.PersonalvipBean infoBean, int position);
    }

    /**
     * Holds the views of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView goodsname;
        TextView price;
        TextView yuanprice;
        TextView description;

        ViewHolder(View itemView) {
            super(itemView);
            goodsname = itemView.findViewById(R.id.goodsname);
            price = itemView.findViewById(R.id.price);
            yuanprice = itemView.findViewById(R.id.yuanprice);
            description = itemView.findViewById(R.id.description);
        }
    }
}

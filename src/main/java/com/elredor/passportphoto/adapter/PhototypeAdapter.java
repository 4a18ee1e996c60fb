/*
 * Shows the category titles and paints one of them as selected by comparing each row with the
 * index in position on bind. setPositions changes the index and rebinds all rows. A tap only
 * reports the category and its index, so the screen must call setPositions to move the mark.
 */
package com.elredor.passportphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.entity.Phototypeentity;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of size categories on the size browser. One category is marked as selected (the
 * first at start); the screen moves the mark with setPositions when a category is tapped.
 */
public class PhototypeAdapter extends RecyclerView.Adapter<PhototypeAdapter.ViewHolder> {

    private final Context context;
    private List<Phototypeentity.DataBean> datas = new ArrayList<>();
    /**
     * Index of the marked category. 0 marks the first at start, and any index outside the list
     * marks none.
     */
    private int position = 0;
    private OnItemClickListener onItemClickListener;

    public PhototypeAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<Phototypeentity.DataBean> datas) {
        // Copies the list; the marked index is kept, not reset.
        this.datas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    public void setPositions(int position) {
        this.position = position;
        // Rebinds all rows so the old mark is cleared while the new one is drawn.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_phototype, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Phototypeentity.DataBean bean = datas.get(position);
        holder.name.setText(bean.getTitle());
        boolean selected = position == this.position;
        // Background and text colour are both set in each branch because a recycled row otherwise
        // keeps the colours of the category it showed before.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.selected : R.color.unselected));
        holder.name.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorapptheme : R.color.textdark));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read at tap time. NO_POSITION means the item is gone, and the tap is
                // dropped, as it also is when no listener is set.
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
     * Called with the tapped category and its position.
     */
    public interface OnItemClickListener {
        void onClick(Phototypeentity.DataBean dataBean, int position);
    }

    /**
     * Holds the views of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}

/*
 * Shows photo sizes as rows of title, pixel size and print size, and reports the tapped size.
 * setDatas replaces the adapter's copy of the list and redraws; refresh empties that copy. Each
 * row's click reads the row's position at tap time and hands the matching entry to the listener.
 */
package com.elredor.passportphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.entity.Phototypelistentity;

import java.util.ArrayList;
import java.util.List;

/**
 * List of photo sizes (size browser and search results). Each row shows the title, the pixel size
 * and the print size; tapping a row hands its size to the listener.
 */
public class PhototypelistAdapter extends RecyclerView.Adapter<PhototypelistAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts empty, so nothing shows until setDatas is called.
     */
    private List<Phototypelistentity.DataBean> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public PhototypelistAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<Phototypelistentity.DataBean> datas) {
        // Copies the given list, so refresh never empties the caller's list, and later changes by
        // the caller do not show until the next setDatas.
        this.datas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    /**
     * Empties the list, e.g. while a new search is running.
     */
    public void refresh() {
        // Clears only the adapter's copy and redraws with zero rows; a later setDatas fills it
        // again.
        datas.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_phototypelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Phototypelistentity.DataBean bean = datas.get(position);
        holder.title.setText(bean.getTitle());
        // The sizes are shown exactly as the server sends them, e.g. "295×413px" and "25×35mm".
        holder.pixel.setText(bean.getXiangsu_size());
        holder.print.setText(bean.getChongyin_size());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because rows may have moved. The tap is dropped when the item
                // is gone (NO_POSITION) or when no listener is set.
                int pos = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onClick(datas.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Called with the tapped size.
     */
    public interface OnItemClickListener {
        void onClick(Phototypelistentity.DataBean dataBean);
    }

    /**
     * Holds the views of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView pixel;
        TextView print;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            pixel = itemView.findViewById(R.id.pixel);
            print = itemView.findViewById(R.id.print);
        }
    }
}

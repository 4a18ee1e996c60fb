/*
 * Shows a list of words as chips and reports taps. setDatas replaces the adapter's own copy of the
 * words and redraws every row. Each bound row reads its position when tapped and passes the view
 * and word to onChipClick, which forwards them to the listener. WordAdapter overrides onChipClick
 * to report the position and word to its own listener instead.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The search history chips on the search screen. Tapping a chip hands the tapped view and its
 * word to the listener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts empty, so no chips show until setDatas is called.
     */
    private List<String> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<String> datas) {
        // Copies the given list, so later changes to the caller's list do not reach the rows until
        // the next setDatas; a null list throws NullPointerException.
        this.datas = new ArrayList<>(datas);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_word, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.text.setText(datas.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than bind time because rows may have
                // shifted since binding; NO_POSITION means the row's item is gone, and the tap is
                // ignored.
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    onChipClick(v, pos, datas.get(pos));
                }
            }
        });
    }

    /**
     * Hands a tapped chip to the listener.
     */
    void onChipClick(View view, int position, String word) {
        // With no listener set, a tap does nothing.
        if (onItemClickListener != null) {
            onItemClickListener.onClick(view, word);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Called with the tapped view and its word.
     */
    public interface OnItemClickListener {
        void onClick(View view, String date);
    }

    /**
     * Holds the views of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}

package com.elredor.passportphoto.adapter;

import android.content.Context;
import android.view.View;

/**
 * The suggested search words on the search screen, shown as chips like the history. Tapping a word
 * hands its position and text to the listener.
 */
public class WordAdapter extends HistoryAdapter {

    private OnItemClickListener onItemClickListener;

    public WordAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    void onChipClick(View view, int position, String word) {
        if (onItemClickListener != null) {
            onItemClickListener.onClick(position, word);
        }
    }

    /**
     * Called with the tapped position and its word.
     */
    public interface OnItemClickListener {
        void onClick(int position, String date);
    }
}

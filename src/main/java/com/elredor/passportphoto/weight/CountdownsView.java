package com.elredor.passportphoto.weight;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Text view that counts down to a moment, showing the time left as "HH:mm:ss" (hours may pass
 * 24) and refreshing every second. Once the moment has passed it shows "00:00:00" and stops.
 */
public class CountdownsView extends AppCompatTextView {

    private long endMillis;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountdownsView(Context context) {
        super(context);
    }

    public CountdownsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts counting down to endMillis, a time in milliseconds since the epoch.
     */
    public void setlongtime(long endMillis) {
        this.endMillis = endMillis;
        running = true;
        removeCallbacks(tick);
        update();
    }

    private void update() {
        long left = endMillis - System.currentTimeMillis();
        if (left <= 0) {
            running = false;
            setText("00:00:00");
            return;
        }
        // Rounded up, so "00:00:00" appears only once the moment has passed.
        long seconds = (left + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        postDelayed(tick, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(tick);
            update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

/*
 * Draws two rounded rectangles whose corner radius is half the view's height, which gives them
 * pill-shaped ends. The full-width track is drawn first, then the bar on top of it. setprogress
 * clamps the value and invalidates the view, and onDraw recomputes both shapes from the current
 * size on every pass.
 */
package com.elredor.passportphoto.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elredor.passportphoto.R;

/**
 * Horizontal progress bar: a grey track with a bar in the app colour covering the given share
 * (0 to 100) of the width.
 */
public class Progress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Starts at 0, so a new view shows only the track. setprogress keeps the value within 0 to
     * 100.
     */
    private int progress;

    public Progress(Context context) {
        this(context, null);
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        barPaint.setColor(ContextCompat.getColor(context, R.color.colorapptheme));
    }

    /**
     * Sets the share in percent; values outside 0 to 100 are clamped.
     */
    public void setprogress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Skipped at 0, where the bar would have no width.
        if (progress > 0) {
            // Example: at 50 percent on a 300-pixel-wide view, the bar spans 0 to 150.
            rect.set(0, 0, width * progress / 100f, height);
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }
    }
}

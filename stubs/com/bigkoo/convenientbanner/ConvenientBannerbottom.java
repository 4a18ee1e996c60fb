// Stand-in for the banner view of the ConvenientBanner carousel library (com.bigkoo.convenientbanner),
// which no registry serves. A small working carousel: pages, automatic turning, dot indicator
// and page clicks.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel that shows one page at a time. setPages makes one holder per data item; startTurning
 * moves to the next page every interval, wrapping at the end, until the view is detached. A row of
 * dots at the bottom marks the current page, and a click on a page reports its position. The
 * setters return the banner so calls can be chained.
 */
public class ConvenientBannerbottom<T> extends FrameLayout {

    /**
     * Where the row of indicator dots sits along the bottom edge.
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final FrameLayout pageContainer;
    private final LinearLayout indicatorLayout;
    private final List<View> pageViews = new ArrayList<>();
    private int[] indicatorIds;
    private int current = 0;
    private long turningTime;
    private boolean turning;
    private OnItemClickListener onItemClickListener;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            if (pageViews.size() > 1) {
                showPage((current + 1) % pageViews.size());
            }
            postDelayed(this, turningTime);
        }
    };

    private final View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(current);
            }
        }
    };

    public ConvenientBannerbottom(Context context) {
        this(context, null);
    }

    public ConvenientBannerbottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageContainer = new FrameLayout(context);
        addView(pageContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicatorLayout, params);
    }

    /**
     * Replaces the pages: one holder per item of datas, its view made and filled at once. The
     * first page is shown.
     */
    public ConvenientBannerbottom<T> setPages(CBViewHolderCreator<? extends Holder<T>> creator, List<T> datas) {
        pageContainer.removeAllViews();
        pageViews.clear();
        for (int i = 0; i < datas.size(); i++) {
            Holder<T> holder = creator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), i, datas.get(i));
            if (onItemClickListener != null) {
                view.setOnClickListener(pageClickListener);
            }
            pageContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews.add(view);
        }
        current = 0;
        buildIndicator();
        showPage(0);
        return this;
    }

    /**
     * Moves to the next page every intervalMillis milliseconds.
     */
    public ConvenientBannerbottom<T> startTurning(long intervalMillis) {
        turningTime = intervalMillis;
        turning = true;
        removeCallbacks(turnRunnable);
        postDelayed(turnRunnable, turningTime);
        return this;
    }

    /**
     * Sets the dot images: ids[0] for other pages, ids[1] for the current page.
     */
    public ConvenientBannerbottom<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        buildIndicator();
        showPage(current);
        return this;
    }

    public ConvenientBannerbottom<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        if (align == PageIndicatorAlign.ALIGN_PARENT_LEFT) {
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        } else if (align == PageIndicatorAlign.ALIGN_PARENT_RIGHT) {
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBannerbottom<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        for (View view : pageViews) {
            view.setOnClickListener(onItemClickListener == null ? null : pageClickListener);
        }
        return this;
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(dp(4), 0, dp(4), 0);
            indicatorLayout.addView(dot);
        }
    }

    private void showPage(int position) {
        current = position;
        for (int i = 0; i < pageViews.size(); i++) {
            // Other pages stay laid out (INVISIBLE, not GONE), so their images load at full size.
            pageViews.get(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
        if (indicatorIds != null && indicatorIds.length >= 2) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(i == position ? indicatorIds[1] : indicatorIds[0]);
            }
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnRunnable);
            postDelayed(turnRunnable, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnRunnable);
        super.onDetachedFromWindow();
    }
}

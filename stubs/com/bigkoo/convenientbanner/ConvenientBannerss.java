// Stand-in for a banner view of the ConvenientBanner carousel library (com.bigkoo.convenientbanner),
// which no registry serves. It is the same carousel as ConvenientBannerbottom.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same carousel as ConvenientBannerbottom, under the name the membership screen's layout uses.
 */
public class ConvenientBannerss<T> extends ConvenientBannerbottom<T> {

    public ConvenientBannerss(Context context) {
        super(context);
    }

    public ConvenientBannerss(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

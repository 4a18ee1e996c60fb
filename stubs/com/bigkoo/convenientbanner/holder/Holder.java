// Stand-in for the page holder of the ConvenientBanner carousel library (com.bigkoo.convenientbanner),
// which no registry serves.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView makes its view once, UpdateUI fills it with the page's data.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}

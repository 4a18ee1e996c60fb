// Stand-in for the click listener of the ConvenientBanner carousel library (com.bigkoo.convenientbanner),
// which no registry serves.
package com.bigkoo.convenientbanner.listener;

/**
 * Called with the position of the banner page that was clicked.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}

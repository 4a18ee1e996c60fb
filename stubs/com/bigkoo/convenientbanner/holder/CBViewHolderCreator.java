// Stand-in for the holder creator of the ConvenientBanner carousel library (com.bigkoo.convenientbanner),
// which no registry serves.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes one page holder of a banner.
 */
public interface CBViewHolderCreator<VH> {
    VH createHolder();
}

/*
 * Single-method interface through which FilterAdapter reports the Filter of the tapped row.
 */
package com.misavio.waterfallphotoframes.filters;

import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Told which filter of the list was tapped.
 */
public interface FilterCallback {
    void onFilterClick(Filter filter);
}

/*
 * Gives ViewPager's page-change callbacks a new type name without adding methods.
 */
package com.mingle.global.widgets.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
	
}

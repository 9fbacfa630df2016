/*
 * Reports an item count and an int icon value for each position.
 */
package com.mingle.global.widgets.viewpagerindicator;

public interface IndicatorPageSource {
	public int getItemCount();
	
	public int getItemIcon(int position);
}

/*
 * Base type for navigation drawer rows, holding only the displayed title.
 */
package com.evnetro.cat.model.NavDrawerItem;

public class DrawerItem {
    public String title;
	public DrawerItem() {
	}
}

/*
 * A drawer row with a title and the resource id of its image.
 */
package com.evnetro.cat.model.NavDrawerItem;

public class Main_DrawerItem extends DrawerItem {
	public int imageResourceID;

	public Main_DrawerItem(String title, int imageResourceID) {
		super();
		this.title = title;
		this.imageResourceID = imageResourceID;
	}
	
}

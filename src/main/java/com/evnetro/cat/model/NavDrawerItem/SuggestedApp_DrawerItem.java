/*
 * A drawer row for a suggested app; its title is the app name, and the other strings are kept for
 * showing and opening the app.
 */
package com.evnetro.cat.model.NavDrawerItem;

public class SuggestedApp_DrawerItem extends DrawerItem {
	public String appName;
	public String appIconAddress;
	public String appID;
	public String appAddress;
	
	public SuggestedApp_DrawerItem(String appName, String appIconAddress, String appID, String appAddress) {
		super();
		this.appName = appName;
		this.appIconAddress = appIconAddress;
		this.appID = appID;
		this.appAddress = appAddress;
		this.title = appName;
	}

	
}

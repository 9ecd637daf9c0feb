/*
 * Builds the suggested-app drawer rows from the JSON text cached in the default shared preferences
 * under suggestionEntries. That text is an object whose suggestionEntries array holds one object
 * per app, read with the key names from MyServerInfo.SuggestionsEntry. defaultManager returns one
 * shared instance bound to the application object.
 */
package com.evnetro.cat.model.NavDrawerItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnetro.cat.MyApplication;
import com.evnetro.cat.utils.MyServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedAppsManager {
	//MARK: - Class instance vars --------
	private Context myContext = null;
	
	
	//MARK: - Singleton instance var --------
	private static SuggestedAppsManager defaultInstance = null;
	
	//MARK: - Singleton Methods --------
	public  synchronized static SuggestedAppsManager defaultManager() { 
		if(defaultInstance == null) {
			defaultInstance = new SuggestedAppsManager(MyApplication.getInstance());
		}
		return defaultInstance;
	}
	
	//MARK: - Constructor --------
	public SuggestedAppsManager(Context context) {
		myContext = context;
	}
	
	//MARK: - Public Methods --------
	public List<SuggestedApp_DrawerItem> getSuggestedApps() {
		List<SuggestedApp_DrawerItem> suggestesApps = new ArrayList<SuggestedApp_DrawerItem>();
		
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
        // With nothing cached yet the list comes back empty; the entry is only stored by
        // MyServerInfo's update task after a valid download.
        if(sharedPreferences.contains("suggestionEntries")){
            String suggestionEntriesJsonString = sharedPreferences.getString("suggestionEntries", "");
            try {
            	JSONObject topJsonObject = new JSONObject(suggestionEntriesJsonString);
				JSONArray suggestedAppsJsonArray = topJsonObject.getJSONArray("suggestionEntries");
				
				// A missing key in any entry ends the loop through the caught exception, so only
				// the rows built before that entry are returned.
				for (int i=0; i<suggestedAppsJsonArray.length(); i++) {
					JSONObject entry = suggestedAppsJsonArray.getJSONObject(i);

					String appName = entry.getString(MyServerInfo.SuggestionsEntry.s_appname);
					String appID = entry.getString(MyServerInfo.SuggestionsEntry.s_appid);
					String appIconAddress = entry.getString(MyServerInfo.SuggestionsEntry.s_appicon_address);
					String developerStoreID = entry.getString(MyServerInfo.SuggestionsEntry.developer_store_id);
					developerStoreID = developerStoreID.substring(developerStoreID.lastIndexOf("..") + "..".length());
					// The store link is built from the app id alone.
					String appAddress = "https://play.google.com/store/apps/details?id=" +  appID ;
					
					SuggestedApp_DrawerItem suggestedApp = new SuggestedApp_DrawerItem(appName, appIconAddress, appID, appAddress);
					suggestesApps.add(suggestedApp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
        }
		
		return suggestesApps;
	}
}

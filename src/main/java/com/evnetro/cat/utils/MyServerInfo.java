/*
 * Refreshes the suggested-apps list in the background and caches it in the default shared
 * preferences. update starts a task that runs when nothing is cached yet or at least 24 hours have
 * passed. The task downloads the suggestions as JSON and stores them under suggestionEntries
 * together with the download time in minutes. It then posts a notification on the main thread so
 * readers such as SuggestedAppsManager can reload. SuggestionsEntry names the JSON keys of each
 * entry.
 */
package com.evnetro.cat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evnetro.cat.R;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class MyServerInfo {
	//MARK: - Singleton code --------
	private static MyServerInfo mInstance= null;

	public static MyServerInfo getInstance(Context context){
		if(mInstance == null)
		{
			mInstance = new MyServerInfo(context);
		}
		return mInstance;
	}
	
	//MARK: - Instance Vars -----
	public SharedPreferences sharedPreferences  = null;
	public Context theContext = null;
	
	//MARK: - Constructor ----
	public MyServerInfo(Context context){
		theContext = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	//MARK: - Class Methods -------
	public void update() {
		// Each call starts a new task; the time check inside the task is what limits how often the
		// server is contacted.
		new UpdateSuggestedAppsTask().execute();
	}

	public String getRemoteJsonSuggestionEntries(){
		String theSuggestionEntriesString = "";
		try {
			String developerName = "Demo Studio";
			String developer_store = URLEncoder.encode(developerName + "..play" , "UTF-8");
			
			String getSuggestionsUrlString = theContext.getString(R.string.suggestions_server) + "/AppsRelated/android/?developer_store_id=" + developer_store;
			// Any failure, including a failed download, yields an empty string, which the task's
			// length check then rejects.
			theSuggestionEntriesString = MyTools.getStringFromServer(getSuggestionsUrlString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return theSuggestionEntriesString;
	}
	
	class UpdateSuggestedAppsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(theContext);
			Boolean shouldUpdate = false;
			long currentMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
			
			//set default to zero so the default update request will be allowed to continue
			long delayInMinutesBetweenRequest = 0;
			// On the very first run the current time is stored and the delay stays 0, so a
			// download happens only because no entries are cached yet.
			if(!sharedPreferences.contains("seggestionsTimeKey")){
				sharedPreferences.edit().putLong("seggestionsTimeKey", currentMinutes).commit();
			}else{
				long storedMinutes = sharedPreferences.getLong("seggestionsTimeKey", 0);
				// Example: stored 1000 and now 2500 minutes gives 1500, which is at least 1440, so
				// a refresh is due; abs makes a clock moved backwards count as elapsed time too.
				delayInMinutesBetweenRequest = Math.abs(currentMinutes - storedMinutes);
			}
			
			//if a full day has passed or we don't have the suggestions yet
			if(!sharedPreferences.contains("suggestionEntries")
					|| delayInMinutesBetweenRequest >= 24 * 60){
				// if network is available
				if (MyTools.isNetworkAvailable(theContext)) {
					// get the remote  suggestions string
					String remoteJsonSuggestionEntriesString  = getRemoteJsonSuggestionEntries();
					// Replies of 27 characters or fewer are dropped, since the suggestionEntries
					// key has 17 characters and 17 + 10 = 27.
					if(remoteJsonSuggestionEntriesString.length() > ("suggestionEntries".length() + 10)){
						// if the remote json is verified
						if(MyTools.isJSONValid(remoteJsonSuggestionEntriesString)){
							// The time is stored only after a valid reply, so a failed attempt is
							// retried on the next update call instead of waiting a day.
							sharedPreferences.edit().putString("suggestionEntries", remoteJsonSuggestionEntriesString).apply();
							sharedPreferences.edit().putLong("seggestionsTimeKey", currentMinutes).commit();
							shouldUpdate = true;
						}
					}
				}
			}
			return shouldUpdate;	
		}

		@Override
		protected void onPostExecute(final Boolean updateRequired) {
			super.onPostExecute(updateRequired);
			
			// The notification is posted only when new entries were stored.
			if(updateRequired){
		        //post notification that suggestedApps are ready to be retrieved
				NotificationCenter.defaultCenter().postNotification("Notification_SuggestionEntriesUpdatedInPreferences");
			}	
		}
	}
	
	//MARK: - Static embedded classes -------
	public static class SuggestionsEntry{
		public static final String developer_store_id = "developer_store_id";
		public static final String s_appid = "s_appid";
		public static final String s_appname = "s_appname";
		public static final String s_appicon_address = "s_appicon_address";
	}
}

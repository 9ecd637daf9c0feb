/*
 * Holds one wallpaper record parsed from a JSON object and turns it back into JSON with the same
 * keys. A record written by getJSONObject can therefore be read again by the constructor; the
 * manager does this for server pages and for the saved favorites file.
 */
package com.evnetro.cat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWallpaper {
	public int id;
	public String name;
	public String url;
	public String thumb_url;
	public String tags;
	public int rank;
	public int hit;
	public int width;
	public int height;
	
	public MyWallpaper(JSONObject wallpaperJSON) {
		super();
		// Fields are read in order, so a missing key stops the rest and leaves them at 0 or null.
		try {
			id = wallpaperJSON.getInt("id");
			name = wallpaperJSON.getString("name");
			url = wallpaperJSON.getString("element_url");
			thumb_url = wallpaperJSON.getString("thumb_url");
			tags = wallpaperJSON.getString("tags");
			rank = wallpaperJSON.getInt("rank");
			hit = wallpaperJSON.getInt("hit");
			width = wallpaperJSON.getInt("width");
			height = wallpaperJSON.getInt("height");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("name", name);
			obj.put("element_url", url);
			obj.put("thumb_url", thumb_url);
			obj.put("tags", tags);
			obj.put("rank", rank);
			obj.put("hit", hit);
			obj.put("width", width);
			obj.put("height", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}

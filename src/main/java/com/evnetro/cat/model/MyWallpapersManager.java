/*
 * Keeps the app-wide list of loaded wallpapers and the list of favorites. loadNextPage fetches one
 * page of wallpapers for the configured tag through the app's request queue, then updates the
 * paging fields from the reply, appends the images and reports to the grid adapter. Favorites are
 * read from and written to a private file as a JSON array of wallpaper objects, and entries are
 * matched by id only.
 */
package com.evnetro.cat.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evnetro.cat.MyApplication;
import com.evnetro.cat.R;
import com.evnetro.cat.adapter.AdapterThumbGridView;
import com.evnetro.cat.utils.MyVolleyCacheRequest;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWallpapersManager {
	/**
	 * Grows as pages load; each request asks for 100 entries, so the starting capacity fits one
	 * page.
	 */
	public ArrayList<MyWallpaper> myWallpapers= new ArrayList<MyWallpaper>(100);
	public  ArrayList<MyWallpaper> favoriteMyWallpapers = new ArrayList<MyWallpaper>();
	public String lastRequestStat = "";
	public int last_page_actual_wallpapers_count = 0;
	/**
	 * Starts at -1 so the first request asks for page 0; after that it is set only from a parsed
	 * reply.
	 */
	public int last_page_number = -1;
	public int last_per_page_count = 0;
	public int total_wallpapers_in_this_tag = 0;
	
	public MyWallpapersManager() {
	}
	
	//MARK: - Shared instance -----
	private static MyWallpapersManager sharedInstance = null;
	public synchronized static MyWallpapersManager getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new MyWallpapersManager();
		}
		return sharedInstance;
	}


	//MARK: - Class Methods -------
	
	public void loadNextPage(final AdapterThumbGridView thumbGridViewAdapter) {
		// The page advances only when a response is parsed, so a call made before that, or after a
		// failure, requests the same page again.
		int page_number = last_page_number + 1;
		String tags = MyApplication.getInstance().getString(R.string.tag);
		String tagPart = "";
		// Example: a tag value of a|b yields &tag_name[]=a&tag_name[]=b&tag_mode_and=true, while a
		// single tag a yields &tag_name=a.
		if (!tags.contains("|")) {
			tagPart = "&tag_name=" + tags;
		}else{
			// several tags separated by "|": request images that carry all of them
			String [] allTags = tags.split("\\|");
			for(String t : allTags){
				tagPart += "&tag_name[]=" + t;
			}
			
			tagPart += "&tag_mode_and=true";
		}
		String urlString = MyApplication.getInstance().getString(R.string.wallpapers_server) + "/ws.php?format=json&method=pwg.tags.getImages.sampleApps&per_page=100&page=" + page_number + tagPart + "&sample_random_seed=" + MyApplication.myRandomSeed;
		MyVolleyCacheRequest cacheRequest = new MyVolleyCacheRequest(Request.Method.GET , urlString,
				new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						try {
							// The body is decoded with the charset named in the response headers.
							String jsonString = new String(response.data,
									HttpHeaderParser.parseCharset(response.headers));
							JSONObject jsonResponseObject = new JSONObject(jsonString);
							lastRequestStat = jsonResponseObject.getString("stat");
							JSONObject resultJSONObject = jsonResponseObject.getJSONObject("result");
							// get paging object
							JSONObject pagingJSONObject = resultJSONObject.getJSONObject("paging");
							// Paging fields are stored before the images are read, so a failure
							// while reading images still leaves the new page number in place,
							// along with any images already appended.
							last_page_number = pagingJSONObject.getInt("page");
							last_per_page_count = pagingJSONObject.getInt("per_page");
							last_page_actual_wallpapers_count = pagingJSONObject.getInt("count");
							total_wallpapers_in_this_tag = pagingJSONObject.getInt("total_count");
							// get the array of images
							JSONArray imagesJSONArray = resultJSONObject.getJSONArray("images");
							
							for (int i = 0; i < imagesJSONArray.length(); i++) {
								JSONObject singleImageJSONObject = imagesJSONArray.getJSONObject(i);
								MyWallpaper myWallpaper = new MyWallpaper(singleImageJSONObject);
								myWallpapers.add(myWallpaper);
							}
							// The adapter is told of success only after every image was appended;
							// on a parse or network error it gets false with the error text.
							thumbGridViewAdapter.nextPageLoadComplete(true, "");
						} catch (UnsupportedEncodingException | JSONException e) {
							e.printStackTrace();
							thumbGridViewAdapter.nextPageLoadComplete(false, e.getMessage());
						}
					}
				}
				, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						thumbGridViewAdapter.nextPageLoadComplete(false, error.toString());
					}
				});
		MyApplication.getInstance().addToRequestQueue(cacheRequest);
	}
	
	/**
	 * Appends to favoriteMyWallpapers without clearing it; a missing file or unreadable JSON
	 * leaves the list as it was, apart from entries added before a failing element.
	 */
	public void loadAllFavorites(){
		FileInputStream in;
		try {
			in = MyApplication.getInstance().openFileInput("favorite.json");
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder strb = new StringBuilder();
			String str = null;
			// Lines are joined without separators, which the JSON parser does not need.
			while ((str = bufferedReader.readLine()) != null) {
				strb.append(str);
			}
			bufferedReader.close();
			JSONArray imagesJSONArray = new JSONArray(strb.toString());
			
			for (int i = 0; i < imagesJSONArray.length(); i++) {
				JSONObject singleImageJSONObject = imagesJSONArray.getJSONObject(i);
				MyWallpaper myWallpaper = new MyWallpaper(singleImageJSONObject);
				favoriteMyWallpapers.add(myWallpaper);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Rewrites the whole file from the current list, since MODE_PRIVATE replaces any earlier
	 * content.
	 */
	public void saveAllFavorites(){
		JSONArray imagesJSONArray = new JSONArray();
		
		for (int i = 0; i < favoriteMyWallpapers.size(); i++) {
			imagesJSONArray.put(favoriteMyWallpapers.get(i).getJSONObject());
		}
		
		FileOutputStream outputStream;
		try {
			outputStream = MyApplication.getInstance().openFileOutput("favorite.json", Context.MODE_PRIVATE);
			outputStream.write(imagesJSONArray.toString().getBytes());
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Skips a wallpaper whose id is already present, so while only this method adds entries each
	 * id appears at most once.
	 */
	public void addToFavorites(MyWallpaper w) {
		if (!isInFavorites(w)) {
			favoriteMyWallpapers.add(w);
		}
	}
	
	/**
	 * Removes only the first entry with the same id; an id that is not present changes nothing.
	 */
	public void removeFromFavorites(MyWallpaper w) {
		for (int i = 0; i < favoriteMyWallpapers.size(); i++) {
			MyWallpaper myWallpaper = favoriteMyWallpapers.get(i);
			if (myWallpaper.id == w.id) {
				favoriteMyWallpapers.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Compares by id, not by object identity, so a wallpaper parsed again from a new page still
	 * matches its saved copy.
	 */
	public boolean isInFavorites(MyWallpaper w) {
		boolean isPresent = false;
		for (MyWallpaper myWallpaper:favoriteMyWallpapers) {
			if (myWallpaper.id == w.id) {
				isPresent = true;
				break;
			}
		}
		return isPresent;
	}
}

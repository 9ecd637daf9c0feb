/*
 * Pager adapter that shows full wallpapers from the shared MyWallpapersManager list (favorites or
 * all) in zoomable PhotoViews. Each page first shows the thumbnail, and once that loads it
 * requests the medium or large file chosen in the settings on top of it. setPrimaryItem records
 * the current page, posts a notification and attaches the tap and double-tap handlers. The tap
 * handler casts the Context to ActivityPager.
 */
package com.evnetro.cat.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evnetro.cat.MyApplication;
import com.evnetro.cat.R;
import com.evnetro.cat.activity.ActivityPager;
import com.evnetro.cat.model.MyWallpaper;
import com.evnetro.cat.model.MyWallpapersManager;
import com.evnetro.cat.utils.NotificationCenter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings({"UnusedParameters"})
public class AdapterPagerZoomable extends PagerAdapter {


    // This is null after the no-argument constructor, which also leaves mInflater unset;
    // instantiateItem relies on the inflater from the two-argument constructor.
    protected final Context mContext;
    // Stays -1 until setPrimaryItem first runs, so getCurrentWallpaper depends on a primary page
    // having been set.
    protected int mCurrentPosition = -1;
    public PhotoView mCurrentPhotoView;

    private boolean isFavorite = false;

    private LayoutInflater mInflater;

    public AdapterPagerZoomable()   {
        super();
        mContext = null;
    }
    public AdapterPagerZoomable(Context context, boolean fav) {
        super();
        this.mContext = context;
        this.isFavorite = fav;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is read from the live shared list on every call, so the pager sees new items
        // after notifyDataSetChanged.
        return this.allWallpapers().size();
    }

    public ArrayList<MyWallpaper> allWallpapers() {
        // This is the same list the thumbnail grid uses, so the position passed in from a grid tap
        // points at the same wallpaper here.
        return this.isFavorite ? MyWallpapersManager.getSharedInstance().favoriteMyWallpapers : MyWallpapersManager.getSharedInstance().myWallpapers;
    }

    public MyWallpaper getWallpaper(int withIndex) {
        return this.allWallpapers().get(withIndex);
    }

    public MyWallpaper getCurrentWallpaper() {
        return this.allWallpapers().get(mCurrentPosition);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = mInflater.inflate(R.layout.item_pager_image, view, false);

        final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.pagerImage);

        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

        final MyWallpaper currentWallpaper = getWallpaper(position);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        // 0 is medium and 1 is large, as saved by the settings screen. Any value other than 0 is
        // treated as large.
        int imageSize = sharedPreferences.getInt("KEY_DOWNLOAD_SIZE", 0); // 0 or 1
        String imageSizeString;
        if (imageSize == 0)     //  "medium"
            imageSizeString = "-me.jpg";
        else                    //  "large"
            imageSizeString = "-la.jpg";

        // The full-size URL is made by replacing the thumbnail suffix. For example, a thumb_url
        // ending in "abc-th.jpg" with setting 0 becomes "abc-me.jpg".
        final String imageURL = currentWallpaper.thumb_url.replace("-th.jpg", imageSizeString);
        spinner.setVisibility(View.VISIBLE);

        // async load immediately th then me or la on callback
        Picasso.with(mContext).load(currentWallpaper.thumb_url).placeholder(R.drawable.ic_loadingimage)
                .error(R.drawable.ic_errorimage).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // load me or la on top
                Picasso.with(mContext).load(imageURL).noPlaceholder().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        spinner.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        spinner.setVisibility(View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onError() {
                // If the thumbnail fails, the error drawable stays and the larger image is never
                // requested.
                spinner.setVisibility(View.INVISIBLE);
            }
        });

        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            // The superclass call runs for every non-null item, even when the checks below find no
            // change.
            super.setPrimaryItem(container, position, object);

            // Listeners and the notification are set up only when the primary page actually
            // changes, not on every call. A page rebuilt at the same position is a change too.
            PhotoView photoView = (PhotoView) ((FrameLayout) object).findViewById(R.id.pagerImage);
            if (mCurrentPosition != position || mCurrentPhotoView != photoView) {
                mCurrentPhotoView = photoView;
                mCurrentPosition = position;

                // Send off the notification
                NotificationCenter.defaultCenter().postNotification("Notification_PagerAdapterPrimaryItemChanged");

                // attach listeners to the current photoView
                mCurrentPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // a tap stops the slideshow if it is playing, otherwise toggles the bars
                        ActivityPager thisActivity = (ActivityPager) mContext;
                        // A non-null playTimer means a slideshow is playing, so a tap stops it
                        // instead of toggling the bars.
                        if (thisActivity.playTimer != null) // if we are in playing mode
                            thisActivity.playTimerCancel();
                        else
                            thisActivity.toggleBarsVisibility();
                    }

                    // Taps outside the photo are ignored.
                    public void onOutsidePhotoTap() {
                    }
                });


                // Double tap zooms at the tapping point
                mCurrentPhotoView.setOnDoubleTapListener(new DefaultOnDoubleTapListener((PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation()) {
                    @Override
                    public boolean onDoubleTap(MotionEvent ev) {
                        boolean consumed = false;

                        // The attacher is looked up again at tap time, and nothing is done when it
                        // is null.
                        PhotoViewAttacher attacher = (PhotoViewAttacher) mCurrentPhotoView.getIPhotoViewImplementation();

                        if (null != attacher) {
                            consumed = true;
                            try {
                                float scale = attacher.getScale();
                                float x = ev.getX();
                                float y = ev.getY();


                                // Double tap toggles between the scales: below the maximum it
                                // zooms straight to the maximum at the tapped point, even from a
                                // middle zoom level, and at the maximum it returns to the minimum.
                                if (scale < attacher.getMaximumScale()) {
                                    attacher.setScale(attacher.getMaximumScale(), x, y, true);
                                }
                                else {
                                    attacher.setScale(attacher.getMinimumScale(), x, y, true);
                                }
                            }
                            catch (ArrayIndexOutOfBoundsException e) {
                                // Can sometimes happen when getX() and getY() is called
                            }
                        }
                        // Returns true whenever an attacher exists, including when the exception
                        // was caught and no zoom happened.
                        return consumed;
                    }
                });
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its inflated layout, as returned by instantiateItem.
        return view == object;
    }

    public int getCurrentPosition() {
        return this.mCurrentPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // For favorites, POSITION_NONE makes the ViewPager rebuild every page on
        // notifyDataSetChanged, so pages follow changes to the favorites list. The full list keeps
        // the superclass behaviour.
        if (this.isFavorite)
            return POSITION_NONE;   // always refresh
        else
            return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the layout that instantiateItem added for this page.
        container.removeView((View) object);
    }
}

/*
 * Grid adapter over the shared MyWallpapersManager list (favorites or all) that shows each
 * thumbnail in a cell sized from ActivityThumbFragment.thumbsWidth. For the full list it loads in
 * pages: the constructor, and drawing the last cell of a full page, call loadNextPage.
 * loadNextPage shows an animated bottom bar and asks the manager for the next page, and the
 * manager reports back through nextPageLoadComplete, which hides the bar and then either refreshes
 * the grid or offers a retry. The isLoadingPage flag keeps at most one request in flight from this
 * adapter.
 */
package com.evnetro.cat.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnetro.cat.R;
import com.evnetro.cat.activity.ActivityThumbFragment;
import com.evnetro.cat.model.MyWallpaper;
import com.evnetro.cat.model.MyWallpapersManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class AdapterThumbGridView extends ArrayAdapter<MyWallpaper> {

    private MyWallpapersManager sharedWallpaperManager;

    private int layoutResourceId;
    private Context mContext;

    private RelativeLayout progressLayout;
    private TextView ptv;
    private AnimatorSet ptv_textcolor_animator;

    private boolean isFavorite = false;
    // true from a page request until its answer, so the same page is not asked for twice
    private boolean isLoadingPage = false;

    Animation animShrinkToMiddle, animGromFromMiddle;

    public AdapterThumbGridView(Context context, int layoutResourceId, boolean isFavoriteFragment, RelativeLayout progressLayout) {
        // The favorites or full list is chosen here and passed as the ArrayAdapter's backing data,
        // and getView reads the same list from the manager.
        super(context, layoutResourceId, isFavoriteFragment ? MyWallpapersManager.getSharedInstance().favoriteMyWallpapers : MyWallpapersManager.getSharedInstance().myWallpapers);

        this.isFavorite = isFavoriteFragment;

        sharedWallpaperManager = MyWallpapersManager.getSharedInstance();

        this.layoutResourceId = layoutResourceId;
        this.mContext = context;

        this.progressLayout = progressLayout;
        ptv = (TextView) progressLayout.findViewById(R.id.progressTextView);
        // The text-colour animator is bound to the progress text once. showProgressBar starts it
        // and hideProgressBar ends it.
        ptv_textcolor_animator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.textcolor_animator);
        ptv_textcolor_animator.setTarget(ptv);

        animShrinkToMiddle = AnimationUtils.loadAnimation(context, R.anim.shrink_to_middle);
        animGromFromMiddle = AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);

        if (!isFavoriteFragment)
            loadNextPage();
    }

    private void showProgressBar(String withText) {
        // bottom progress layout visible
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.startAnimation(this.animGromFromMiddle);
        ptv.setText(withText);
        // set progress TextView animator
        ptv_textcolor_animator.start();
    }

    private void hideProgressBar() {
        progressLayout.startAnimation(this.animShrinkToMiddle);
        // GONE is applied after a delay equal to the shrink animation's duration, so the shrink
        // can play before the bar disappears.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // bottom progress layout gone
                progressLayout.setVisibility(View.GONE);
            }
        }, animShrinkToMiddle.getDuration());
        ptv_textcolor_animator.end();
    }


    public void loadNextPage() {
        if (isLoadingPage)
            return;
        isLoadingPage = true;
        // The next page is one past the manager's last_page_number. When that is -1 the page is 0
        // and the first-load text is shown; any later page shows "Loading More Wallpapers ...".
        int page = sharedWallpaperManager.last_page_number + 1;
        String text = "Loading Wallpapers ...";
        if (page > 0)
            text = "Loading More Wallpapers ...";

        showProgressBar(text);
        // Passes this adapter so the manager can call nextPageLoadComplete when the page arrives
        // or fails.
        sharedWallpaperManager.loadNextPage(this);
    }


    public void nextPageLoadComplete(Boolean success, String errorDesc) {
        // The flag is cleared first, so Retry in the dialog below can start a new request.
        isLoadingPage = false;
        // Turn off the progress layout
        hideProgressBar();
        // On failure, Cancel does nothing; a later attempt comes only from Retry, from drawing the
        // last full-page cell again, or from pull-to-refresh while the list is empty.
        if (success)
            this.notifyDataSetChanged();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Internet connection problem\n\nPlease connect and try again!");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadNextPage();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create();
            builder.show();
        }
    }

    public View getView(int position, View rowView, ViewGroup parent) {

        View row = rowView;

        ArrayList<MyWallpaper> allMyWallpapers;
        if (this.isFavorite)
            allMyWallpapers = this.sharedWallpaperManager.favoriteMyWallpapers;
        else {
            allMyWallpapers = this.sharedWallpaperManager.myWallpapers;
            // Only the full list pages. The trigger fires when the last cell is drawn and the size
            // is a multiple of 100: with 200 items, drawing position 199 loads the next page, but
            // with 250 items no further page is requested.
            if (position == (allMyWallpapers.size() - 1)) {
                int size = allMyWallpapers.size();
                if ((size % 100) == 0) // last item of a full page reached, load the next one
                    loadNextPage();
            }
        }
        ViewHolder holder;

        // if holder is not avail, we need to inflate, find views by
        // id and set the holder
        if (row == null)    {
            // The cast requires the adapter's Context to be an Activity.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(this.layoutResourceId, parent, false);

            int thumbWidth = ActivityThumbFragment.thumbsWidth;
            // Each cell is three quarters as tall as it is wide, so a 525 px width gives a height
            // of 393 px.
            int thumbHeight = (int)(thumbWidth * 0.75);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(thumbWidth, thumbHeight);
            row.setLayoutParams(lp);

            holder = new ViewHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.thumb_imageview);
            row.setTag(holder);
        }
        else // holder came recycled
            holder = (ViewHolder) row.getTag();

        // Picasso loads into the recycled ImageView, showing the loading drawable until the
        // thumbnail arrives and the error drawable if it fails.
        final MyWallpaper item = allMyWallpapers.get(position);
        // asynchronously load the image
        Picasso.with(this.mContext)
                .load(item.thumb_url).placeholder(R.drawable.ic_loadingimage)
                .error(R.drawable.ic_errorimage) .into(holder.imageView);

        return row;
    }

    // this is how we design a view holder pattern in getView()
    // if holder recycled, we set the sub view content accordingly
    static class ViewHolder {
        /**
         * Caches the cell's ImageView so recycled rows skip findViewById.
         */
        ImageView imageView;
    }

}

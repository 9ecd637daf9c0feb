/*
 * Grid of wallpaper thumbnails, either the full paged list or the favorites, backed by
 * AdapterThumbGridView. Before the adapter is created, it computes a column count and a cell width
 * from the screen width and stores them in static fields, which the adapter reads to size every
 * cell. Tapping a cell opens ActivityPager with that position and the favorite flag, so the pager
 * indexes the same shared list. Pull-to-refresh only retries the first load when nothing has
 * arrived yet.
 */
package com.evnetro.cat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evnetro.cat.MyApplication;
import com.evnetro.cat.R;
import com.evnetro.cat.adapter.AdapterThumbGridView;
import com.evnetro.cat.utils.MyTools;

@SuppressWarnings("NullableProblems")
public class ActivityThumbFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both values are static, so they are shared by every instance and hold whatever the last
     * calculate_NumberOfColumns_and_ThumbsWidth call wrote.
     */
    public static int numberOfColumns = 0;
    public static int thumbsWidth = 0;

    /**
     * This must be set before onCreateView, because it is passed into the adapter when the adapter
     * is created.
     */
    public boolean isFavoriteFragment = false;

    private View rootView = null;
    private GridView myGridView;
    public AdapterThumbGridView myGridAdapter;
    private RelativeLayout progressLayout;  // bottom progress layout

    private SwipeRefreshLayout swipeRefreshLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is rebuilt when it does not exist yet, or when the adapter is still empty. In
        // that case a new adapter is made, and for the non-favorite list its constructor starts
        // loading a page.
        if (rootView == null || (myGridAdapter != null && myGridAdapter.getCount() <= 0)) {

            rootView = inflater.inflate(R.layout.fragment_thumb, container, false);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
            progressLayout.setVisibility(View.GONE);
            myGridView = (GridView) rootView.findViewById(R.id.gridView);


            // This must run before any cell is created, because AdapterThumbGridView.getView sizes
            // cells from thumbsWidth.
            calculate_NumberOfColumns_and_ThumbsWidth();
            myGridView.setNumColumns(numberOfColumns);

            myGridAdapter = new AdapterThumbGridView(getActivity(), R.layout.thumb_grid_item, isFavoriteFragment, progressLayout);
            myGridView.setAdapter(myGridAdapter);

            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
                @Override public void  onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(getActivity(), ActivityPager.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isfavorite", isFavoriteFragment);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    // Counts each opened wallpaper in ActivityMain's counterForInterstitial.
                    ActivityMain.getInstance().counterForInterstitial++;
                }
            });

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Remove myGridView from its parent if not nill
        // before onCreateView(...) gets called again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            // This clears every child of the parent, not only rootView, so the kept rootView can
            // be attached to a container again.
            if (parent != null)
                parent.removeAllViews();
        }
    }

    @Override
    public void onRefresh() {
        // reload only when nothing has been loaded yet
        if (!isFavoriteFragment) {
            // Favorites are never reloaded from here. The refresh spinner is stopped at once,
            // because load progress is shown by the adapter's own bottom layout.
            if (this.myGridAdapter != null && this.myGridAdapter.getCount() <= 0)
                this.myGridAdapter.loadNextPage();
        }
        swipeRefreshLayout.setRefreshing(false);
    }


    private void calculate_NumberOfColumns_and_ThumbsWidth() {
        // get the screenWidth in pixels
        DisplayMetrics displayMetrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        float screenWidthInPixels = displayMetrics.widthPixels;

        // we can get the density of screen from getResources().getDisplayMetrics().density as below:
        // This will give a value of 1 for mdpi, 1.5 for hdpi, 2.0 for xHD, 3 for xxhdpi.

        float minimumColumnWidth;
        if (MyTools.isTablet(MyApplication.getInstance()))
            minimumColumnWidth = 250.0f * displayMetrics.density;
        else
            minimumColumnWidth = 130.0f * displayMetrics.density;

        // start from the maximum number of columns and
        // see how far we can fit
        int countNumberOfColumns = 10;
        // Starting from 10, the column count drops until each column is at least the minimum
        // width. Example: a 1080 px phone screen with density 3 gives a 390 px minimum, so 10
        // through 3 columns are too narrow (1080/3 = 360) and 2 columns of 540 px are chosen.
        while ((screenWidthInPixels / countNumberOfColumns) < minimumColumnWidth)
            countNumberOfColumns--;

        numberOfColumns = countNumberOfColumns;

        int itemSpaceInDP = 5;
        int itemSpaceInPixels = (int) (itemSpaceInDP * displayMetrics.density);

        // The cell width is the column width minus 5 dp of spacing. In the example above that is
        // 540 - 15 = 525 px.
        thumbsWidth = (int) (screenWidthInPixels / numberOfColumns) - itemSpaceInPixels;
    }
}

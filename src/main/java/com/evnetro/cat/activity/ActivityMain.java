/*
 * The launcher builds a toolbar with a drawer toggle, three fragments made once per activity, and
 * a drawer list whose rows live in drawerItems, the same list the adapter displays.
 * loadDrawerItems rebuilds that list, with the three screens at positions 0 to 2 and the suggested
 * apps after them. It runs at creation and again whenever NotificationCenter posts the
 * suggestion-update name. A row click either opens a suggested app's address or shows the screen
 * at that position. The static instance points at the live activity until it is destroyed.
 */
package com.evnetro.cat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evnetro.cat.R;
import com.evnetro.cat.adapter.AdapterNavDrawerList;
import com.evnetro.cat.model.NavDrawerItem.DrawerItem;
import com.evnetro.cat.model.NavDrawerItem.Main_DrawerItem;
import com.evnetro.cat.model.NavDrawerItem.SuggestedApp_DrawerItem;
import com.evnetro.cat.model.NavDrawerItem.SuggestedAppsManager;
import com.evnetro.cat.utils.MyServerInfo;
import com.evnetro.cat.utils.NotificationCenter;

import java.util.ArrayList;

/**
 * The launcher: a toolbar and a navigation drawer whose rows switch between the wallpapers grid,
 * the favorites grid and the settings, followed by the suggested apps.
 */
public class ActivityMain extends AppCompatActivity {

    private static ActivityMain instance = null;

    /**
     * Made in onCreate and chosen by position in showScreen; favThumbsFragment differs from
     * thumbsFragment only by its isFavoriteFragment flag.
     */
    public ActivityThumbFragment thumbsFragment;
    public ActivityThumbFragment favThumbsFragment;
    public ActivitySettingsFragment settingsFragment;

    // counts the wallpapers opened from the grids
    public int counterForInterstitial = 0;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * ArrayAdapter keeps this very list, so loadDrawerItems edits it in place and then notifies
     * the adapter rather than handing over a new list.
     */
    private final ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
    private AdapterNavDrawerList drawerAdapter;

    public static ActivityMain getInstance() {
        return instance;
    }

    // re-reads the suggested apps once MyServerInfo has stored new ones
    public Runnable suggestedAppsUpdatedRunnable = new Runnable() {
        @Override
        public void run() {
            loadDrawerItems();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // The toggle listens to the drawer for open and close; onPostCreate's syncState then
        // matches its indicator to the drawer's state after any restore.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        thumbsFragment = new ActivityThumbFragment();
        favThumbsFragment = new ActivityThumbFragment();
        favThumbsFragment.isFavoriteFragment = true;
        settingsFragment = new ActivitySettingsFragment();

        // The adapter must exist before loadDrawerItems at the end of this setup, which calls
        // notifyDataSetChanged on it.
        drawerAdapter = new AdapterNavDrawerList(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerItemClicked(position);
            }
        });
        loadDrawerItems();

        // Registered before update() starts, so a posting of this name caused by that update
        // reaches the runnable; onDestroy removes the same Runnable object, because removal
        // matches by that object.
        NotificationCenter.defaultCenter().addNotificationFunction("Notification_SuggestionEntriesUpdatedInPreferences", suggestedAppsUpdatedRunnable);
        MyServerInfo.getInstance(getApplicationContext()).update();

        // Needs drawerItems loaded first, since showScreen reads the title of row 0.
        showScreen(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.defaultCenter().removeNotificationFunction("Notification_SuggestionEntriesUpdatedInPreferences", suggestedAppsUpdatedRunnable);
        // An older activity destroyed after a newer one was created must not clear the newer one's
        // reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // the three screens, then the suggested apps
    private void loadDrawerItems() {
        drawerItems.clear();
        drawerItems.add(new Main_DrawerItem(getString(R.string.wallpapers), R.drawable.ic_drawer_wallpapers));
        drawerItems.add(new Main_DrawerItem(getString(R.string.favorites), R.drawable.ic_drawer_favorites));
        drawerItems.add(new Main_DrawerItem(getString(R.string.settings), R.drawable.ic_drawer_settings));
        drawerItems.addAll(SuggestedAppsManager.defaultManager().getSuggestedApps());
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes drawerItems, so a suggested app's row opens its address in a viewer, and
     * every other row goes to showScreen.
     */
    private void drawerItemClicked(int position) {
        DrawerItem item = drawerItems.get(position);
        if (item instanceof SuggestedApp_DrawerItem) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((SuggestedApp_DrawerItem) item).appAddress)));
        } else {
            showScreen(position);
        }
        drawerLayout.closeDrawer(drawerList);
    }

    private void showScreen(int position) {
        // Position 0 gives the wallpapers grid, 1 the favorites grid, and any other value the
        // settings; for example, row 2 shows settingsFragment.
        Fragment fragment = position == 0 ? thumbsFragment : position == 1 ? favThumbsFragment : settingsFragment;
        // commit schedules the swap on the main thread instead of doing it at once, which is why
        // the tests idle the looper after tapping a row.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerList.setItemChecked(position, true);
        setTitle(drawerItems.get(position).title);
    }
}

package com.evnetro.cat.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evnetro.cat.MyApplication;
import com.evnetro.cat.R;
import com.evnetro.cat.adapter.AdapterPagerZoomable;
import com.evnetro.cat.model.MyWallpaper;
import com.evnetro.cat.model.MyWallpapersManager;
import com.evnetro.cat.utils.ColorFilterGenerator;
import com.evnetro.cat.utils.MediaImages;
import com.evnetro.cat.utils.MyBounceInterpolator;
import com.evnetro.cat.utils.NotificationCenter;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityPager extends AppCompatActivity {

    private final int pagerOffscreenPageLimit = 1;

    String appName = MyApplication.getInstance().getString(R.string.app_name);
    String defaultImageTitle = MyApplication.getInstance().getString(R.string.app_name);
    String defaultImageDescription = "Lovely MyWallpaper from "+appName;
    Long initialWallpaperNumber = 1L;
    private AdapterPagerZoomable adapter;
    private ViewPager pager;
    private SharedPreferences sharedPreferences;
    Button playBtn, colorBtn, faviroteBtn, saveToGalleryBtn, setAsWallpaperBtnn;
    public RelativeLayout myToolbar;
    Random random, randomSign;
    Animation animTranslate, animAlpha, animBounce, animRotate, animShrinkToMiddle, animGromFromMiddle;
    public Timer playTimer = null;
    public TimerTask playTimerTask;
    private boolean isFavorite = false;
    private boolean favoritesChangeOccur = false;
    private static final String clickCountKey = "ClickCount";
    private static long savedClickCount = -1;

    public static ColorFilter myCurrentlyAppliedColorFilter;

    private boolean should_Show_Interstitial = false;

    private Toolbar myTopBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MyApplication theApp = MyApplication.getInstance();
        // the preferences file is named after the package
        sharedPreferences = theApp.getSharedPreferences(theApp.getPackageName(), MODE_PRIVATE);

        setContentView(R.layout.activity_pager);

        myTopBar = (Toolbar) findViewById(R.id.topbar);
        setSupportActionBar(myTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // set up button and actions
        setupButtonActions();

        // bounce animation
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);

        // translate animation
        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        // alpha animation
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        // bounce
        animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animBounce.setInterpolator(interpolator);
        // rotate animation
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        // shrink to middle
        animShrinkToMiddle = AnimationUtils.loadAnimation(this, R.anim.shrink_to_middle);
        // grow from middle
        animGromFromMiddle = AnimationUtils.loadAnimation(this, R.anim.grow_from_middle);

        // get toolbar object
        myToolbar = (RelativeLayout) findViewById(R.id.myToolbar);

        // Extract the data from the starting activity
        Bundle extras = getIntent().getExtras();
        // get wallpaper number
        initialWallpaperNumber = (long) extras.getInt("position");
        // check if it's a favorites activity
        isFavorite = extras.getBoolean("isfavorite");

        // appName is read again from resources here. defaultImageDescription was built from the
        // value read when the object was created and does not change.
        appName = getResources().getString(R.string.app_name);
        setTitle( isFavorite ? appName+"(fav)" : appName);

        // init the adapter
        adapter = new AdapterPagerZoomable(this, isFavorite);

        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page loaded on each side of the current page.
        pager.setOffscreenPageLimit(pagerOffscreenPageLimit);
        pager.setAdapter(adapter);
        // The starting page is set only after the adapter is attached, so the pager has pages to
        // jump to.
        pager.setCurrentItem(initialWallpaperNumber.intValue());

        // This method will create and load the admob banner
        createAndLoadBanner();
    }

    public void createAndLoadBanner () {
        // Code to control the admob banner's add
        final RelativeLayout admobBannerLayout = (RelativeLayout) findViewById(R.id.admobBannerLayout);
        final AdView bannerView = new AdView(this);
        bannerView.setAdUnitId(getString(R.string.admob_banner_id));
        // SMART_BANNER sizes the banner to the screen width.
        bannerView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        bannerView.loadAd(adRequest);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is added only after an ad loads. Clearing the layout first ensures a
                // later load does not add the same view twice.
                admobBannerLayout.removeAllViews();
                admobBannerLayout.addView(bannerView);
            }
        });
    }


    // current notification function for primary view changed
    public Runnable primaryItemChangedRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs when the adapter's primary page changes, so the favorite icon follows the page
            // now showing.
            AdapterPagerZoomable theAdapter = (AdapterPagerZoomable) pager.getAdapter();
            MyWallpaper currentMyWallpaper = theAdapter.getCurrentWallpaper();
            MyWallpapersManager sharedMyWallpapersManager = MyWallpapersManager.getSharedInstance();
            if (sharedMyWallpapersManager.isInFavorites(currentMyWallpaper)) {
                faviroteBtn.setBackgroundResource(R.drawable.ic_favorite_down);
            } else {
                faviroteBtn.setBackgroundResource(R.drawable.ic_favorite_up);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The runnable is registered only while the activity is resumed and removed in onPause.
        // The notification name must be the same in both calls or the runnable stays registered.
        NotificationCenter.defaultCenter().addNotificationFunction("Notification_PagerAdapterPrimaryItemChanged", primaryItemChangedRunnable);
    }


    @Override
    protected void onPause() {

        // Saving here collects all favorite toggles made while the pager was visible into one
        // write.
        if (favoritesChangeOccur) {
            MyWallpapersManager.getSharedInstance().saveAllFavorites();
            favoritesChangeOccur = false;
        }
        NotificationCenter.defaultCenter().removeNotificationFunction("Notification_PagerAdapterPrimaryItemChanged", primaryItemChangedRunnable);
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        // a slideshow ends with its screen
        if (playTimer != null)
            playTimer.cancel();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The exit animation is set after the activity finishes, matching the home button in
        // onOptionsItemSelected.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }


    private void setupButtonActions() {

        // create random instance
        this.random = this.randomSign = new Random();
        // Each new pager starts with no color filter, and a null filter in getCurrentBitmap draws
        // the image unchanged.
        myCurrentlyAppliedColorFilter = null;

        // favorite button
        faviroteBtn = (Button) findViewById(R.id.favButton);
        faviroteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animBounce);
					/* Start the time cosuming task but after the animation completes*/
                Handler handler = new Handler();
                // The Handler is created on the UI thread, so the delayed work still runs on the
                // main thread. The delay only lets the bounce animation start first.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        toggleFavorite();
                    }
                }, 100);
            }
        });

        // play button
        playBtn = (Button) findViewById(R.id.playButton);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animBounce);
                // A non-null playTimer is the only marker that a slideshow is running, so
                // playTimerCancel must reset it to null.
                if (playTimer != null) {
                    playTimerCancel();
                } else {
                    playTimerStart();
                }
            }
        });

        // save to gallery button
        saveToGalleryBtn = (Button) findViewById(R.id.saveToGalleryButton);
        saveToGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasExternalStoragePermission()) {
                    return;
                } else {
                    v.startAnimation(animBounce);
					/* Start the time cosuming task but after the animation completes*/
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            saveCurrentImageToGallery();
                        }
                    }, 250);
                }
            }
        });

        // set random color button
        colorBtn = (Button) findViewById(R.id.colorButton);
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animBounce);
                // get random hue
                int tmpRandom = random.nextInt(17) + 1;
                // randomly set it to be negative
                int randomHue = 10 * tmpRandom * (randomSign.nextInt(10) < 5 ? -1 : 1);
                // The filter is kept in a static field so getCurrentBitmap can bake the same hue
                // into saved, shared and wallpaper images. A new call replaces the previous
                // filter; hue shifts are not added together.
                myCurrentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(randomHue);
                AdapterPagerZoomable theAdapter = (AdapterPagerZoomable) pager.getAdapter();
                theAdapter.mCurrentPhotoView.setColorFilter(myCurrentlyAppliedColorFilter);
            }
        });


        // set current image as wallpaper button
        setAsWallpaperBtnn = (Button) findViewById(R.id.wallpaperButton);
        setAsWallpaperBtnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasExternalStoragePermission()) {
                    return;
                } else {
                    v.startAnimation(animBounce);
					/* Start the time cosuming task but after the animation completes*/
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setCurrentImageAsWallpaper();
                        }
                    }, 250);
                }
            }
        });
    }


    public boolean moveToNextItem() {
        // On an empty adapter lastItemIndex is -1, so the pager never moves and false is returned.
        int lastItemIndex = adapter.getCount() - 1;
        int currentPosition = adapter.getCurrentPosition();
        if (currentPosition < lastItemIndex) {
            // set the page to the next item
            pager.setCurrentItem(currentPosition + 1, true);
            return true;
        }
        return false;
    }

    // add or remove the current wallpaper from favorites by pressing the fav button
    private void toggleFavorite() {
        // The flag is set before the try block, so even a toggle that throws causes a save in
        // onPause. The favorites are written once per pause, not on every click.
        this.favoritesChangeOccur = true;
        try {
            AdapterPagerZoomable theAdapter = (AdapterPagerZoomable) pager.getAdapter();
            MyWallpaper currentMyWallpaper = theAdapter.getCurrentWallpaper();

            MyWallpapersManager sharedMyWallpapersManager = MyWallpapersManager.getSharedInstance();
            if (sharedMyWallpapersManager.isInFavorites(currentMyWallpaper)) {
                sharedMyWallpapersManager.removeFromFavorites(currentMyWallpaper);
                faviroteBtn.setBackgroundResource(R.drawable.ic_favorite_up);

                // Only the favorites pager shows a list that shrinks when an item is removed. The
                // pager and the favorites grid in ActivityMain are refreshed so neither keeps the
                // removed item. Any exception here, including from ActivityMain.getInstance(), is
                // caught below and only printed.
                if (isFavorite) {
                    theAdapter.notifyDataSetChanged();
                    pager.setOffscreenPageLimit(0);
                    ActivityThumbFragment favThumbFrag = ActivityMain.getInstance().favThumbsFragment;
                    favThumbFrag.myGridAdapter.notifyDataSetChanged();
                }
            } else {
                sharedMyWallpapersManager.addToFavorites(currentMyWallpaper);
                faviroteBtn.setBackgroundResource(R.drawable.ic_favorite_down);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set current image as the mobile's wallpaper
    public void setCurrentImageAsWallpaper() {
        WallpaperManager.getInstance(getApplicationContext());
        try {
            // get the current view bitmap
            Bitmap newBitmap = getCurrentBitmap(true);

            // store the bitmap in device's Media storage
            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), newBitmap, defaultImageTitle, defaultImageDescription);

            // let the user choose how to set the stored image
            Intent myintent = new Intent(Intent.ACTION_ATTACH_DATA);
            myintent.addCategory(Intent.CATEGORY_DEFAULT);
            // A failed insert or parse is caught below and reported with a toast.
            myintent.setDataAndType(Uri.parse(imageUri), "image/*");
            startActivity(Intent.createChooser(myintent, "Set Image As"));

        } catch (Exception e) {
            Toast.makeText(this, "Erro: Setting MyWallpaper \n Try again later", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    // save current image to the device
    public void saveCurrentImageToGallery() {
        try {
            // get the current view bitmap
            Bitmap newBitmap = getCurrentBitmap(true);
            MediaImages.insertImage(getContentResolver(), newBitmap, defaultImageTitle, defaultImageDescription);
            Toast.makeText(this, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Error Saving Image", Toast.LENGTH_SHORT).show();
        }
    }

    // check for external storage permission
    public Boolean hasExternalStoragePermission() {
        boolean hasPermission = true;
        // Below API 23 the permission is granted at install time, so this returns true. On API 23
        // and above, a missing permission returns false at once and the request runs
        // asynchronously. The clicked action is dropped, and the user has to tap again after
        // granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have write permission
            int permissionCheck = MyApplication.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                // The explanation dialog appears only when the system reports that an explanation
                // should be shown. The request is made on dismiss, so closing the dialog in any
                // way still asks for the permission.
                if (shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPager.this);
                    builder.setTitle("External storage permission required");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage("please confirm external storage access to successfully perform the requested operation.");
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            requestPermissions(
                                    new String[]
                                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2001);
                        }
                    });
                    builder.show();
                } else {
                    requestPermissions(
                            new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2001);
                }
            }
        }
        return hasPermission;
    }

    // method to store the resulting bitmap in local media storage
    // and then return the uri of the stored file.
    public Uri getCurrentImageUri() {
        ByteArrayOutputStream byteAOS = new ByteArrayOutputStream();

        // get the current view bitmap
        Bitmap shareBitmap = getCurrentBitmap(true);
        // compress the final bitmap to jpeg
        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteAOS);

        // This will add a row in the system's media database table.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, defaultImageTitle, defaultImageDescription);
        // On failure insertImage returns null, and Uri.parse throws; shareCurrentImage reports that.
        return Uri.parse(path);
    }

    // This method will return the bitmap of the current view and modified to take care of
    // any color effects that were added to it at runtime.
    // This is essential while saving and viewing the bitmap.
    public Bitmap getCurrentBitmap(Boolean withColorEffect) {

        // get current view from adapter
        AdapterPagerZoomable adapterPZ = (AdapterPagerZoomable) pager.getAdapter();
        // create drawable of the current view
        BitmapDrawable bDrawable = (BitmapDrawable) adapterPZ.mCurrentPhotoView.getDrawable();
        Bitmap bitmap = null, newBitmap = null;
        // get bitmap of the drawable
        bitmap = bDrawable.getBitmap();

        // Without the color effect, the bitmap held by the view's drawable is returned as is.
        if (withColorEffect) {
            // Create mutable bitmap of the previous bitmaps
            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            // create new paint object to apply the color
            Paint p = new Paint();

            // set the color filter into the paint
            p.setColorFilter(myCurrentlyAppliedColorFilter);

            // draw the original bitmap onto the new bitmap with the color applied
            Canvas c = new Canvas(newBitmap);
            c.drawBitmap(bitmap, 0, 0, p);
            // return the new bitmap to display and save
            bitmap = newBitmap;
        }

        return bitmap;
    }

    // method to Share the current bitmap
    public void shareCurrentImage() {
        // check if we have the storage permission before proceeding
        if (!hasExternalStoragePermission()) {
            return;
        } else {
            try {
                // Intent for sharing image
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
                startActivity(Intent.createChooser(share, "share"));
            } catch (Exception e) {
                Toast.makeText(this, "Error Sharing Image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.share:
                final MenuItem finalItem = item;
                // animate the share view
                final View v = findViewById(R.id.share);
                v.startAnimation(animRotate);
				/* Start the time consuming task but after the animation completes*/
                Handler handler = new Handler();
                // The loading icon is set right away and the share icon is restored once the
                // chooser has been started. Both changes happen on the UI thread.
                finalItem.setIcon(R.drawable.ic_loading);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        shareCurrentImage();
                        finalItem.setIcon(android.R.drawable.ic_menu_share);
                    }
                }, 250);
                return true;
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void toggleBarsVisibility() {
        // Both bars are toggled together, and their state is read only from myTopBar. Visibility
        // changes after the animation's duration so the animation can play first.
        Boolean isBarVisible = myTopBar.getVisibility() == View.VISIBLE;
        if (isBarVisible) {
            myTopBar.startAnimation(animShrinkToMiddle);
            myToolbar.startAnimation(animShrinkToMiddle);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myTopBar.setVisibility(View.GONE);
                    myToolbar.setVisibility(View.GONE);
                }
            }, animGromFromMiddle.getDuration());
        } else {
            myTopBar.startAnimation(animGromFromMiddle);
            myToolbar.startAnimation(animGromFromMiddle);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    myTopBar.setVisibility(View.VISIBLE);
                    myToolbar.setVisibility(View.VISIBLE);
                }
            }, animGromFromMiddle.getDuration());
        }

    }

    public void playTimerStart() {
        playBtn.setBackgroundResource(R.drawable.ic_pause_btn);
        toggleBarsVisibility();
        playTimer = new Timer();
        playTimerTask = new MyPlayTimerTask();
        // The first slide change comes after 100 ms, then one every 3000 ms. TimerTask runs on the
        // Timer's own thread, which is why MyPlayTimerTask posts the page change to the UI thread.
        playTimer.schedule(playTimerTask, 100, 3000);
    }

    public void playTimerCancel() {
        // The null check makes a second cancel do nothing, so the bars are not toggled twice.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
            playBtn.setBackgroundResource(R.drawable.ic_play_btn);
            toggleBarsVisibility();
        }
    }

    /**
     * Moves the pager forward one page on every tick and stops the slideshow on the last page.
     */
    public class MyPlayTimerTask extends TimerTask {
        @Override
        public void run() {
            // move to the next item on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // moveToNextItem returns false on the last page, so the slideshow stops there
                    // instead of wrapping. playTimerCancel also brings the hidden bars back.
                    boolean didItMove = moveToNextItem();
                    if (!didItMove) {
                        playTimerCancel();
                    }
                }
            });
        }
    }
}

/*
 * Settings screen that shows the installed version name and lets the user choose medium or large
 * wallpaper downloads, delete the image cache, send feedback by email and read a privacy page. The
 * size choice is stored as 0 or 1 under KEY_DOWNLOAD_SIZE in the default shared preferences, where
 * AdapterPagerZoomable reads it when building each page. onCreateView builds the view once, shows
 * the saved choice in the radio group and only then attaches the listeners. onDestroyView detaches
 * the kept view so that the next onCreateView can hand the same view to a new container.
 */
package com.evnetro.cat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetro.cat.MyApplication;
import com.evnetro.cat.R;
import com.evnetro.cat.utils.MyTools;

import java.io.File;

public class ActivitySettingsFragment extends Fragment {
    private View rootView = null;
    private TextView versionNameTextV;
    private RadioGroup downloadSizeRadioGroup;
    private TextView clearCacheTextV;
    private LinearLayout feedBackLayout;
    private TextView privacyTextV;

    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created only once and reused afterwards
        if (rootView == null) {
            // Create the view
            rootView = inflater.inflate(R.layout.fragment_settings, container, false);
            // These are the application-wide default preferences, so a value written here is seen
            // by every other reader of KEY_DOWNLOAD_SIZE.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
            versionNameTextV = (TextView) rootView.findViewById(R.id.versionNameTextView);
            String versionName;
            try {
                // Reads the version name of this app's own package, falling back to "1.0" if the
                // package lookup throws NameNotFoundException.
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "1.0";
                e.printStackTrace();
            }
            versionNameTextV.setText(versionName);
            downloadSizeRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioDownloadSize);
            clearCacheTextV = (TextView) rootView.findViewById(R.id.clearCacheTextView);
            feedBackLayout = (LinearLayout) rootView.findViewById(R.id.feedbackLayout);
            privacyTextV = (TextView) rootView.findViewById(R.id.privacyTextView);
            // The saved choice is loaded before the listeners exist, so the check() call inside it
            // does not fire downloadSizeRadioGroupChanged and write the same value back.
            fromPreferencesloadViews();
            setupActions();
        }
        // Return very last created view
        return rootView;
    }

    // The View created at onCreateView(...) gets destroyed
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Remove this view from its parent if not nill
        if (rootView != null) {
            // rootView is kept across view recreations and returned again from onCreateView. It
            // has to leave its old parent first, or adding it to a new container fails because a
            // view can have only one parent. Only rootView leaves; its siblings stay.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
    }

    private void fromPreferencesloadViews() {
        // On first run the default 0 (medium) is written synchronously with commit, so the key
        // exists before anything else reads it.
        if (!sharedPreferences.contains("KEY_DOWNLOAD_SIZE"))
            sharedPreferences.edit().putInt("KEY_DOWNLOAD_SIZE", 0).commit();

        int downloadSizeSaved = sharedPreferences.getInt("KEY_DOWNLOAD_SIZE", 0);
        // Only 0 and 1 are mapped: 0 checks radioMedium and 1 checks radioLarge, and any other
        // stored value leaves the group with nothing checked.
        switch (downloadSizeSaved) {
            case 0:
                downloadSizeRadioGroup.check(R.id.radioMedium);
                break;
            case 1:
                downloadSizeRadioGroup.check(R.id.radioLarge);
                break;
        }
    }

    /**
     * Each clickable view delegates to a public method, so the same actions can also be called
     * directly.
     */
    private void setupActions() {
        downloadSizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                downloadSizeRadioGroupChanged(group, checkedId);
            }
        });

        clearCacheTextV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedBack();
            }
        });

        privacyTextV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacy();
            }
        });
    }

    public void clearCache() {
        // delete the cache directory
        File dir = new File(MyApplication.getInstance().getCacheDir(), "picasso-cache");
        // The toast appears only when the picasso-cache folder exists and is a directory, so
        // nothing is shown when there is no cache to delete.
        if (dir.exists() && dir.isDirectory()) {
            MyTools.deleteDirectoryTree(dir);
            Toast.makeText(getActivity(), "Cache Deleted", Toast.LENGTH_SHORT).show();
        }
    }


    public void sendFeedBack() {
        String recipientEmail = "feedback@mail.example";
        String mailSubject = "FEED_BACK_" + getString(R.string.app_name);
        String mailBody = "please write your valuable feedback here!\n";

        String title = "Send email via..";

        // open chooser
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipientEmail));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);

        // Send it off to the Activity Chooser
        startActivity(Intent.createChooser(emailIntent, title));
    }

    // called when user selects a radio button from group
    public void downloadSizeRadioGroupChanged(RadioGroup group, int checkedId) {

        // Maps radioMedium to 0 and radioLarge to 1, the reverse of the switch in
        // fromPreferencesloadViews. apply saves asynchronously. Any other id, such as -1 after the
        // group is cleared, leaves the stored value unchanged.
        if (checkedId == R.id.radioMedium) {
            sharedPreferences.edit().putInt("KEY_DOWNLOAD_SIZE", 0).apply();
        }
        else if(checkedId == R.id.radioLarge) {
            sharedPreferences.edit().putInt("KEY_DOWNLOAD_SIZE", 1).apply();
        }
    }

    public void showPrivacy() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.privacy_policy));

        // A WebView shows privacy.html from the app's raw resources inside the dialog, and the
        // Close button only dismisses it.
        WebView wv = new WebView(getActivity());
        wv.loadUrl("file:///android_res/raw/privacy.html");
        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }
}

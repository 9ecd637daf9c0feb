package com.evnetro.cat;

import android.widget.GridView;

import com.evnetro.cat.activity.ActivityMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void opensOnTheWallpapersGrid() throws Exception {
        app.startServer(new File("stubs/sample"));
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        final ActivityMain activity = controller.get();
        AppRule.waitUntil("grid", () -> ((GridView) activity.findViewById(R.id.gridView)).getCount() == 6);
        assertEquals("Wallpapers", activity.getTitle().toString());
    }
}

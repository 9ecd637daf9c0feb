/*
 * Robolectric tests of the wallpapers grid's paging and of recovery from a failed first load, with
 * AppRule giving each test a new process state. The paging test serves 150 copies of one image and
 * scrolls the grid to page ends. The failure tests launch with no server, so the first load shows
 * the connection dialog. They then start the server and retry through the dialog's button or a
 * refresh.
 */
package com.evnetro.cat;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evnetro.cat.activity.ActivityMain;
import com.evnetro.cat.model.MyWallpapersManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public AppRule app = new AppRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String progressText(ActivityMain main) {
        return ((TextView) main.findViewById(R.id.progressTextView)).getText().toString();
    }

    private static boolean progressShown(ActivityMain main) {
        return main.findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * setSelection alone lays nothing out, so measuring and laying out at the current size makes
     * the grid bind the views around position, as a real scroll would.
     */
    private static void scrollTo(GridView grid, int position) {
        grid.setSelection(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    @Test
    public void loadsPagesOfAHundredAndTheNextAtTheEndOfAFullPage() throws Exception {
        File cats = folder.newFolder("cats");
        // 150 files give a full first page of 100 and a second page of 50.
        for (int i = 0; i < 150; i++) {
            Files.copy(new File("stubs/sample/cats/tabby.jpg").toPath(), new File(cats, "cat" + i + ".jpg").toPath());
        }
        app.startServer(folder.getRoot());
        final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The progress text appears as soon as setup returns, before any answer arrives.
        assertEquals("Loading Wallpapers ...", progressText(main));
        final GridView grid = (GridView) main.findViewById(R.id.gridView);
        AppRule.waitUntil("the first page", () -> grid.getCount() == 100 && !progressShown(main));

        scrollTo(grid, 99);
        // Reaching position 99, the last of a full page, starts the request for the next page.
        assertEquals("Loading More Wallpapers ...", progressText(main));
        // the last thumbnail drawn again before the page comes asks for it no second time
        scrollTo(grid, 0);
        scrollTo(grid, 99);
        AppRule.waitUntil("the second page", () -> grid.getCount() >= 150 && !progressShown(main));
        // Exactly 150 and no more shows the second page was added only once after the two scrolls
        // to its end.
        assertEquals(150, grid.getCount());
        assertEquals(150, MyWallpapersManager.getSharedInstance().total_wallpapers_in_this_tag);

        // the end of a page of fewer than a hundred is the end of the wallpapers
        scrollTo(grid, 149);
        assertFalse(progressShown(main));
        // Expected to be 1 after the two pages, with no further request made.
        assertEquals(1, MyWallpapersManager.getSharedInstance().last_page_number);
    }

    /**
     * Waits for the latest dialog and checks that its message starts with the connection-problem
     * text.
     */
    private static AlertDialog failureDialog() throws Exception {
        AppRule.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Internet connection problem"));
        return dialog;
    }

    @Test
    public void withTheServerDownRetryLoadsThePageOnceItIsUp() throws Exception {
        // No server is running yet, so the first page request fails and the dialog appears.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AlertDialog dialog = failureDialog();
        // The sample folder holds six wallpapers, the count awaited below.
        app.startServer(new File("stubs/sample"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final GridView grid = (GridView) main.findViewById(R.id.gridView);
        AppRule.waitUntil("the page", () -> grid.getCount() == 6);
    }

    @Test
    public void afterCancelPullToRefreshOnTheEmptyGridLoadsAgain() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The negative button dismisses the dialog without retrying and leaves the grid empty;
        // calling onRefresh directly stands in for the pull gesture.
        failureDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.startServer(new File("stubs/sample"));
        main.thumbsFragment.onRefresh();
        final GridView grid = (GridView) main.findViewById(R.id.gridView);
        AppRule.waitUntil("the page", () -> grid.getCount() == 6);
    }
}

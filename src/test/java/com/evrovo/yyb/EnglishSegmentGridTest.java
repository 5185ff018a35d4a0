/*
 * Opens each of three grid entries of the launcher against the backend started for the class, and
 * checks the names, tags, play counts and covers of the cells. openGrid builds the grid screen
 * from the intent the launcher issued and waits for its adapter. It then measures and lays the
 * list out at a fixed 720 by 2000, so that view holders exist for cell to read. Covers are told
 * apart by the resource their drawable was created from.
 */
package com.evrovo.yyb;

import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.yyb.main.EnglishSegmentGridActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EnglishSegmentGridTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Opens the grid of the launcher entry and returns its list, laid out once the items came.
     */
    private static RecyclerView openGrid(int buttonId) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(buttonId).performClick();
        EnglishSegmentGridActivity activity = Robolectric.buildActivity(EnglishSegmentGridActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_grid);
        // The adapter is set only once the items came, so until then the grid has nothing to bind.
        waitFor(() -> grid.getAdapter() != null);
        // A RecyclerView binds view holders only during layout; measuring and laying out by hand
        // makes the first cells available to findViewHolderForAdapterPosition.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return grid;
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView grid, int position, int id) {
        return cell(grid, position).<TextView>findViewById(id).getText().toString();
    }

    /**
     * The cover's resource when it is a placeholder, or -1 for the image Glide loaded from the
     * server.
     */
    private static int cover(RecyclerView grid, int position) throws Exception {
        ImageView cover = cell(grid, position).findViewById(R.id.cover_iv);
        // The image is set later, so the wait keeps a null drawable from being read.
        waitFor(() -> cover.getDrawable() != null);
        return shadowOf(cover.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pictureBookGridShowsTranslationsTagsAndCovers() throws Exception {
        RecyclerView grid = openGrid(R.id.btn_grid_hb);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("萨姆和红风筝", text(grid, 0, R.id.name_tv));
        assertEquals("分级绘本", text(grid, 0, R.id.tag_tv));
        // A value of -1 means the drawable came from no resource, which is the loaded image. Cell
        // 2 fell back to the default book icon.
        assertEquals(-1, cover(grid, 0));
        assertEquals(R.drawable.icon_book_default, cover(grid, 2));
    }

    @Test
    public void earTrainingGridShowsPlayCounts() throws Exception {
        RecyclerView grid = openGrid(R.id.btn_grid_mejt);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Morning Song", text(grid, 0, R.id.name_tv));
        // The first count is shown in 万 units with one decimal, while the smaller one below is
        // shown in full.
        assertEquals("12.8万次播放", text(grid, 0, R.id.play_num_tv));
        assertEquals("3560次播放", text(grid, 1, R.id.play_num_tv));
        assertEquals(R.drawable.icon_book_default, cover(grid, 1));
    }

    @Test
    public void dubbingGridShowsNamesWithItsOwnPlaceholder() throws Exception {
        RecyclerView grid = openGrid(R.id.btn_grid_qwpy);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("A Day in the Park", text(grid, 0, R.id.name_tv));
        assertEquals(-1, cover(grid, 0));
        // The dubbing grid uses pic_default_1x7 as its placeholder, not icon_book_default.
        assertEquals(R.drawable.pic_default_1x7, cover(grid, 1));
    }
}

/*
 * Robolectric tests for the frame grid, FramesActivity. Bundled cells open the editor at once.
 * Downloadable cells first ask for storage and fetch their file from the server that
 * WithFrameServer provides, and they refuse when offline or when the download fails. The paths
 * that succeed end in assertEditorOpens, which checks the intents the tap started.
 */
package com.misavio.waterfallphotoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FramesTest extends WithFrameServer {
    /** The editor opens with the frame, the app's full-screen ad on top of it. */
    private static void assertEditorOpens(List<Intent> started, int position) {
        assertEquals(Arrays.asList("MainActivity", "FullScreenAd"), App.screens(started));
        assertEquals(position, started.get(0).getIntExtra("pos", -1));
        assertTrue(started.get(0).getBooleanExtra("isFrames", false));
    }

    @Test
    public void bundledFrameOpensEditor() {
        FramesActivity frames = App.frames();
        assertEquals(18, ((GridView) frames.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEditorOpens(App.tapCell(frames, 3), 3);
    }

    @Test
    public void downloadableFrameIsFetchedThenOpened() throws Exception {
        App.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Intent> started = App.tapCell(App.frames(), 8);
        // The download shows a ProgressDialog that is dismissed by the time the tap returns, and
        // the saved file matches the server's stub byte for byte.
        assertTrue(App.dialog() instanceof ProgressDialog);
        assertFalse(App.dialog().isShowing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/frames/wapfn8.png").toPath()),
                Files.readAllBytes(App.downloaded(8).toPath()));
        assertEditorOpens(started, 8);
        ImageView frame = App.start(started.get(0)).findViewById(R.id.fg);
        assertEquals(240, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void frameOnDiskOpensWithoutDownload() throws Exception {
        // The file for cell 11 goes on disk before the grid is built, so the tap opens the editor
        // without a download or a dialog.
        File frame = App.downloaded(11);
        frame.getParentFile().mkdirs();
        Files.copy(new File("stubs/frames/wapfn11.png").toPath(), frame.toPath());
        FramesActivity frames = App.frames();
        GridView grid = frames.findViewById(R.id.gridview);
        // Cell 11, whose file is on disk, shows l2, while cells 3 and 12 show d and m.
        int[] thumbnails = {R.drawable.d, R.drawable.l2, R.drawable.m};
        int[] cells = {3, 11, 12};
        for (int i = 0; i < cells.length; i++) {
            ImageView cell = (ImageView) grid.getAdapter().getView(cells[i], null, grid);
            assertEquals(thumbnails[i], shadowOf(cell.getDrawable()).getCreatedFromResId());
        }
        assertEditorOpens(App.tapCell(frames, 11), 11);
        assertNull(App.dialog());
    }

    @Test
    public void offlineDownloadSaysConnect() {
        App.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.offline();
        // Offline, the tap starts nothing, shows the connect toast and writes no file.
        assertTrue(App.tapCell(App.frames(), 9).isEmpty());
        assertEquals("Please Connect to Internet", App.toast());
        assertFalse(App.downloaded(9).exists());
    }

    @Test
    public void failedDownloadKeepsNoFrame() throws Exception {
        App.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FramesActivity frames = App.frames();
        App.frameServerDown();
        // A server that is down and one that hangs up both start nothing and leave no file.
        assertTrue(App.tapCell(frames, 12).isEmpty());
        assertEquals("Connect to internet & apply this theme", App.toast());
        assertFalse(App.downloaded(12).exists());
        App.frameServerHangsUp();
        assertTrue(App.tapCell(frames, 13).isEmpty());
        assertFalse(App.downloaded(13).exists());
    }

    @Test
    public void storagePermissionIsAskedAgainAfterDenialThenDownloads() throws Exception {
        FramesActivity frames = App.frames();
        App.tapCell(frames, 10);
        // Here the storage request uses 321, unlike the editor's frame download. It is asked again
        // after the settings dialog, and the file appears only after the grant, with the editor
        // opening after it.
        assertEquals(321, App.lastPermissionRequest(frames));
        assertEquals(321, App.denyThenGoToSetting(frames));
        assertFalse(App.downloaded(10).exists());
        App.answerPermission(frames, true);
        assertTrue(App.downloaded(10).exists());
        assertEditorOpens(App.started(frames), 10);
    }

    @Test
    public void backGoesHomeGiftWaitsForAnAdAndSmallAdRuns() {
        FramesActivity frames = App.frames();
        // The gift and small-ad views start hidden. After the small-ad button the ad layout shows,
        // and back starts HomeActivity together with the full-screen ad.
        assertEquals(View.GONE, frames.findViewById(R.id.giftid).getVisibility());
        assertEquals(View.GONE, frames.findViewById(R.id.adsmallid).getVisibility());
        assertEditorOpens(App.tapCell(frames, 2), 2);
        App.tap(frames, R.id.smalladid);
        assertEquals(View.VISIBLE, frames.findViewById(R.id.rel_ad_lay).getVisibility());
        frames.onBackPressed();
        assertEquals(Arrays.asList("HomeActivity", "FullScreenAd"), App.screens(App.started(frames)));
    }
}

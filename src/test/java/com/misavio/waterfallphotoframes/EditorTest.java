/*
 * Robolectric tests that drive the photo editor screen, MainActivity, through its buttons, dialogs
 * and touch events, then check the photo, frame, stickers, text items, saved files and started
 * screens that result. Nearly every test begins from editorWithPhoto, because the edit buttons
 * refuse to work until a photo is picked, as editButtonsNeedAPhoto shows. Touches are built by
 * touch and drag, dialogs are read back through App.dialog, and started intents through App.tap
 * and App.started. Static state on MainActivity, such as photoBitmap and stickerViews, is read
 * directly after each action. Frame downloads go to the server that WithFrameServer provides, and
 * App.frameServerDown and App.frameServerHangsUp change how it answers.
 */
package com.misavio.waterfallphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditorTest extends WithFrameServer {
    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps the folders it shares from for the life of the process; Robolectric
        // gives every test new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is not public, so it is reached by reflection; get(null) works because the field
        // is static, and emptying the map means the next lookup builds the roots anew.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Returns an editor on frame position 0 that already holds a picked photo. App.started is
     * called after the pick and its list is ignored.
     */
    private static MainActivity editorWithPhoto() throws Exception {
        MainActivity editor = App.editor(0);
        App.pickPhoto(editor);
        App.started(editor);
        return editor;
    }

    /**
     * getCreatedFromResId gives the resource a drawable was inflated from, so this only identifies
     * bundled frames. Downloaded frames are checked through the width from shownBitmap instead.
     */
    private static int frameResource(MainActivity editor) {
        return shadowOf(((ImageView) editor.findViewById(R.id.fg)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The casts throw if the view shows something other than a BitmapDrawable, which makes a wrong
     * kind of image fail the test at once.
     */
    private static Bitmap shownBitmap(MainActivity editor, int id) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Builds a MotionEvent from x,y pairs: pointer i gets id i and the coordinates xy[2i],
     * xy[2i+1]. An odd trailing value is dropped by the integer halving. For example, touch(MOVE,
     * 150, 0, 150, 200) makes pointer 0 at (150,0) and pointer 1 at (150,200).
     */
    private static MotionEvent touch(int action, float... xy) {
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. Meta state, buttons, device, edge flags,
        // source and flags are all 0, and precision is 1. The event is never recycled here.
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * A one-step drag: down at (10,10), one move to (10+dx,10+dy), then up at that point. Only the
     * offset matters to the checks, so drag(view, 0, 0) acts as a plain tap.
     */
    private static void drag(View view, float dx, float dy) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10 + dx, 10 + dy));
    }

    /** Opens the sticker picker and taps the sticker at position; returns the picker. */
    private static Dialog tapSticker(MainActivity editor, int position) {
        App.tap(editor, R.id.stickerbtn);
        Dialog stickers = App.dialog();
        RecyclerView grid = stickers.findViewById(R.id.stickers_recycler_view);
        // The grid is never measured or laid out, so no real cells exist. A holder is therefore
        // created and bound by hand, with view type 0 taken for every position.
        RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(cell, position);
        cell.itemView.performClick();
        return stickers;
    }

    @Test
    public void opensWithChosenFrame() {
        // Position 2 opens with R.drawable.c, just as position 0 shows a and the popup's fifth
        // thumbnail gives e elsewhere in this class.
        assertEquals(R.drawable.c, frameResource(App.editor(2)));
    }

    @Test
    public void galleryPickBecomesPhoto() throws Exception {
        MainActivity editor = App.editor(0);
        // Denying storage first makes the gallery button ask for it, and 654 is the request code
        // that request must carry.
        App.deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.tapPickerIcon(editor, R.id.btn_gallery);
        assertEquals(654, App.lastPermissionRequest(editor));
        App.answerPermission(editor, true);
        // After the grant, the picker is started for result under code 1, as a chooser that wraps
        // ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        App.pickPhoto(editor);
        assertEquals("pic selected", App.toast());
        Bitmap photo = MainActivity.photoBitmap;
        assertSame(photo, shownBitmap(editor, R.id.one1));
        assertEquals(200, photo.getWidth());
        for (int i = 0; i < 4; i++) {
            // Samples the centre of each quadrant of the 200-pixel photo: i=0 gives (50,50), i=1
            // gives (150,50), i=2 gives (50,150) and i=3 gives (150,150).
            assertEquals(App.PHOTO_COLOURS[i], photo.getPixel(i % 2 * 100 + 50, i / 2 * 100 + 50));
        }
    }

    @Test
    public void cameraShotBecomesPhoto() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Robolectric resolves no activity for an implicit intent unless one is registered, so a
        // fake camera is added for ACTION_IMAGE_CAPTURE before the editor is built.
        shadowOf(App.context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        MainActivity editor = App.editor(0);
        App.tapPickerIcon(editor, R.id.btn_camera);
        assertEquals(321, App.lastPermissionRequest(editor));
        App.answerPermission(editor, true);
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(0, capture.requestCode);
        // The capture target is a content uri under the app's own FileProvider authority, not a
        // plain file path.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.misavio.waterfallphotoframes.provider", output.getAuthority());
        // The test plays the camera's part: the photo bytes go to editor.cameraImagePath before
        // RESULT_OK arrives. App.idle lets the queued work finish before the toast and the bitmap
        // are read.
        Files.write(new File(editor.cameraImagePath).toPath(), App.photo());
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        App.idle();
        assertEquals("pic selected", App.toast());
        assertSame(MainActivity.photoBitmap, shownBitmap(editor, R.id.one1));
    }

    @Test
    public void photoDragsScalesAndTurns() throws Exception {
        MainActivity editor = editorWithPhoto();
        View photo = editor.findViewById(R.id.one1);
        float[] values = new float[9];
        // A one-finger drag of (30,-20) only translates, so the matrix translation holds exactly
        // those values.
        drag(photo, 30, -20);
        ((ImageView) photo).getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-20f, values[Matrix.MTRANS_Y], 0.01f);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // ACTION_POINTER_DOWN, with index 1 shifted into the pointer-index bits, says the second
        // finger went down. The first stays at (100,100) and the second lands at (200,100).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 0, 150, 200));
        ((ImageView) photo).getImageMatrix().getValues(values);
        // spacing 100 -> 200 doubles the size; the finger line turns from 180 to -90 degrees
        assertEquals(0f, values[Matrix.MSCALE_X], 0.01f);
        // Scale 2 turned a quarter turn gives 2·cos 90° = 0 on the diagonal and ±2·sin 90° = ±2
        // off it. The absolute value leaves the turn direction unchecked.
        assertEquals(2f, Math.abs(values[Matrix.MSKEW_Y]), 0.01f);
    }

    @Test
    public void framesPopupAppliesBundledAndDownloadsOthers() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.loadframes);
        // The popup's first child holds the thumbnails, 18 frames, the same count FramesTest finds
        // in the frame grid.
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.popup)).getChildAt(0);
        assertEquals(18, thumbs.getChildCount());
        // image5 is bundled: it applies R.drawable.e, hides the popup and starts only the
        // full-screen ad.
        assertEquals(Arrays.asList("FullScreenAd"), App.screens(App.tap(editor, R.id.image5)));
        assertEquals(R.drawable.e, frameResource(editor));
        assertEquals(View.GONE, editor.findViewById(R.id.popup).getVisibility());
        App.tap(editor, R.id.loadframes);
        // image10 is downloadable. Its file is downloaded(9), one below the id's number. The frame
        // then shows as a bitmap 240 wide instead of a resource, so frameResource cannot be used
        // for it.
        App.tap(editor, R.id.image10);
        assertTrue(App.downloaded(9).exists());
        assertEquals(240, shownBitmap(editor, R.id.fg).getWidth());
    }

    @Test
    public void failedFrameDownloadKeepsNoFrame() throws Exception {
        MainActivity editor = editorWithPhoto();
        // A server that is down gives the connect toast and leaves no file. One that hangs up also
        // leaves none, and the frame stays R.drawable.a from position 0.
        App.frameServerDown();
        App.tap(editor, R.id.loadframes);
        App.tap(editor, R.id.image10);
        assertEquals("Connect to internet & apply this theme", App.toast());
        assertFalse(App.downloaded(9).exists());
        App.frameServerHangsUp();
        App.tap(editor, R.id.loadframes);
        App.tap(editor, R.id.image11);
        assertFalse(App.downloaded(10).exists());
        assertEquals(R.drawable.a, frameResource(editor));
    }

    @Test
    public void effectAppliesTappedFilterToCopy() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.loadeffects);
        RecyclerView filters = editor.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(16, filters.getAdapter().getItemCount());
        // The list is laid out by hand. A size of 300 by 3000 pixels lets position 13 of the 16
        // filters get a bound view holder, which findViewHolderForAdapterPosition needs.
        filters.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 300, 3000);
        View bright = filters.findViewHolderForAdapterPosition(13).itemView;
        assertEquals("Bright", ((TextView) bright.findViewById(R.id.filter_name)).getText().toString());
        // The tap must leave photoBitmap untouched and show a new bitmap. That bitmap's pixel must
        // equal FilterPack's filter 13 run on a mutable ARGB_8888 copy, so the reference run
        // cannot alter photo. The last check proves the filter really changed that pixel.
        Bitmap photo = MainActivity.photoBitmap;
        int before = photo.getPixel(5, 5);
        bright.performClick();
        Bitmap shown = shownBitmap(editor, R.id.one1);
        assertNotSame(photo, shown);
        assertEquals(before, photo.getPixel(5, 5));
        Filter filter = FilterPack.getFilterPack(editor).get(13);
        assertEquals(filter.processFilter(photo.copy(Bitmap.Config.ARGB_8888, true)).getPixel(5, 5), shown.getPixel(5, 5));
        assertTrue(before != shown.getPixel(5, 5));
    }

    @Test
    public void textItemGetsTextFontAndColour() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.textbtn);
        Dialog text = App.dialog();
        ((EditText) text.findViewById(R.id.editText)).setText("Hello");
        // Each button f1 to f17, looked up by its resource name, must put a new Typeface object on
        // the editor.
        for (int font = 1; font <= 17; font++) {
            Typeface previous = editor.typeface;
            text.findViewById(editor.getResources().getIdentifier("f" + font, "id", editor.getPackageName())).performClick();
            assertNotSame(previous, editor.typeface);
        }
        text.findViewById(R.id.color_btn).performClick();
        Dialog picker = App.dialog();
        // The colour picker's content view holds rows of swatches. Row 1, column 3 is expected to
        // be Color.RED, and picking it closes the picker.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) swatches.getChildAt(1)).getChildAt(3).performClick();
        assertFalse(picker.isShowing());
        text.findViewById(R.id.save).performClick();
        ViewGroup picture = editor.findViewById(R.id.rl);
        // Saving adds the TextSticker as the last child of the picture layout rl, and its content
        // is the TextView checked next.
        TextSticker item = (TextSticker) picture.getChildAt(picture.getChildCount() - 1);
        TextView shown = (TextView) item.content;
        assertEquals("Hello", shown.getText().toString());
        assertEquals(Color.RED, shown.getCurrentTextColor());
        assertNotNull(editor.typeface);
        assertSame(editor.typeface, shown.getTypeface());
        // With the controls hidden, a tap (a drag of 0,0) must bring a background back onto the
        // item.
        item.setControlItemsHidden(true);
        drag(item, 0, 0);
        assertNotNull(item.getBackground());
    }

    @Test
    public void tenTextItemsFitAfterTheEffectsList() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.loadeffects);
        // Eleven saves follow with the effects list open. The eleventh is refused with the toast,
        // and counting only the TextSticker children of rl gives ten; other children are skipped.
        for (int i = 1; i <= 11; i++) {
            App.tap(editor, R.id.textbtn);
            Dialog text = App.dialog();
            text.findViewById(R.id.editText).performClick();
            ((EditText) text.findViewById(R.id.editText)).setText("Text " + i);
            text.findViewById(R.id.save).performClick();
        }
        assertEquals("Only 10 texts can be added", App.toast());
        ViewGroup picture = editor.findViewById(R.id.rl);
        int items = 0;
        for (int i = 0; i < picture.getChildCount(); i++) {
            items += picture.getChildAt(i) instanceof TextSticker ? 1 : 0;
        }
        assertEquals(10, items);
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.textbtn);
        Dialog text = App.dialog();
        ((EditText) text.findViewById(R.id.editText)).setText("  ");
        text.findViewById(R.id.save).performClick();
        assertEquals("Please enter Text", App.toast());
        assertTrue(text.isShowing());
    }

    @Test
    public void stickerIsAddedAndMoves() throws Exception {
        MainActivity editor = editorWithPhoto();
        Dialog stickers = tapSticker(editor, 4);
        // The picker holds 36 stickers. Position 4 is R.drawable.s5, the picker closes after the
        // tap, and the sticker joins rl as its last child.
        assertEquals(36, ((RecyclerView) stickers.findViewById(R.id.stickers_recycler_view)).getAdapter().getItemCount());
        assertFalse(stickers.isShowing());
        ViewGroup picture = editor.findViewById(R.id.rl);
        StickerView sticker = (StickerView) picture.getChildAt(picture.getChildCount() - 1);
        assertEquals(R.drawable.s5, shadowOf(((ImageView) sticker.content).getDrawable()).getCreatedFromResId());
        // A drag moves the sticker through view translation, so the translation equals the drag
        // offset.
        drag(sticker, 40, 25);
        assertEquals(40f, sticker.getTranslationX(), 0.01f);
        assertEquals(25f, sticker.getTranslationY(), 0.01f);
    }

    @Test
    public void opacityFollowsSlider() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.opacitybtn);
        SeekBar slider = editor.findViewById(R.id.opacitySeek);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself.
        // The image alpha then takes the progress value 100 as it is.
        slider.setProgress(100);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(100, ((ImageView) editor.findViewById(R.id.one1)).getImageAlpha());
    }

    @Test
    public void saveWritesJpegAndOpensSaveScreen() throws Exception {
        MainActivity editor = editorWithPhoto();
        tapSticker(editor, 0);
        StickerView sticker = MainActivity.stickerViews.get(0);
        List<Intent> started = App.tap(editor, R.id.savebtn);
        // Saving strips the sticker's background, so its control frame does not end up in the
        // picture.
        assertNull(sticker.getBackground());
        assertEquals("Image Saved Successfully", App.toast());
        File[] saved = App.savedFolder().listFiles();
        assertEquals(1, saved.length);
        // The file is named with digits plus .jpeg. Its path goes to SaveActivity as the "ss"
        // extra, and the full-screen ad starts after it.
        assertTrue(saved[0].getName().matches("\\d+\\.jpeg"));
        App.assertShowsPhoto(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals(Arrays.asList("SaveActivity", "FullScreenAd"), App.screens(started));
        assertEquals(saved[0].getPath(), started.get(0).getStringExtra("ss"));
        SaveActivity shown = App.start(started.get(0));
        App.assertShowsPhoto(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.picture)).getDrawable()).getBitmap());
    }

    @Test
    public void shareSavesThenOffersTheFile() throws Exception {
        MainActivity editor = editorWithPhoto();
        List<Intent> started = App.tap(editor, R.id.sharebtn);
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.misavio.waterfallphotoframes.provider", stream.getAuthority());
        File[] saved = App.savedFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(stream.getPath().endsWith(saved[0].getName()));
    }

    @Test
    public void backAsksForRatingUntilRated() throws Exception {
        MainActivity editor = editorWithPhoto();
        // While unrated, back starts RateMe. Once myPrefs says isRated, back with the frames popup
        // open starts nothing, hides the popup and clears HomeActivity.editBitmap, which is set
        // here only so its clearing can be seen.
        editor.onBackPressed();
        assertEquals(Arrays.asList("RateMe"), App.screens(App.started(editor)));
        App.context().getSharedPreferences("myPrefs", 0).edit().putBoolean("isRated", true).commit();
        HomeActivity.editBitmap = MainActivity.photoBitmap;
        App.tap(editor, R.id.loadframes);
        editor.onBackPressed();
        assertTrue(App.started(editor).isEmpty());
        assertEquals(View.GONE, editor.findViewById(R.id.popup).getVisibility());
        assertNull(HomeActivity.editBitmap);
    }

    @Test
    public void everyEditPointOpensFullScreenAdThatCloses() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.tap(editor, R.id.opacitybtn);
        // Closing the opacity slider is one of the edit points that starts FullScreenAd, and the
        // ad's close button finishes it.
        List<Intent> started = App.tap(editor, R.id.seek_close);
        assertEquals(Arrays.asList("FullScreenAd"), App.screens(started));
        FullScreenAd ad = App.start(started.get(0));
        ad.findViewById(R.id.close).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void editButtonsNeedAPhoto() {
        App.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = App.editor(0);
        // Without a photo, each of these six buttons toasts Please Select Image and starts
        // nothing.
        for (int button : new int[]{R.id.loadframes, R.id.loadeffects, R.id.textbtn, R.id.stickerbtn, R.id.savebtn, R.id.sharebtn}) {
            App.tap(editor, button);
            assertEquals("Please Select Image", App.toast());
        }
        // Opacity uses its own wording and keeps the slider hidden.
        App.tap(editor, R.id.opacitybtn);
        assertEquals("Please Select Photo", App.toast());
        assertEquals(View.GONE, editor.findViewById(R.id.opacitySeek).getVisibility());
        // listFiles returns null when the path is not a readable directory, so nothing was saved
        // and the folder was never made.
        assertNull(App.savedFolder().listFiles());
    }

    @Test
    public void deniedPermissionsAreAskedAgainUnderTheirOwnCode() throws Exception {
        MainActivity editor = editorWithPhoto();
        // With both permissions denied, each path asks again after the settings dialog under its
        // own code: 654 for the gallery, 321 for the camera, 999 for a frame download and 987 for
        // saving.
        App.deny(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        App.tapPickerIcon(editor, R.id.btn_gallery);
        assertEquals(654, App.denyThenGoToSetting(editor));
        App.answerPermission(editor, false);
        App.tapPickerIcon(editor, R.id.btn_camera);
        assertEquals(321, App.denyThenGoToSetting(editor));
        App.answerPermission(editor, false);
        App.tap(editor, R.id.loadframes);
        App.tap(editor, R.id.image9);
        assertEquals(999, App.denyThenGoToSetting(editor));
        App.answerPermission(editor, false);
        App.tap(editor, R.id.savebtn);
        assertEquals(987, App.denyThenGoToSetting(editor));
    }

    @Test
    public void savePermissionGrantedAfterDialogSaves() throws Exception {
        MainActivity editor = editorWithPhoto();
        App.deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.tap(editor, R.id.savebtn);
        // Granting after the settings dialog carries on with the save, giving one file and the
        // same two screens as a direct save.
        App.denyThenGoToSetting(editor);
        App.answerPermission(editor, true);
        assertEquals(1, App.savedFolder().listFiles().length);
        assertEquals(Arrays.asList("SaveActivity", "FullScreenAd"), App.screens(App.started(editor)));
    }

    @Test
    public void frameDownloadAsksStoragePermissionAndNeedsNetwork() throws Exception {
        MainActivity editor = editorWithPhoto();
        // A downloadable frame asks for storage under 999, and once granted it downloads image9 as
        // downloaded(8).
        App.deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        App.tap(editor, R.id.loadframes);
        App.tap(editor, R.id.image9);
        assertEquals(999, App.lastPermissionRequest(editor));
        App.answerPermission(editor, true);
        assertTrue(App.downloaded(8).exists());
        // Offline, a second editor gets the connect toast for image12 and writes no file.
        App.offline();
        MainActivity offline = editorWithPhoto();
        App.tap(offline, R.id.loadframes);
        App.tap(offline, R.id.image12);
        assertEquals("Please Connect to Internet", App.toast());
        assertFalse(App.downloaded(11).exists());
    }
}

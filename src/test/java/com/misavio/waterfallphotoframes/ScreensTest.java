/*
 * Robolectric tests for the theme grid (ThemeActivity), My Creations (ViewActivity), the picture
 * viewer and the rating screen, plus the options menu those two grid screens share. assertMenu
 * inflates the menu into a fresh MenuBuilder and reads the share intent back by reflection through
 * the support library's chooser model. Back navigation hinges on the isRated flag in myPrefs:
 * RateMe is shown until it is true.
 */
package com.misavio.waterfallphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The theme grid, My Creations, and the screens they and the editor open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The share intent that the menu's ShareActionProvider holds. */
    private static Intent sharedIntent(Context context) throws Exception {
        // getMethod finds only public methods; setAccessible lets them run even when their class
        // is not accessible from this package. The model is looked up by the default share history
        // file name.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object chooser = get.invoke(null, context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method intent = model.getMethod("getIntent");
        intent.setAccessible(true);
        return (Intent) intent.invoke(chooser);
    }

    /** The share, About us and Like us entries of the options menu. */
    private static void assertMenu(Activity screen) throws Exception {
        Menu menu = new MenuBuilder(screen);
        // onCreateOptionsMenu fills a MenuBuilder built by hand, so no action bar is needed. The
        // share text must carry a store link, and About us and Like us each start an intent for
        // their page.
        screen.onCreateOptionsMenu(menu);
        assertTrue(MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share)) instanceof ShareActionProvider);
        Intent share = sharedIntent(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
        screen.onOptionsItemSelected(menu.findItem(R.id.aboutus));
        assertEquals("http://www.appmaker.example", App.started(screen).get(0).getDataString());
        screen.onOptionsItemSelected(menu.findItem(R.id.likeus));
        assertEquals("https://www.facebook.com/ExampleAppMaker", App.started(screen).get(0).getDataString());
    }

    @Test
    public void themeOpensEditorAndHasMenu() throws Exception {
        ThemeActivity themes = App.start(App.tap(App.launch(), R.id.themes).get(0));
        // image6 opens the editor at pos 5, because button numbers start at 1 and positions at 0.
        List<Intent> started = App.tap(themes, R.id.image6);
        assertEquals(Arrays.asList("MainActivity"), App.screens(started));
        assertEquals(5, started.get(0).getIntExtra("pos", -1));
        assertMenu(themes);
        ViewGroup bar = themes.findViewById(R.id.action_bar);
        // Pressing the action bar's image buttons must start HomeActivity and nothing else.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertEquals(Arrays.asList("HomeActivity"), App.screens(App.started(themes)));
    }

    @Test
    public void savedPicturesOpenFromMyCreations() throws Exception {
        App.grant(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity editor = App.editor(1);
        App.pickPhoto(editor);
        App.tap(editor, R.id.savebtn);
        // The clock moves 1 ms between the two saves so they happen at different times, and My
        // Creations must then list two cells.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        App.tap(editor, R.id.savebtn);
        ViewActivity creations = App.start(App.tap(App.launch(), R.id.creations).get(0));
        GridView grid = creations.findViewById(R.id.gridview);
        assertEquals(2, grid.getChildCount());
        // Cell 1 opens ViewImage with both file paths and position 1, followed by the full-screen
        // ad.
        List<Intent> started = App.tapCell(creations, 1);
        assertEquals(Arrays.asList("ViewImage", "FullScreenAd"), App.screens(started));
        assertEquals(2, started.get(0).getStringArrayExtra("filepath").length);
        assertEquals(1, started.get(0).getIntExtra("position", -1));
        ViewImage image = App.start(started.get(0));
        App.assertShowsPhoto(((BitmapDrawable) ((ImageView) image.findViewById(R.id.picture)).getDrawable()).getBitmap());
    }

    @Test
    public void myCreationsHasMenuAndGoesHomeOnceRated() throws Exception {
        ViewActivity creations = App.start(App.tap(App.launch(), R.id.creations).get(0));
        assertMenu(creations);
        View decor = creations.getWindow().getDecorView();
        // A MENU key press opens the options menu in its own window, and scanning every window's
        // views for Share must find it exactly once.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        App.idle();
        ArrayList<View> share = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            window.findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(1, share.size());
        // Back starts RateMe until isRated is set, then starts HomeActivity.
        creations.onBackPressed();
        assertEquals(Arrays.asList("RateMe"), App.screens(App.started(creations)));
        creations.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("isRated", true).commit();
        creations.onBackPressed();
        assertEquals(Arrays.asList("HomeActivity"), App.screens(App.started(creations)));
    }

    @Test
    public void rateStoresRatedAndOpensStore() {
        MainActivity editor = App.editor(0);
        editor.onBackPressed();
        RateMe rate = App.start(App.started(editor).get(0));
        // Rate stores isRated, starts a VIEW intent for the app's store page and finishes. Later
        // finishes and starts nothing.
        List<Intent> started = App.tap(rate, R.id.rate);
        assertTrue(rate.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean("isRated", false));
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("market://details?id=com.misavio.waterfallphotoframes", started.get(0).getDataString());
        assertTrue(rate.isFinishing());
        RateMe later = App.start(new Intent(editor, RateMe.class));
        assertTrue(App.tap(later, R.id.later).isEmpty());
        assertTrue(later.isFinishing());
    }
}

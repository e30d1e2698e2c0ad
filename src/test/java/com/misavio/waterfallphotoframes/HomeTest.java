/*
 * Checks that the launcher entry is HomeActivity and that its frames, themes and creations buttons
 * each start exactly one screen: FramesActivity, ThemeActivity and ViewActivity.
 */
package com.misavio.waterfallphotoframes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherStartsHome() {
        Activity home = App.launch();
        assertEquals(HomeActivity.class, home.getClass());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Activity home = App.launch();
        assertEquals(Arrays.asList("FramesActivity"), App.screens(App.tap(home, R.id.frames)));
        assertEquals(Arrays.asList("ThemeActivity"), App.screens(App.tap(home, R.id.themes)));
        assertEquals(Arrays.asList("ViewActivity"), App.screens(App.tap(home, R.id.creations)));
    }
}

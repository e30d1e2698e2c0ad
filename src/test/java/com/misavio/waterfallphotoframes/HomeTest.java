package com.misavio.waterfallphotoframes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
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
        assertEquals(FramesActivity.class.getName(), App.tap(home, R.id.frames).getComponent().getClassName());
        assertEquals(ThemeActivity.class.getName(), App.tap(home, R.id.themes).getComponent().getClassName());
        assertEquals(ViewActivity.class.getName(), App.tap(home, R.id.creations).getComponent().getClassName());
    }
}

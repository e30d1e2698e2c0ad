/*
 * Brings the app up from its launcher intent under Robolectric and records what the first screen
 * shows. The frame server from App.frameServer stays up for the whole method and is stopped in the
 * finally block, so a failed start or draw still releases its port. Native graphics mode is what
 * lets the Canvas paint real pixels into the bitmap that becomes the PNG.
 */
package com.misavio.waterfallphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import frameserver.FrameServer;

/**
 * Starts the app as a device does (README: mvn test -Dtest=StartApp): resolves the manifest's
 * launcher activity, starts it, prints its name and the text of its buttons, and draws the screen
 * into target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FrameServer server = App.frameServer();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(App.context().getPackageName());
            // Takes the first match; with no launcher activity in this package the list is empty
            // and get(0) throws IndexOutOfBoundsException.
            ResolveInfo resolved = App.context().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Activity screen = App.start(launcher.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
            System.out.println("Started " + screen.getClass().getName());
            View root = screen.getWindow().getDecorView();
            printButtons(root);
            // The window must already be laid out, since a width or height of 0 makes createBitmap
            // throw IllegalArgumentException.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to " + file.getPath());
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first in child order; only Button instances print, and a view that is
     * neither a Button nor a ViewGroup is skipped.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

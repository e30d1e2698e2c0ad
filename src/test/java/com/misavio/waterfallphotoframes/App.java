/*
 * Test helpers that run the real app under Robolectric. Activities are built from the very intents
 * the app fires, so tests move from screen to screen the way the app does. Shared state lives in
 * Robolectric's shadows: each click helper first drains the activity's queue of started intents,
 * so it returns only what that click produced. Permission answers update the application's
 * permission state and are then delivered through the activity's result path. A known four-colour
 * PNG is produced and later searched for. Frame downloads are steered through the http.proxyPort
 * system property.
 */
package com.misavio.waterfallphotoframes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import frameserver.FrameServer;

/** Drives the app as the host does: from the launcher, through the intents the app itself sends. */
final class App {
    /** The colours of the photo's four blocks. */
    static final int[] PHOTO_COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private App() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app from the launcher, on a device whose external storage is mounted. */
    static Activity launch() {
        // Set before any activity is built, so the first screen already reads the storage state as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = context();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The class is loaded by name from the intent's component. An unknown class becomes an
            // AssertionError.
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, post-create, resume and visible.
            // idle() then runs whatever the screen posted to the main looper.
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted work finishes before the test
        // inspects anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view with that id and returns the activities the screen started, in order. */
    static List<Intent> tap(Activity activity, int id) {
        // Draining first discards intents started earlier, so the result holds only what this
        // click started.
        started(activity);
        activity.findViewById(id).performClick();
        idle();
        return started(activity);
    }

    /**
     * The activities the screen started since last asked, in the order it started them, less the
     * system's permission dialogs.
     */
    static List<Intent> started(Activity activity) {
        List<Intent> started = new ArrayList<>();
        // Inserting at the front reverses the order in which intents are popped. This yields start
        // order because the shadow hands out the newest intent first.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            // The system's permission prompt arrives as a started activity with this action.
            // Skipping it keeps permission prompts out of the screen lists that tests compare.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                started.add(0, i);
            }
        }
        return started;
    }

    /** The simple class names of the screens the intents start. */
    static List<String> screens(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            // For classes in the app's package, the short name begins with a dot, as in
            // ".ViewActivity". Cutting the first character gives "ViewActivity".
            names.add(intent.getComponent().getShortClassName().substring(1));
        }
        return names;
    }

    /** Taps a cell of the screen's grid and returns the activities the screen started. */
    static List<Intent> tapCell(Activity activity, int position) {
        started(activity);
        GridView grid = activity.findViewById(R.id.gridview);
        // The cell view is built fresh from the adapter with no recycled view. The position also
        // serves as the row id, matching what both grid adapters return from getItemId.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        return started(activity);
    }

    static FramesActivity frames() {
        // The first intent started by the home screen's frames button is taken as the frames
        // screen.
        return start(tap(launch(), R.id.frames).get(0));
    }

    /** The editor as a tap on the frame grid opens it. */
    static MainActivity editor(int position) {
        return start(tapCell(frames(), position).get(0));
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void deny(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
    }

    /** Every network of the device reports disconnected. */
    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network's shadow is switched to DISCONNECTED, so AppHelper.shouldLoadAds, and any
        // check that loops over getAllNetworkInfo, finds no connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static int lastPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 when the screen has never requested a permission.
        return request == null ? -1 : request.requestCode;
    }

    /** Answers the screen's last permission request as the system's dialog does. */
    static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so the granted branch
        // needs no fill.
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            // The application's permission state is updated before the result is delivered, so
            // permission checks inside the callback agree with the answer.
            grant(request.requestedPermissions);
        } else {
            deny(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The extras carry names and results in the form the system's permission activity uses,
        // which Activity unpacks into onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // This who-string routes the result to the permission callback rather than to
        // onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Denies the screen's last permission request, presses "Go to setting" on the dialog that
     * follows, and returns the code of the request that makes.
     */
    static int denyThenGoToSetting(Activity activity) {
        ShadowActivity.PermissionsRequest denied = shadowOf(activity).getLastRequestedPermission();
        answerPermission(activity, false);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // When the button made no new request, getLastRequestedPermission still returns the denied
        // request object. Comparing by identity turns that case into -1.
        return again == denied ? -1 : again.requestCode;
    }

    /** Opens the editor's photo picker dialog and taps its gallery or camera icon. */
    static void tapPickerIcon(MainActivity editor, int icon) {
        editor.findViewById(R.id.gallerybtn).performClick();
        // The picker is taken to be the latest dialog shown.
        dialog().findViewById(icon).performClick();
    }

    /** The photo the gallery and the camera hand back: a PNG of 200x200, four blocks of PHOTO_COLOURS. */
    static byte[] photo() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(PHOTO_COLOURS[i]);
            // Block i sits at column i % 2 and row i / 2, giving red top-left, green top-right,
            // blue bottom-left and yellow bottom-right.
            canvas.drawRect(i % 2 * 100, i / 2 * 100, i % 2 * 100 + 100, i / 2 * 100 + 100, paint);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored and decoding gives back the exact block
        // colours.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Fails unless every colour of the photo shows somewhere in the picture, give or take lossy coding. */
    static void assertShowsPhoto(Bitmap picture) {
        for (int colour : PHOTO_COLOURS) {
            boolean found = false;
            // The scan stops at the first matching pixel, so even a single pixel of the colour
            // passes.
            for (int x = 0; x < picture.getWidth() && !found; x++) {
                for (int y = 0; y < picture.getHeight() && !found; y++) {
                    int p = picture.getPixel(x, y);
                    // Each channel may differ by at most 39. For example, pure red 255,0,0 matches
                    // a pixel of 230,20,10 but not one of 200,0,0.
                    found = Math.abs(Color.red(p) - Color.red(colour)) < 40 && Math.abs(Color.green(p) - Color.green(colour)) < 40
                            && Math.abs(Color.blue(p) - Color.blue(colour)) < 40;
                }
            }
            Assert.assertTrue("colour " + Integer.toHexString(colour) + " shows", found);
        }
    }

    /** Picks the photo through the editor's gallery button, as a user with the gallery app does. */
    static void pickPhoto(MainActivity editor) {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapPickerIcon(editor, R.id.btn_gallery);
        // The gallery tap must have started an activity for result, and that request is answered
        // below.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The content resolver shadow serves the PNG for the picked URI, so the editor reads the
        // photo through its normal stream path.
        shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        // Delivers RESULT_OK with the URI as data, reaching the editor's onActivityResult with the
        // request code it used.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** The stand-in frame server, on the port the JVM's proxy settings name. */
    static FrameServer frameServer() throws IOException {
        // The port comes from the same http.proxyPort property that the two helpers below
        // overwrite. Frames are served from the stubs/frames directory.
        return FrameServer.start(Integer.getInteger("http.proxyPort"), new File("stubs/frames"));
    }

    /** Until the test ends, frame downloads reach a port where nothing listens. */
    static void frameServerDown() throws IOException {
        // Binding port 0 lets the system choose a free port. Closing the socket when the block
        // ends leaves that port with no listener, so connections to it fail.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Until the test ends, frame downloads reach a server that sends the first bytes of a frame and hangs up. */
    static void frameServerHangsUp() throws IOException {
        // This socket stays open and is handed to a background thread that serves exactly one
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        new Thread(() -> {
            try (ServerSocket listening = server; Socket client = listening.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                // Reads request lines up to the blank line that ends the headers, and ignores any
                // body.
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = client.getOutputStream();
                // Chunked encoding with a first chunk size of hex 64, which is 100, matching the
                // 100 bytes written next. No zero-size closing chunk follows, so the body ends
                // short when the thread closes the socket.
                out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(Arrays.copyOf(photo(), 100));
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                // An AssertionError thrown here ends only the server thread; by itself it does not
                // fail the running test.
                throw new AssertionError(e);
            }
        }).start();
    }

    static File downloaded(int frame) {
        // The same path FrameGridAdapter builds, so output8.png to output17.png line up with grid
        // positions 8 to 17.
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + context().getPackageName() + "/Download/output" + frame + ".png");
    }

    static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "WaterfallPhotoFrames");
    }
}

/*
 * Runs the photo frame editor. The photo handed over in HomeActivity.editBitmap is shown in
 * photoView, where one finger drags it and two fingers zoom and rotate it through imageMatrix. A
 * frame overlay sits above it in foregroundView, taken either from bundled resources or from
 * output<N>.png files that DownloadThemeTask downloads. Toolbar handlers add TextSticker and
 * StickerView children to editorLayout, apply a photofilters Filter to a copy of photoBitmap, or
 * change the photo's alpha, and they share visibility flags so that opening one panel closes the
 * others. Save and share capture editorLayout with captureView, write a JPEG through saveBitmap
 * and pass savedImagePath to SaveActivity or a share chooser, while refreshEditor and the save
 * path run an interstitial chain in which pendingSave holds the SaveActivity launch until an AdMob
 * ad closes.
 */
package com.misavio.waterfallphotoframes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.misavio.waterfallphotoframes.filters.FilterAdapter;
import com.misavio.waterfallphotoframes.filters.FilterCallback;
import com.misavio.waterfallphotoframes.filters.FilterItem;
import com.misavio.waterfallphotoframes.filters.FilterRepository;
import com.misavio.waterfallphotoframes.utils.AppHelper;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementing InterstitialAdListener lets the activity receive the Facebook interstitial's
 * callbacks itself, which is how adLoaded is kept current. FilterCallback lets FilterAdapter
 * report the tapped filter back through onFilterClick. The lint suppression covers inflating the
 * native ad layout with a null root in the ad loaders; the inflated view is then added to the
 * dialog's placeholder by hand.
 */
@SuppressLint("InflateParams")
public class MainActivity extends Activity implements InterstitialAdListener, FilterCallback {
    /**
     * Looked up only when the effects button is pressed. The other handlers touch it only while
     * filterListVisible is true, and that flag becomes true in the same handler right after the
     * lookup, so the flag check keeps them away from a null field.
     */
    private RecyclerView filterRecycler;
    /**
     * Frame overlay drawn above the photo. It is looked up near the end of onCreate, after the
     * listeners that use it are registered; this works because none of those listeners can run
     * before onCreate returns.
     */
    ImageView foregroundView;
    /**
     * Gets the border1 background once in onCreate; no other code in this activity changes it.
     */
    ImageView frameBackground;
    /**
     * Holds the user's photo. Its touch listener pushes imageMatrix into it on every event,
     * onFilterClick replaces its bitmap with a filtered copy, and the opacity bar changes its
     * image alpha. photoBitmap itself stays the unfiltered source throughout.
     */
    ImageView photoView;
    /**
     * Current source photo, shared statically. It starts as HomeActivity.editBitmap and is
     * replaced by camera or gallery results in onActivityResult. The toolbar handlers treat null
     * as no photo chosen and show a toast instead of acting.
     */
    public static Bitmap photoBitmap;
    /**
     * Decoded downloaded frame. It is set from output<N>.png either when the activity opens with a
     * position of 8 or more, or after DownloadThemeTask finishes. BitmapFactory.decodeFile returns
     * null for a missing or unreadable file, and a null bitmap clears the overlay.
     */
    Bitmap overlayBitmap;
    /**
     * Live transform of photoView. A gesture copies it into savedMatrix when it starts and
     * rebuilds it from that snapshot on every move. A move therefore applies the total change
     * since the gesture began, rather than adding to the result of the previous move.
     */
    Matrix imageMatrix;
    /**
     * Used only by getPathFromUri, whose finally block closes it before the method returns.
     */
    Cursor queryCursor;
    /**
     * Path of the last JPEG written by saveBitmap. The share intent reads it, and every
     * SaveActivity launch here passes it under the extra "ss". It stays null until the first save,
     * and it keeps its previous value when a later save fails before the new name is built.
     */
    String savedImagePath;

    /**
     * Receives every text and sticker view the user adds. captureView turns the whole container
     * into the image that save and share write out.
     */
    FrameLayout editorLayout;
    ImageView shareButton;
    ImageView saveButton;
    ImageView galleryButton;
    Context appContext;
    /**
     * Gesture state read by the touch listener: 0 means no gesture, 1 a one-finger drag and 2 a
     * two-finger zoom. Lifting a finger sets it back to 0.
     */
    int touchMode = 0;
    /**
     * Spacing between the two fingers in pixels at the moment the second finger touched; it is not
     * a scale factor. A move divides the current spacing by it, so 200 px at the start and 300 px
     * now zooms by 1.5.
     */
    float startScale = 1.0f;
    /**
     * Snapshot of imageMatrix, taken at the first touch and again when a second finger touches far
     * enough apart. Moves restore it before applying their change.
     */
    Matrix savedMatrix;
    /**
     * Where the first finger touched; drag offsets are measured from here.
     */
    PointF startPoint;
    /**
     * Midpoint between the two fingers when the zoom started. Zooming scales about this fixed
     * point even while the fingers move.
     */
    PointF midPoint;
    Bundle extras;
    /**
     * Frame index from the launching intent's "pos" extra. Values 0 to 7 pick a bundled overlay
     * through showFrame, and any larger value loads output<pos>.png from the download folder.
     */
    int framePosition;
    /**
     * Visibility flags for the frame popup, filter list, opacity bar and sticker list. The toolbar
     * handlers check them to hide whichever other panel is open before they show or toggle their
     * own. onBackPressed uses the same flags to close panels.
     */
    boolean popupVisible = false;
    boolean filterListVisible = false;
    boolean framesMode = false;
    /**
     * Every StickerView added from the sticker dialog, kept so that save and share can hide their
     * control handles before the capture. onCreate replaces it with an empty list, so a new
     * activity instance starts without entries.
     */
    static List<StickerView> stickerViews;
    /**
     * Tracks whether facebookInterstitial has finished loading. onAdLoaded sets it, onError clears
     * it, and showing the ad clears it before a new instance starts loading.
     */
    boolean adLoaded = false;
    boolean opacityVisible = false;
    boolean stickerListVisible = false;
    boolean stickerEditing = false;
    AdView facebookBanner;
    /**
     * AdMob banner from the layout. The Facebook banner's error callback also loads this banner.
     */
    com.google.android.gms.ads.AdView adMobBanner;
    /**
     * Bitmap decoded from the camera output file in onActivityResult and then copied into
     * photoBitmap.
     */
    static Bitmap cameraBitmap;

    ImageView loadFramesButton, loadEffectsButton, textButton, stickerButton, opacityButton;
    ImageView seekCloseButton;
    SeekBar opacitySeekBar;
    static TextView editTextView;
    SharedPreferences sharedPrefs;
    /**
     * Download number chosen by the last downloadable frame thumbnail, 8 to 17 in the handlers
     * shown. DownloadThemeTask reads it to build the download URL and the output file name, and
     * onDownloadFinished reads it again to decode the result. It has to be set before the task is
     * executed and left alone while the task runs.
     */
    int currentOutputIndex = 0;
    /**
     * Gallery result decoded in onActivityResult and copied into photoBitmap. It keeps its old
     * value when a decode fails.
     */
    static Bitmap pickedBitmap;
    /**
     * Second reference to the latest decode from the MediaStore branch of the gallery result.
     */
    static Bitmap lastPickedBitmap;
    SharedPreferences prefs;
    /**
     * Primary AdMob interstitial. It is reloaded after it closes. When it fails to load, the
     * backup unit is started instead of retrying this one.
     */
    private InterstitialAd adMobInterstitial;
    /**
     * Backup AdMob interstitial. It gets its ad unit only when the primary fails to load. From
     * then on its own listener reloads it after a close or a failed load.
     */
    private InterstitialAd adMobBackupInterstitial;
    public static boolean libLoaded;
    static {
        // Runs once when the class is initialized, before onCreate, and loads the native library
        // named here. If the library cannot be found, class initialization fails with
        // UnsatisfiedLinkError and the activity cannot start.
        System.loadLibrary("NativeImageProcessor");
        libLoaded = false;
    }
    /**
     * Facebook interstitial. showInterstitialAd and saveAndShowAd replace it with a freshly
     * loading instance after showing it. Each instance gets this activity as its listener, so
     * adLoaded follows the current instance.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    /**
     * Folder under the external storage root, named after the package, where downloaded frames are
     * stored as output<N>.png. The frame handlers, DownloadThemeTask and downloadFrame all build
     * their paths from it.
     */
    String externalDirSuffix;
    /**
     * Preferences file from which onBackPressed reads the "isRated" flag.
     */
    SharedPreferences myPrefs;
    /**
     * Connectivity, checked once in onCreate through isNetworkConnected. The frame handlers and
     * DownloadThemeTask read this cached value, so a connection gained or lost later in the
     * session is not seen until the activity is created again. The Boolean is unboxed where it is
     * tested.
     */
    public static Boolean internetAvailable;
    /**
     * Frame thumbnail popup, looked up when the frames button is pressed. Like filterRecycler,
     * other code touches it only while popupVisible is true.
     */
    ScrollView popupScroll;
    /**
     * Photo source dialog built by the gallery button. The permission handlers dismiss it after a
     * grant, and the native ad loaders put their view into its placeholder.
     */
    Dialog imageDialog;
    /**
     * Text field of the text dialog. Each newly built dialog replaces it with its own field, and
     * font and color choices are previewed on it.
     */
    EditText textEditor;
    /**
     * Set by downloadFrame to the expected output file before any writing starts.
     * onDownloadFinished checks whether this file exists to choose between showing the frame and
     * showing the connect-to-internet toast.
     */
    File downloadedFile;
    /**
     * Absolute path of the camera output file. createImageFile writes it, and onActivityResult
     * reads it back for request code 0.
     */
    String cameraImagePath;
    /**
     * File handles for downloaded frames 8 to 17, recreated on each press of the frames button.
     * Whether a file exists decides if the matching thumbnail image is switched at once, and if a
     * tap decodes the file or starts a download.
     */
    File outputFile8, outputFile9, outputFile10, outputFile11, outputFile12,
            outputFile13, outputFile14, outputFile15, outputFile16, outputFile17;
    /**
     * Thumbnails 1 to 8 map to the bundled overlays also used by showFrame. Thumbnails 9 to 18 map
     * to downloaded frames 8 to 17, one less than the thumbnail number.
     */
    ImageView frameThumb1, frameThumb2, frameThumb3, frameThumb4, frameThumb5,
            frameThumb6, frameThumb7, frameThumb8, frameThumb9, frameThumb10,
            frameThumb11, frameThumb12, frameThumb13, frameThumb14, frameThumb15,
            frameThumb16, frameThumb17, frameThumb18;
    /**
     * Sixteen preview images, matched to filters by position in loadFilterEffects. The first
     * filter from FilterPack gets the first entry, the second filter the second entry, and so on.
     * The pack must not hold more filters than this array has entries, or the loop indexes past
     * its end.
     */
    int[] filterThumbResIds = { R.drawable.aa, R.drawable.bb, R.drawable.cc,
            R.drawable.dd, R.drawable.ee, R.drawable.ff, R.drawable.gg,
            R.drawable.hh, R.drawable.ii, R.drawable.jj, R.drawable.kk,
            R.drawable.ll, R.drawable.mm, R.drawable.nn, R.drawable.oo,
            R.drawable.pp };

    /**
     * Creates a Facebook interstitial for the placement id, registers this activity as its
     * listener and starts loading. The outcome arrives later in onAdLoaded or onError, which set
     * adLoaded.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplicationContext(),
                "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    /**
     * Builds the whole editor in this order: window setup and layout, ad loading, view lookups,
     * one listener per toolbar button, and finally the frame, photo and touch listener taken from
     * the launching intent. The intent must carry extras, because the isediting flag and pos are
     * read from getExtras() without a null check. HomeActivity.editBitmap is read as the starting
     * photo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title bar and the
        // fullscreen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Inflation failures are swallowed here. If the layout does not inflate, the
            // findViewById calls below return null and the first listener registration throws.
            setContentView(R.layout.lovelkt);
        } catch (Exception e) {
        }
        externalDirSuffix = "/Android/data/" + getApplicationContext().getPackageName()
                + "/Download";
        // Reads the editing flag from the intent extras; when it is true, photoView is hidden
        // later in onCreate.
        editingMode = getIntent().getExtras().getBoolean("isediting");
        clickImageSetting = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean("clickimage", false);
        myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
        // Creates a picFolder directory under the public Pictures directory. mkdirs returns false
        // when the directory already exists, and that result is ignored.
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES)
                + "/picFolder/";
        File dir = new File(path);
        dir.mkdirs();
        photoBitmap = HomeActivity.editBitmap;
        // Ten text slots, copied from textItem0 to textItem9, which are null at this point. The
        // slots are filled one at a time by the text dialog's add button.
        textItems = new TextSticker[10];
        textItems[0] = textItem0;
        textItems[1] = textItem1;
        textItems[2] = textItem2;
        textItems[3] = textItem3;
        textItems[4] = textItem4;
        textItems[5] = textItem5;
        textItems[6] = textItem6;
        textItems[7] = textItem7;
        textItems[8] = textItem8;
        textItems[9] = textItem9;
        // Loading facebook Interstitial
        try {
            // A failure to create or load the Facebook interstitial is ignored. adLoaded then
            // stays false, and the interstitial chain skips that unit.
            loadFacebookInterstitial();
        } catch (Exception e1) {
        }
        // Prepare Interstitial and Backup Interstitial
        try {
            // Both AdMob interstitials are created now, but only the primary gets an ad unit and a
            // load request. The backup is configured inside the primary's failure callback.
            adMobInterstitial = new InterstitialAd(this);
            adMobBackupInterstitial = new InterstitialAd(this);
            adMobInterstitial.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(interstitialRequest);
        } catch (Exception e1) {
        }
        // The listener is attached after loadAd was called. Load results arrive later through
        // callbacks on this thread, after onCreate returns, so this listener still receives the
        // first result.
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    // An InterstitialAd accepts its ad unit only once. If the primary fails a
                    // second time, this call throws IllegalStateException and the catch absorbs
                    // it. The load request in this block is then skipped, and the listener below
                    // is attached again.
                    adMobBackupInterstitial.setAdUnitId("ADMOB_BACKUP_INTERSTITIAL_AD_UNIT_ID");
                    AdRequest interstitialRequest = new AdRequest.Builder().build();
                    adMobBackupInterstitial.loadAd(interstitialRequest);
                } catch (Exception e) {
                }
                adMobBackupInterstitial.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                    }

                    // When the backup ad closes, the next one is loaded. If saveAndShowAd was
                    // waiting on this ad, SaveActivity then opens with the saved image path.
                    // Clearing pendingSave afterwards keeps later closes from opening it again.
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdRequest interstitialRequest = new AdRequest.Builder().build();
                        adMobBackupInterstitial.loadAd(interstitialRequest);
                        if (pendingSave) {
                            Intent result = new Intent(MainActivity.this, SaveActivity.class);
                            result.putExtra("ss", savedImagePath);
                            startActivity(result);
                            pendingSave = false;
                        }
                    }

                    // A failed backup load requests another ad straight away, with no delay and no
                    // retry limit.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AdRequest interstitialRequest = new AdRequest.Builder().build();
                        adMobBackupInterstitial.loadAd(interstitialRequest);
                    }
                });
            }

            @Override
            public void onAdLoaded() {
            }

            // Handles a close the same way as the backup: reload for next time, then finish a
            // pending save by opening SaveActivity with savedImagePath.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                adMobInterstitial.loadAd(interstitialRequest);
                if (pendingSave) {
                    Intent result = new Intent(MainActivity.this, SaveActivity.class);
                    result.putExtra("ss", savedImagePath);
                    startActivity(result);
                    pendingSave = false;
                }
            }
        });
        // Preparing sticker view list
        stickerViews = new ArrayList<StickerView>();
        // Loading banner
        try {
            // Loads the layout's AdMob banner. If this throws, the catch below logs the exception.
            adMobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            AdRequest bannerRequest = new AdRequest.Builder().build();
            adMobBanner.loadAd(bannerRequest);
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                facebookBanner = new AdView(this, "FACEBOOK_BANNER_PLACEMENT_ID",
                        AdSize.BANNER_HEIGHT_50);
                RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.botmainlay);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mainLayout.addView(facebookBanner, params);
                // Set the adListener
                facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
                    // When the Facebook banner fails, the AdMob banner from the layout is loaded
                    // in its place.
                    @Override
                    public void onError(Ad ad, AdError error) {
                        try {
                            // Falls back to the AdMob banner
                            adMobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
                            AdRequest bannerRequest = new AdRequest.Builder().build();
                            adMobBanner.loadAd(bannerRequest);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                facebookBanner.loadAd();
            }
        }
        appContext = getApplicationContext();
        sharedPrefs = appContext.getSharedPreferences("onexmobile", 0);
        editorLayout = (FrameLayout) findViewById(R.id.rl);
        shareButton = (ImageView) findViewById(R.id.sharebtn);
        saveButton = (ImageView) findViewById(R.id.savebtn);
        loadFramesButton = (ImageView) findViewById(R.id.loadframes);
        galleryButton = (ImageView) findViewById(R.id.gallerybtn);
        loadEffectsButton = (ImageView) findViewById(R.id.loadeffects);
        textButton = (ImageView) findViewById(R.id.textbtn);
        opacityButton = (ImageView) findViewById(R.id.opacitybtn);
        stickerButton = (ImageView) findViewById(R.id.stickerbtn);
        photoView = (ImageView) findViewById(R.id.one1);
        seekCloseButton = (ImageView) findViewById(R.id.seek_close);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeek);
        editTextView = (TextView) findViewById(R.id.editt);
        sharedPrefs.getInt("pos", 0);
        // Cached once for the whole session; see internetAvailable.
        internetAvailable = isNetworkConnected();
        // Shows the opacity bar and its close button and hides the other panels. It needs a photo,
        // because the seek bar handler reads photoBitmap's size when the finger lifts.
        opacityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Please Select Photo",
                                Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            opacitySeekBar.setVisibility(View.VISIBLE);
                            seekCloseButton.setVisibility(View.VISIBLE);
                            opacityVisible = true;
                            if (filterListVisible) {
                                filterRecycler.setVisibility(View.GONE);
                                filterListVisible = false;
                            }
                            if (popupVisible) {
                                popupScroll.setVisibility(View.GONE);
                                popupVisible = false;
                            }
                            if (stickerListVisible) {
                                stickerRecycler.setVisibility(View.GONE);
                                stickerListVisible = false;
                            }
                            if (stickerEditing) {
                                stickerEditing = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // Closing the opacity bar keeps the chosen alpha on photoView. It then calls
        // refreshEditor, which shows an interstitial.
        seekCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    opacitySeekBar.setVisibility(View.GONE);
                    seekCloseButton.setVisibility(View.GONE);
                    opacityVisible = false;
                    refreshEditor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens a fresh sticker dialog on every press. stickerRecycler is pointed at the new
        // dialog's list, so other handlers that hide stickerRecycler act on the latest dialog's
        // list.
        stickerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (photoBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image",
                            Toast.LENGTH_LONG).show();
                } else {
                    stickerDialog = new Dialog(MainActivity.this);
                    stickerDialog.setContentView(R.layout.select_sticker_activity);
                    stickerRecycler =
                            (RecyclerView) stickerDialog
                                    .findViewById(R.id.stickers_recycler_view);
                    try {
                        if (stickerEditing) {
                            textItems[selectedTextIndex].setControlItemsHidden(true);
                            stickerEditing = false;
                        } else {
                            stickerRecycler.setVisibility(View.VISIBLE);
                            stickerListVisible = true;
                        }
                        if (filterListVisible) {
                            filterRecycler.setVisibility(View.GONE);
                            filterListVisible = false;
                        }
                        if (popupVisible) {
                            popupScroll.setVisibility(View.GONE);
                            popupVisible = false;
                        }
                        if (opacityVisible) {
                            opacitySeekBar.setVisibility(View.GONE);
                            seekCloseButton.setVisibility(View.GONE);
                            opacityVisible = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Lays the stickers out three per row. The resource array is boxed into a
                        // list because StickerAdapter takes a List<Integer>. If anything in this
                        // block fails, the dialog is not shown, because show is its last call.
                        final GridLayoutManager layoutManager =
                                new GridLayoutManager(MainActivity.this, 3);
                        stickerRecycler.setLayoutManager(layoutManager);
                        List<Integer> stickerIds =
                                new ArrayList<Integer>(stickerResIds.length);
                        for (int id : stickerResIds) {
                            stickerIds.add(id);
                        }
                        stickerRecycler.setAdapter(new StickerAdapter(
                                stickerIds, MainActivity.this));
                        stickerDialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Opacity changes only when the finger lifts, not while dragging, because
        // onStopTrackingTouch is the only callback that acts.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                opacityValue = seekBar.getProgress();
                Bitmap bitmapOrg = Bitmap.createBitmap(photoBitmap.getWidth(),
                        photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapOrg);
                Paint paint = new Paint();
                paint.setAlpha(opacityValue);
                canvas.drawBitmap(photoBitmap, 0, 0, paint);
                // ImageView.setAlpha(int) sets the image alpha on a 0 to 255 scale, and the seek
                // bar progress is used directly as that value. A progress of 128 draws the photo
                // at about half opacity.
                photoView.setAlpha(opacityValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Closes open panels, then builds and shows a new text dialog on every press. The dialog's
        // listeners write into activity fields such as textContent, typeface, textColor and the
        // slot counters, so values chosen in one dialog carry over to the next.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image",
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (opacityVisible) {
                            opacitySeekBar.setVisibility(View.GONE);
                            seekCloseButton.setVisibility(View.GONE);
                            opacityVisible = false;
                        }
                        if (filterListVisible) {
                            filterRecycler.setVisibility(View.GONE);
                            filterListVisible = false;
                        }
                        if (popupVisible) {
                            popupScroll.setVisibility(View.GONE);
                            popupVisible = false;
                        }
                        if (stickerListVisible) {
                            stickerRecycler.setVisibility(View.GONE);
                            stickerListVisible = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    textDialog = new Dialog(MainActivity.this);
                    textDialog
                            .requestWindowFeature(Window.FEATURE_NO_TITLE);
                    textDialog.setContentView(R.layout.text_dialog);
                    // Touches outside do not close the dialog. It ends through the add or cancel
                    // buttons, which also clear the text field.
                    textDialog.setCanceledOnTouchOutside(false);
                    textDialog.setTitle("Custom Dialog");
                    RelativeLayout mlay =
                            (RelativeLayout) textDialog.findViewById(R.id.fontsvlay);
                    Button colorBtn =
                            (Button) textDialog.findViewById(R.id.color_btn);
                    fontButton1 = (Button) textDialog.findViewById(R.id.f1);
                    fontButton2 = (Button) textDialog.findViewById(R.id.f2);
                    fontButton3 = (Button) textDialog.findViewById(R.id.f3);
                    fontButton4 = (Button) textDialog.findViewById(R.id.f4);
                    fontButton5 = (Button) textDialog.findViewById(R.id.f5);
                    fontButton6 = (Button) textDialog.findViewById(R.id.f6);
                    fontButton7 = (Button) textDialog.findViewById(R.id.f7);
                    fontButton8 = (Button) textDialog.findViewById(R.id.f8);
                    fontButton9 = (Button) textDialog.findViewById(R.id.f9);
                    fontButton10 = (Button) textDialog.findViewById(R.id.f10);
                    fontButton11 = (Button) textDialog.findViewById(R.id.f11);
                    fontButton12 = (Button) textDialog.findViewById(R.id.f12);
                    fontButton13 = (Button) textDialog.findViewById(R.id.f13);
                    fontButton14 = (Button) textDialog.findViewById(R.id.f14);
                    fontButton15 = (Button) textDialog.findViewById(R.id.f15);
                    fontButton16 = (Button) textDialog.findViewById(R.id.f16);
                    fontButton17 = (Button) textDialog.findViewById(R.id.f17);
                    Button addItem = (Button) textDialog.findViewById(R.id.save);
                    Button cancelItem =
                            (Button) textDialog.findViewById(R.id.cancel);
                    textEditor = (EditText) textDialog.findViewById(R.id.editText);
                    textDialog.show();

                    // Tapping a placed text item makes its slot the selected one and shows that
                    // item's controls. There is one listener per slot because each writes a fixed
                    // index; the add handler picks the listener that matches the slot it fills.
                    final View.OnClickListener itemClick0 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 0;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick1 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 1;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick2 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 2;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick3 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 3;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick4 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 4;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick5 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 5;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick6 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 6;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick7 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 7;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick8 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 8;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    final View.OnClickListener itemClick9 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedTextIndex = 9;
                            TextSticker currentFocus = textItems[selectedTextIndex];
                            currentFocus.setControlItemsHidden(false);
                        }
                    };
                    // Tapping the text field sets selectedTextIndex back to textCount, the slot of
                    // the newest text. The add handler moves both counters up together, so without
                    // this reset the next add after tapping an earlier item would land right after
                    // that item. For example, with textCount 4, tapping item 1 sets the selection
                    // to 1; tapping this field restores 4, so the next add fills slot 5.
                    textEditor.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textCount != selectedTextIndex) {
                                selectedTextIndex = textCount;
                            }
                        }
                    });
                    textEditor.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // textContent stays null only until the first edit in any text dialog.
                            // After that, an emptied field gives an empty string. An empty string
                            // passes the null checks of the color and font buttons, but
                            // TextUtils.isEmpty in the add handler rejects it.
                            textContent = textEditor.getText().toString().trim();
                        }
                    });
                    // The color picker opens once some text has been typed. The chosen color is
                    // previewed on the field and kept in textColor for the next add.
                    colorBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (textContent != null) {
                                    showColorPicker();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Enter Text", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Each font button loads its font file from assets into the shared typeface
                    // field and previews it on the text field. The last font picked stays in
                    // typeface for every later add, also across dialogs, until another font button
                    // is pressed.
                    fontButton1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface.createFromAsset(getAssets(),
                                                "fonts/Better get ready.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface.createFromAsset(getAssets(),
                                                "fonts/Boulevard Saint Denis Light.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface.createFromAsset(getAssets(),
                                                "fonts/collegiateHeavyOutline Medium.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface.createFromAsset(getAssets(),
                                                "fonts/CookieMonster.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface.createFromAsset(getAssets(),
                                                "fonts/Diamond Dust - PERSONAL USE ONLY.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface.createFromAsset(getAssets(),
                                                "fonts/DK Crayon Crumble.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton7.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(), "fonts/Forever Brush Script Demo.otf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton8.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(), "fonts/GreatVibes-Regular.otf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton9.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(), "fonts/KBZipaDeeDooDah.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton10.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(), "fonts/organique DEMO.TTF");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton11.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(), "fonts/ostrich-rounded.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton12.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(), "fonts/Pacifico.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton13.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(),
                                                        "fonts/Painter_PERSONAL_USE_ONLY.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton14.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface = Typeface
                                        .createFromAsset(getAssets(),
                                                "fonts/RecordaScript_Personal_Use_Only.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton15.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(
                                                        getAssets(),
                                                        "fonts/RemachineScript_PERSONAL_USE_ONLY.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton16.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(),
                                                        "fonts/Vtks Revolt.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    fontButton17.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textContent != null) {
                                typeface =
                                        Typeface
                                                .createFromAsset(getAssets(),
                                                        "fonts/Sweet Sensations Personal Use.ttf");
                                textEditor.setTypeface(typeface);
                            } else {
                                Toast.makeText(getApplicationContext(), "oops",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    textDialog.show();
                    // Adds the typed text as a new TextSticker in the next free slot. The first
                    // add uses the current slot without moving the counters and sets textAdded;
                    // later adds move textCount and selectedTextIndex up by one. Tracing it: the
                    // first add fills slot 0, the tenth fills slot 9 with textCount at 9, and an
                    // eleventh sees 9 + 1 >= 10 and is refused.
                    addItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(textContent)) {
                                Toast.makeText(getApplicationContext(),
                                        "Please enter Text", Toast.LENGTH_LONG).show();
                            } else if (textAdded && textCount + 1 >= textItems.length) {
                                // All ten slots are used; the dialog stays open.
                                Toast.makeText(getApplicationContext(),
                                        "Only 10 texts can be added", Toast.LENGTH_LONG).show();
                            } else {
                                // Because the first add skips the increment, textCount ends up
                                // equal to the slot index of the newest text. The text field's
                                // click handler relies on this.
                                if (textAdded) {
                                    textCount = textCount + 1;
                                    selectedTextIndex = selectedTextIndex + 1;
                                } else {
                                    textAdded = true;
                                }
                                // A new view is created for each add, given the current text,
                                // color and typeface, and placed in editorLayout, so it becomes
                                // part of the saved capture.
                                textItems[selectedTextIndex] =
                                        new TextSticker(MainActivity.this);
                                textItems[selectedTextIndex]
                                        .setText(textContent);
                                // Zero means no color has been picked yet, and it falls back to
                                // black. A picked color cannot be zero, because applyColor
                                // rebuilds it with Color.rgb, which sets full alpha; even picked
                                // black is 0xFF000000.
                                if (textColor == 0) {
                                    textColor = Color.BLACK;
                                }
                                textItems[selectedTextIndex]
                                        .setTextColor(textColor);
                                textItems[selectedTextIndex]
                                        .setTypeface(typeface);
                                editorLayout
                                        .addView(textItems[selectedTextIndex]);
                                // Connects the new view to the listener that selects its own slot.
                                // The guard above lets only slots 0 to 9 through, and each has a
                                // branch here.
                                if (selectedTextIndex == 0) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick0);
                                } else if (selectedTextIndex == 1) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick1);
                                } else if (selectedTextIndex == 2) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick2);
                                } else if (selectedTextIndex == 3) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick3);
                                } else if (selectedTextIndex == 4) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick4);
                                } else if (selectedTextIndex == 5) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick5);
                                } else if (selectedTextIndex == 6) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick6);
                                } else if (selectedTextIndex == 7) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick7);
                                } else if (selectedTextIndex == 8) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick8);
                                } else if (selectedTextIndex == 9) {
                                    textItems[selectedTextIndex]
                                            .setOnClickListener(itemClick9);
                                }
                                // Clears the field for the next dialog and calls refreshEditor,
                                // which shows an interstitial, before closing the dialog.
                                textEditor.getText().clear();
                                textEditor.setText("");
                                refreshEditor();
                                textDialog.dismiss();
                            }
                        }
                    });
                    // Cancelling discards the typed text without adding a view. It still calls
                    // refreshEditor, so an interstitial is still shown.
                    cancelItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            textEditor.getText().clear();
                            textEditor.setText("");
                            refreshEditor();
                            textDialog.dismiss();
                        }
                    });
                }
            }
        });
        // Makes photoView visible again, since editing mode may have hidden it, and opens the
        // photo source dialog. In that dialog the gallery asks for storage permission first and
        // the camera asks for camera permission first.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoView.setVisibility(View.VISIBLE);
                imageDialog = new Dialog(MainActivity.this);
                imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                imageDialog.setContentView(R.layout.custom_dialog);
                imageDialog.setCanceledOnTouchOutside(false);
                ImageView galleryIcon =
                        (ImageView) imageDialog
                                .findViewById(R.id.btn_gallery);
                ImageView cameraIcon =
                        (ImageView) imageDialog
                                .findViewById(R.id.btn_camera);
                Button closeDialogBtn =
                        (Button) imageDialog.findViewById(R.id.close);
                // The native install ad is requested into the dialog's placeholder only when
                // AppHelper allows ads. The dialog is shown right away, and the ad appears
                // whenever it arrives.
                boolean showAds = AppHelper.shouldLoadAds(getApplicationContext());
                if (showAds) {
                    try {
                        loadInstallAdDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                imageDialog.show();
                // Without storage permission, the request goes out under the gallery request code
                // and the dialog stays open; onRequestPermissionsResult then opens the picker and
                // closes the dialog. With permission, the picker starts under request code 1,
                // which onActivityResult treats as a gallery result.
                galleryIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // let's get a bitmap from the gallery
                        int permissionCheck = ContextCompat.checkSelfPermission(
                                MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    MainActivity.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    PERMISSIONS_REQUEST_GALLERY);
                        } else {
                            Intent i = new Intent();
                            i.setType("image/*");
                            i.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(
                                    Intent.createChooser(i,
                                            "Complete action using"),
                                    1);
                            imageDialog.dismiss();
                        }
                    }
                });
                // Without camera permission, the camera request code is used and the permission
                // handler repeats this step. With permission, dispatchCameraIntent starts the
                // capture under request code 0. An IOException while creating the file is ignored,
                // and the dialog closes without a capture.
                cameraIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(
                                MainActivity.this,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    MainActivity.this,
                                    new String[] { Manifest.permission.CAMERA },
                                    PERMISSIONS_REQUEST_CAMERA);
                        } else {
                            // click Image
                            try {
                                dispatchCameraIntent();
                            } catch (IOException e) {
                            }
                            imageDialog.dismiss();
                        }
                    }
                });
                closeDialogBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                    }
                });
            }
        });
        prefs = this.getPreferences(MODE_PRIVATE);
        // Needs a photo. Without one a toast appears, but the interstitial at the end of this
        // handler still runs. With a photo it closes panels and hides text and sticker controls so
        // they stay out of the image, then captures and saves editorLayout and shares the saved
        // JPEG.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image",
                            Toast.LENGTH_LONG).show();
                } else {
                    try {
                        if (opacityVisible) {
                            opacitySeekBar.setVisibility(View.GONE);
                            seekCloseButton.setVisibility(View.GONE);
                            opacityVisible = false;
                        }
                        if (filterListVisible) {
                            filterRecycler.setVisibility(View.GONE);
                            filterListVisible = false;
                        }
                        if (popupVisible) {
                            popupScroll.setVisibility(View.GONE);
                            popupVisible = false;
                        }
                        if (stickerListVisible) {
                            stickerRecycler.setVisibility(View.GONE);
                            stickerListVisible = false;
                        }
                        if (stickerEditing) {
                            stickerEditing = false;
                        }
                        for (int i = 0; i < textItems.length; i++) {
                            textItems[i].setControlItemsHidden(true);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        for (StickerView stickerView : stickerViews) {
                            stickerView.setControlItemsHidden(true);
                        }
                    } catch (Exception e) {
                        // Sharing is skipped, the ad is still shown
                        showInterstitialAd();
                        return;
                    }
                    try {
                        // The capture comes after the controls are hidden, so the handles are left
                        // out of the image. saveBitmap then updates savedImagePath, which the
                        // share intent reads next.
                        shareBitmap = captureView(editorLayout);
                        saveBitmap(shareBitmap);
                    } catch (Exception e) {
                    }
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // The subject and text extras carry the app name and a store link built
                        // from the package name.
                        share.putExtra(Intent.EXTRA_SUBJECT, "WaterfallPhotoFrames");
                        share.putExtra(
                                Intent.EXTRA_TEXT,
                                "Find your WaterfallPhotos using WaterfallPhotoFrames App.\n Download from Play Store : https://play.google.com/store/apps/details?id="
                                        + getPackageName());
                        // If no save has succeeded yet, savedImagePath is null and the File
                        // constructor throws NullPointerException. The catch then shows the
                        // exception toast instead of a chooser.
                        File imageFileToShare = new File(savedImagePath);
                        Uri uri = FileProvider.getUriForFile(
                                MainActivity.this, getApplication().getPackageName()
                                        + ".provider", imageFileToShare);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(share, "Share Image via"));
                    } catch (Exception e) {
                        try {
                            Toast.makeText(getApplicationContext(),
                                    "Exception occured", Toast.LENGTH_SHORT).show();
                        } catch (Exception e2) {
                        }
                    }
                }
                showInterstitialAd();
            }
        });
        // Toggles the filter list and closes the other panels. It then gives the list a vertical
        // LinearLayoutManager scrolled to the top and fills it through loadFilterEffects, also
        // when the press hides the list. Any exception along the way shows the no-effects toast.
        loadEffectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image",
                            Toast.LENGTH_LONG).show();
                } else {
                    filterRecycler = (RecyclerView) findViewById(R.id.recycler_view);
                    try {
                        if (filterListVisible) {
                            filterRecycler.setVisibility(View.GONE);
                            filterListVisible = false;
                        } else {
                            filterRecycler.setVisibility(View.VISIBLE);
                            filterListVisible = true;
                        }
                        if (popupVisible) {
                            popupScroll.setVisibility(View.GONE);
                            popupVisible = false;
                        }
                        if (opacityVisible) {
                            opacitySeekBar.setVisibility(View.GONE);
                            seekCloseButton.setVisibility(View.GONE);
                            opacityVisible = false;
                        }
                        if (stickerListVisible) {
                            stickerRecycler.setVisibility(View.GONE);
                            stickerListVisible = false;
                        }
                        if (stickerEditing) {
                            stickerEditing = false;
                        }
                        LinearLayoutManager layoutManager =
                                new LinearLayoutManager(MainActivity.this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        layoutManager.scrollToPosition(0);
                        filterRecycler.setLayoutManager(layoutManager);
                        filterRecycler.setHasFixedSize(true);
                        loadFilterEffects();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Sorry,no effects found",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        // Checks storage permission before anything else. Without it, the save request code is
        // used and onRequestPermissionsResult performs the save after a grant. With permission and
        // a photo, it closes panels, hides text and sticker controls, captures and saves
        // editorLayout, and hands off to saveAndShowAd to open SaveActivity around an
        // interstitial.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck =
                        ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            PERMISSIONS_REQUEST_SAVE);
                } else {
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(), "Please Select Image",
                                Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            if (opacityVisible) {
                                opacitySeekBar.setVisibility(View.GONE);
                                seekCloseButton.setVisibility(View.GONE);
                                opacityVisible = false;
                            }
                            if (filterListVisible) {
                                filterRecycler.setVisibility(View.GONE);
                                filterListVisible = false;
                            }
                            if (popupVisible) {
                                popupScroll.setVisibility(View.GONE);
                                popupVisible = false;
                            }
                            if (stickerListVisible) {
                                stickerRecycler.setVisibility(View.GONE);
                                stickerListVisible = false;
                            }
                            if (stickerEditing) {
                                stickerEditing = false;
                            }
                            for (int i = 0; i < textItems.length; i++) {
                                textItems[i].setControlItemsHidden(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (StickerView stickerView : stickerViews) {
                            stickerView.setControlItemsHidden(true);
                        }
                        try {
                            shareBitmap = captureView(editorLayout);
                            saveBitmap(shareBitmap);
                        } catch (Exception e) {
                        }
                        saveAndShowAd();
                    }
                }
            }
        });
        // Needs a photo. It recreates the handles for downloaded frames 8 to 17, toggles the frame
        // popup, closes other panels and rebinds all eighteen thumbnail listeners on every press.
        // The catch around the popup work swallows any failure there.
        loadFramesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoBitmap == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image",
                            Toast.LENGTH_LONG).show();
                } else {
                    outputFile8 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output8.png");
                    outputFile9 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output9.png");
                    outputFile10 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output10.png");
                    outputFile11 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output11.png");
                    outputFile12 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output12.png");
                    outputFile13 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output13.png");
                    outputFile14 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output14.png");
                    outputFile15 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output15.png");
                    outputFile16 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output16.png");
                    outputFile17 =
                            new File(Environment.getExternalStorageDirectory()
                                    + externalDirSuffix + "/output17.png");
                    try {
                        // Looked up here, so popupScroll is set before popupVisible can become
                        // true.
                        popupScroll = (ScrollView) findViewById(R.id.popup);
                        if (popupVisible) {
                            popupScroll.setVisibility(View.GONE);
                            popupVisible = false;
                        } else {
                            popupScroll.setVisibility(View.VISIBLE);
                            popupVisible = true;
                        }
                        if (filterListVisible) {
                            filterRecycler.setVisibility(View.GONE);
                            filterListVisible = false;
                        }
                        if (opacityVisible) {
                            opacitySeekBar.setVisibility(View.GONE);
                            seekCloseButton.setVisibility(View.GONE);
                            opacityVisible = false;
                        }
                        if (stickerListVisible) {
                            stickerRecycler.setVisibility(View.GONE);
                            stickerListVisible = false;
                        }
                        frameThumb1 = (ImageView) findViewById(R.id.image1);
                        frameThumb2 = (ImageView) findViewById(R.id.image2);
                        frameThumb3 = (ImageView) findViewById(R.id.image3);
                        frameThumb4 = (ImageView) findViewById(R.id.image4);
                        frameThumb5 = (ImageView) findViewById(R.id.image5);
                        frameThumb6 = (ImageView) findViewById(R.id.image6);
                        frameThumb7 = (ImageView) findViewById(R.id.image7);
                        frameThumb8 = (ImageView) findViewById(R.id.image8);
                        frameThumb9 = (ImageView) findViewById(R.id.image9);
                        frameThumb10 = (ImageView) findViewById(R.id.image10);
                        frameThumb11 = (ImageView) findViewById(R.id.image11);
                        frameThumb12 = (ImageView) findViewById(R.id.image12);
                        frameThumb13 = (ImageView) findViewById(R.id.image13);
                        frameThumb14 = (ImageView) findViewById(R.id.image14);
                        frameThumb15 = (ImageView) findViewById(R.id.image15);
                        frameThumb16 = (ImageView) findViewById(R.id.image16);
                        frameThumb17 = (ImageView) findViewById(R.id.image17);
                        frameThumb18 = (ImageView) findViewById(R.id.image18);
                        // For downloaded frames already on disk, the matching thumbnail switches
                        // to another image resource. This runs from thumbnail 9 for output8.png up
                        // to thumbnail 18 for output17.png.
                        if (outputFile8.exists())
                        {
                            frameThumb9.setImageResource(R.drawable.i2);
                        }
                        if (outputFile9.exists())
                        {
                            frameThumb10.setImageResource(R.drawable.j2);
                        }
                        if (outputFile10.exists()) {
                            frameThumb11
                                    .setImageResource(R.drawable.k2);
                        }
                        if (outputFile11.exists()) {
                            frameThumb12
                                    .setImageResource(R.drawable.l2);
                        }
                        if (outputFile12.exists()) {
                            frameThumb13
                                    .setImageResource(R.drawable.m2);
                        }
                        if (outputFile13.exists()) {
                            frameThumb14
                                    .setImageResource(R.drawable.n2);
                        }
                        if (outputFile14.exists()) {
                            frameThumb15
                                    .setImageResource(R.drawable.o2);
                        }
                        if (outputFile15.exists()) {
                            frameThumb16
                                    .setImageResource(R.drawable.p2);
                        }
                        if (outputFile16.exists()) {
                            frameThumb17
                                    .setImageResource(R.drawable.q2);
                        }
                        if (outputFile17.exists()) {
                            frameThumb18
                                    .setImageResource(R.drawable.r2);
                        }
                        // Thumbnails 1 to 8 set a bundled overlay directly, close the popup and
                        // call refreshEditor, which shows an interstitial.
                        frameThumb1
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.a);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb2
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.b);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb3
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.c);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb4
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.d);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb5
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.e);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb6
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.f);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb7
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.g);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        frameThumb8
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        foregroundView
                                                .setImageResource(R.drawable.h);
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                        refreshEditor();
                                    }
                                });
                        // Thumbnail 9 selects download 8. currentOutputIndex is set first, because
                        // both the local path below and DownloadThemeTask build their file name
                        // from it. A file already on disk is decoded and shown at once. Otherwise
                        // downloadOutputImage checks connectivity and storage permission before
                        // the task runs, and the thumbnail image is switched.
                        frameThumb9
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 8;
                                            if (outputFile8.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                downloadOutputImage();
                                                try {
                                                    frameThumb9.setImageResource(R.drawable.i2);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The popup closes after either branch. In the download
                                        // branch, the overlay and the refreshEditor call follow
                                        // later from onDownloadFinished.
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        // Thumbnails 10 to 18 repeat the thumbnail 9 steps for downloads 9 to 17.
                        // When the file is missing, they check the cached internetAvailable flag
                        // and then start DownloadThemeTask directly, without the storage
                        // permission check that downloadOutputImage performs.
                        frameThumb10
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Thumbnail 10 sets the index to 9, so the local path
                                            // becomes the download folder plus /output9.png.
                                            currentOutputIndex = 9;
                                            if (outputFile9.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb10
                                                                .setImageResource(R.drawable.j2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb11
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 10;
                                            if (outputFile10.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb11
                                                                .setImageResource(R.drawable.k2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb12
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 11;
                                            if (outputFile11.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb12
                                                                .setImageResource(R.drawable.l2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb13
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 12;
                                            if (outputFile12.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb13
                                                                .setImageResource(R.drawable.m2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb14
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 13;
                                            if (outputFile13.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb14
                                                                .setImageResource(R.drawable.n2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb15
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 14;
                                            if (outputFile14.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb15
                                                                .setImageResource(R.drawable.o2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb16
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 15;
                                            if (outputFile15.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb16
                                                                .setImageResource(R.drawable.p2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb17
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 16;
                                            if (outputFile16.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb17
                                                                .setImageResource(R.drawable.q2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                        frameThumb18
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            currentOutputIndex = 17;
                                            if (outputFile17.exists()) {
                                                foregroundView
                                                        .setImageBitmap(BitmapFactory
                                                                .decodeFile(
                                                                        Environment
                                                                                .getExternalStorageDirectory()
                                                                                + externalDirSuffix
                                                                                + "/output"
                                                                                + currentOutputIndex
                                                                                + ".png"));
                                                refreshEditor();
                                            } else {
                                                if (internetAvailable == false) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Please Connect to Internet",
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    try {
                                                        new DownloadThemeTask()
                                                                .execute();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        frameThumb18
                                                                .setImageResource(R.drawable.r2);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        popupScroll.setVisibility(View.GONE);
                                        popupVisible = false;
                                    }
                                });
                    } catch (Exception e) {
                    }
                }
            }
        });
        foregroundView = (ImageView) findViewById(R.id.fg);
        frameBackground = (ImageView) findViewById(R.id.fgbg);
        // The border background is set once here. The overlay itself comes from pos just below.
        frameBackground.setBackgroundResource(R.drawable.border1);
        extras = getIntent().getExtras();
        // Reads the starting photo again, so onCreate uses HomeActivity.editBitmap as it stands at
        // this point.
        photoBitmap = HomeActivity.editBitmap;
        // pos and isFrames are read from the same extras as isediting. A missing pos gives 0, the
        // first bundled overlay.
        framePosition = extras.getInt("pos");
        framesMode = extras.getBoolean("isFrames");
        // Positions 0 to 7 go through showFrame. For larger positions the file is decoded
        // directly, and a missing file gives a null bitmap, which leaves the overlay empty.
        if (framePosition < 8) {
            try {
                showFrame(framePosition);
            } catch (Exception e) {
            }
        } else {
            try {
                overlayBitmap =
                        BitmapFactory.decodeFile(Environment
                                .getExternalStorageDirectory()
                                + externalDirSuffix
                                + "/output"
                                + framePosition + ".png");
            } catch (Exception e) {
            }
            foregroundView.setImageBitmap(overlayBitmap);
        }
        // photoView is looked up again and hidden when either editing flag is set. The photo is
        // still assigned, so it shows once the gallery button makes the view visible.
        photoView = (ImageView) findViewById(R.id.one1);
        if (editingMode) {
            photoView.setVisibility(View.INVISIBLE);
        }
        if (editingFlag) {
            photoView.setVisibility(View.INVISIBLE);
        }
        photoView.setImageBitmap(HomeActivity.editBitmap);
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        startPoint = new PointF();
        midPoint = new PointF();
        // Implements drag, pinch zoom and rotation on photoView. Each move rebuilds imageMatrix
        // from savedMatrix, and each event pushes the result into the view.
        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                System.out.println("matrix=" + savedMatrix.toString());
                // Masking with ACTION_MASK removes the pointer index bits. A second finger's down
                // and up events then match ACTION_POINTER_DOWN and ACTION_POINTER_UP, whichever
                // pointer index they carry.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A one-finger touch snapshots the matrix and the touch point and enters
                        // drag mode.
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Zoom mode starts only when the fingers are more than 10 px apart, so the
                        // later ratio never divides by a tiny spacing. Fingers closer than that
                        // leave the mode as drag.
                        startScale = spacing(event);
                        if (startScale > 10f) {
                            savedMatrix.set(imageMatrix);
                            midpoint(midPoint, event);
                            touchMode = 2;
                        }
                        // The four coordinates are stored, but only the array's presence is read
                        // later, as a sign that a second finger has touched. Zoom mode is entered
                        // only in this case, so the check in the move handler holds whenever zoom
                        // mode is active.
                        pointerCoords = new float[2 * 2];
                        pointerCoords[0] = event.getX(0);
                        pointerCoords[1] = event.getX(1);
                        pointerCoords[2] = event.getY(0);
                        pointerCoords[3] = event.getY(1);
                        // Angle between the fingers at the start of the gesture; rotation is
                        // measured from it.
                        startAngle = angleBetween(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture. A finger still down does nothing until
                    // a new touch starts, because moves in mode 0 change nothing.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // Drag restores the snapshot and translates by the total offset from
                            // the start point. A touch that started at (100, 200) and is now at
                            // (130, 180) shifts the photo by (30, -20).
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX()
                                            - startPoint.x,
                                    event.getY() - startPoint.y);
                        } else if (touchMode == 2) {
                            // Zoom restores the snapshot and scales about the starting midpoint by
                            // the current spacing divided by the starting spacing. Moves with the
                            // fingers within 10 px of each other skip the scale step.
                            float newScale = spacing(event);
                            if (newScale > 10f) {
                                imageMatrix.set(savedMatrix);
                                float scale = (newScale / startScale);
                                imageMatrix.postScale(scale, scale, midPoint.x,
                                        midPoint.y);
                            }
                            if (pointerCoords != null) {
                                // Rotation uses the change in finger angle since the gesture
                                // began, in degrees, around the view's centre rather than the
                                // finger midpoint. A start angle of 30 and a current angle of 45
                                // rotate the photo by 15.
                                currentAngle = angleBetween(event);
                                float angleDiff = currentAngle - startAngle;
                                imageMatrix.postRotate(angleDiff,
                                        view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                            }
                        }
                        break;
                }
                // The matrix is pushed on every event. Returning true keeps this listener
                // receiving the rest of the gesture after ACTION_DOWN.
                view.setImageMatrix(imageMatrix);
                return true;
            }

            /**
             * determine the space between the first two fingers
             */
            private float spacing(MotionEvent event) {
                // Needs two pointers; it is called when a second finger touches and on moves in
                // zoom mode. Fingers at (0, 0) and (3, 4) give 5.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            /**
             * calculate the mid point of the first two fingers
             */
            private void midpoint(PointF point, MotionEvent event) {
                // Fingers at (100, 200) and (300, 400) give a midpoint of (200, 300).
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }

            @SuppressLint("FloatMath")
            private float angleBetween(MotionEvent e) {
                // Takes atan2 of the vector from the second finger to the first and converts it to
                // degrees, so the result lies between -180 and 180. Fingers at (0, 0) and (-1, -1)
                // give 45. The move handler subtracts two such values as they are.
                double delta_x = (e.getX(0) - e.getX(1));
                double delta_y = (e.getY(0) - e.getY(1));
                double radians = Math.atan2(delta_y, delta_x);
                return (float) Math.toDegrees(radians);
            }

            // Rotation state of this listener. It persists between gestures and is overwritten
            // each time a second finger touches.
            private float[] pointerCoords;
            private float startAngle;
            private float currentAngle;
        });
    }

    /**
     * Maps positions 0 to 7, in order, to the resources a to h. Any other value puts photoBitmap
     * itself into the overlay view. onCreate calls it only for positions below 8.
     */
    public void showFrame(int pos) {
        if (pos == 0) {
            foregroundView.setImageResource(R.drawable.a);
        } else if (pos == 1) {
            foregroundView.setImageResource(R.drawable.b);
        } else if (pos == 2) {
            foregroundView.setImageResource(R.drawable.c);
        } else if (pos == 3) {
            foregroundView.setImageResource(R.drawable.d);
        } else if (pos == 4) {
            foregroundView.setImageResource(R.drawable.e);
        } else if (pos == 5) {
            foregroundView.setImageResource(R.drawable.f);
        } else if (pos == 6) {
            foregroundView.setImageResource(R.drawable.g);
        } else if (pos == 7) {
            foregroundView.setImageResource(R.drawable.h);
        } else {
            foregroundView.setImageBitmap(photoBitmap);
        }
    }

    /**
     * Starts the download of the selected frame. It stops with a toast when the cached
     * connectivity flag is false, and asks for storage permission under the frame download code
     * when needed. Otherwise it runs DownloadThemeTask, which reads the currentOutputIndex set by
     * the tapped thumbnail. After a later grant, the permission handler starts the task with
     * whatever index is still set.
     */
    public void downloadOutputImage() {
        if (internetAvailable == false) {
            Toast.makeText(getApplicationContext(),
                    "Please Connect to Internet", Toast.LENGTH_LONG).show();
        } else {
            int permissionCheck =
                    ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat
                        .requestPermissions(
                                MainActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                PERMISSIONS_REQUEST_FRAME_DOWNLOAD);
            } else {
                try {
                    new DownloadThemeTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders the view through its drawing cache and returns a bitmap created from that cache, or
     * null when the capture fails. An OutOfMemoryError gets one retry after a garbage collection
     * request. A second failure, or any other exception, leaves the result null. The finally block
     * disables the cache whether or not the bitmap was made.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshotbitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            try {
                view.buildDrawingCache();
                try {
                    screenshotbitmap = Bitmap.createBitmap(view.getDrawingCache());
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                    System.gc();
                    try {
                        screenshotbitmap = Bitmap.createBitmap(view.getDrawingCache());
                    } catch (OutOfMemoryError oom2) {
                        oom2.printStackTrace();
                    }
                }
                try {
                    new BitmapDrawable(screenshotbitmap);
                } catch (Exception e) {
                }
            } finally {
                view.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
        }
        return screenshotbitmap;
    }

    /**
     * Encodes the bitmap as JPEG at quality 40 out of 100 in memory. It then writes the bytes to a
     * WaterfallPhotoFrames folder at the external storage root, under a name made of the
     * millisecond clock value and .jpeg. savedImagePath is updated before the file is written, so
     * a failed write leaves it naming an incomplete or missing file. Every exception, including
     * one from a null bitmap, is swallowed, and the success toast does not appear.
     */
    public void saveBitmap(Bitmap bitmapPicture) {
        try {
            ByteArrayOutputStream byteArrayOutputStream =
                    new ByteArrayOutputStream();
            bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
            final String dirPath =
                    Environment.getExternalStorageDirectory() + "/"
                            + "WaterfallPhotoFrames" + "/";
            File fileDir = new File(dirPath);
            try {
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
            } catch (Exception e) {
            }
            savedImagePath = dirPath + String.valueOf(System.currentTimeMillis()) + ".jpeg";
            File f = new File(savedImagePath);
            // Two saves in the same millisecond get the same name. The existing file is deleted
            // and created again, so the later image replaces it.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(byteArrayOutputStream.toByteArray());
            } finally {
                fo.close();
            }
            Toast.makeText(getApplicationContext(),
                    "Image Saved Successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Request code 0 is the camera capture and 1 is the gallery pick; both replace photoBitmap and
     * call refreshEditor. The closing block runs for every result, including cancelled ones and
     * other codes, and reports based on photoBitmap alone. Cancelling with a photo already chosen
     * therefore still shows the selected toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // cameraImagePath is a plain absolute path, so parsing it gives a Uri whose getPath
            // returns the same path.
            Uri photoUri = Uri.parse(cameraImagePath);
            File file = new File(photoUri.getPath());
            try {
                FileInputStream in = new FileInputStream(file);
                cameraBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                // An unreadable capture returns early. The closing toast is skipped and
                // photoBitmap stays unchanged.
                return;
            }
            // Tells the media scanner about the captured file so that it gets indexed. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[] { photoUri
                            .getPath() }, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // The camera result becomes the new source photo and refreshEditor shows an
            // interstitial. The closing block then puts the photo into photoView.
            photoBitmap = cameraBitmap;
            refreshEditor();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // For one manufacturer name, the Uri is turned into a file path and the decode is
            // downsampled by file size. Other devices decode through MediaStore.
            Uri selectedImage = data.getData();
            if (Build.MANUFACTURER == "Xiaomi") {
                String filePath =
                        getPathFromUri(getApplicationContext(), selectedImage);
                if (filePath != null) {
                    try {
                        File file = new File(filePath);
                        // Sizes are compared in KiB. Files of 4096 KiB or more decode at one
                        // eighth of each side. Files from 1024 to 4095 KiB use a sample size of 3,
                        // which the decoder rounds down to 2. Smaller files decode at full size. A
                        // 5,000,000 byte file is 4882 KiB and takes the first branch, so a 4000 by
                        // 3000 photo decodes at 500 by 375.
                        if (file.length() / 1024 >= 4 * 1024) {
                            BitmapFactory.Options options =
                                    new BitmapFactory.Options();
                            options.inSampleSize = 8;
                            pickedBitmap = BitmapFactory.decodeFile(filePath,
                                    options);
                            ByteArrayOutputStream bos =
                                    new ByteArrayOutputStream();
                            pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                        } else if (file.length() / 1024 >= 2 * 1024
                                && file.length() / 1024 <= 4 * 1024 - 1) {
                            BitmapFactory.Options options =
                                    new BitmapFactory.Options();
                            options.inSampleSize = 3;
                            pickedBitmap = BitmapFactory.decodeFile(filePath,
                                    options);
                            ByteArrayOutputStream bos =
                                    new ByteArrayOutputStream();
                            pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                        } else if (file.length() / 1024 >= 1 * 1024
                                && file.length() / 1024 <= 2 * 1024) {
                            BitmapFactory.Options options =
                                    new BitmapFactory.Options();
                            options.inSampleSize = 3;
                            pickedBitmap = BitmapFactory.decodeFile(filePath,
                                    options);
                        } else {
                            pickedBitmap = BitmapFactory.decodeFile(filePath);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                if (null != selectedImage) {
                    try {
                        // Does a full decode through MediaStore. An OutOfMemoryError is retried
                        // once after a garbage collection request, and a second failure leaves
                        // pickedBitmap as it was.
                        try {
                            pickedBitmap =
                                    MediaStore.Images.Media.getBitmap(
                                            this.getContentResolver(),
                                            selectedImage);
                        } catch (OutOfMemoryError oom) {
                            oom.printStackTrace();
                            System.gc();
                            try {
                                pickedBitmap =
                                        MediaStore.Images.Media.getBitmap(
                                                this.getContentResolver(),
                                                selectedImage);
                            } catch (OutOfMemoryError oom2) {
                                oom2.printStackTrace();
                            }
                        }
                        lastPickedBitmap = pickedBitmap;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // When decoding fails, pickedBitmap keeps its earlier value. photoBitmap then takes
            // that earlier pick, or null if there was none, and the toast below reports
            // accordingly.
            photoBitmap = pickedBitmap;
            refreshEditor();
        }
        try {
            if (photoBitmap == null) {
                Toast.makeText(this, "Please select Image", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // photoView receives the source bitmap unfiltered; a filter chosen before the new
                // photo no longer shows.
                photoView.setImageBitmap(photoBitmap);
                Toast.makeText(this, "pic selected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterClick(Filter filter) {
        // Filters work on a mutable ARGB_8888 copy, so photoBitmap stays unfiltered. A new choice
        // starts from the original instead of stacking on the previous filter.
        photoView.setImageBitmap(filter.processFilter(photoBitmap.copy(
                Bitmap.Config.ARGB_8888, true)));
        // Six named filters also call refreshEditor and show an interstitial. Other filters only
        // update the view.
        switch (filter.getName()) {
            case "Struck":
                refreshEditor();
                break;
            case "Clarendon":
                refreshEditor();
                break;
            case "Mars":
                refreshEditor();
                break;
            case "Amazon":
                refreshEditor();
                break;
            case "Lime":
                refreshEditor();
                break;
            case "Audrey":
                refreshEditor();
                break;
        }
    }

    public void showMainInterstitial() {
        // Shows the primary AdMob interstitial if it has finished loading; otherwise nothing
        // happens.
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }

    public void showBackupInterstitial() {
        // Applies the same loaded check to the backup unit.
        if (adMobBackupInterstitial.isLoaded()) {
            adMobBackupInterstitial.show();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Facebook load failure. The interstitial chain skips this unit while adLoaded is false.
        adLoaded = false;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Facebook load success, which makes this unit eligible in the interstitial chain.
        adLoaded = true;
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Until the "isRated" flag is set, back opens RateMe and does nothing else. Once it is set,
     * back closes any open panels and clears HomeActivity.editBitmap. The superclass method is not
     * called in either branch, so back does not finish the activity from here.
     */
    @Override
    public void onBackPressed() {
        boolean isRated = myPrefs.getBoolean("isRated", false);
        if (!isRated) {
            startActivity(new Intent(MainActivity.this, RateMe.class));
        } else {
            try {
                if (opacityVisible || filterListVisible || popupVisible || stickerListVisible) {
                    if (opacityVisible) {
                        opacitySeekBar.setVisibility(View.GONE);
                        seekCloseButton.setVisibility(View.GONE);
                        opacityVisible = false;
                    }
                    if (filterListVisible) {
                        filterRecycler.setVisibility(View.GONE);
                        filterListVisible = false;
                    }
                    if (popupVisible) {
                        popupScroll.setVisibility(View.GONE);
                        popupVisible = false;
                    }
                    if (stickerListVisible) {
                        stickerRecycler.setVisibility(View.GONE);
                        stickerListVisible = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HomeActivity.editBitmap = null;
        }
    }

    /**
     * Opens a color picker that starts at white. The picked color goes through applyColor into the
     * text field and textColor. Exceptions are ignored and leave the color unchanged.
     */
    private void showColorPicker() {
        try {
            ColorPickerDialog.OnColorPickedListener onColorPicked = new ColorPickerDialog.OnColorPickedListener() {
                @Override
                public void onColorPicked(int color) {
                    applyColor(color);
                }

                private void applyColor(int color) {
                    // The color is split into channels and rebuilt with Color.rgb, which drops the
                    // alpha and makes it opaque: 0x80FF0000 becomes 0xFFFF0000.
                    int r = Color.red(color);
                    int b = Color.blue(color);
                    int g = Color.green(color);
                    try {
                        textEditor.setTextColor(Color.rgb(r, g, b));
                        textColor = Color.rgb(r, g, b);
                    } catch (Exception e) {
                    }
                }
            };
            new ColorPickerDialog(this, Color.WHITE, onColorPicked).show();
        } catch (Exception e) {
        }
    }

    /**
     * Read in onCreate from the default preferences under "clickimage"; false when the key is
     * unset.
     */
    boolean clickImageSetting = false;

    /**
     * Requests a native app-install ad for the photo source dialog. When the ad loads, it inflates
     * the ad layout, fills it, makes the dialog's placeholder visible and replaces its content.
     * When the load fails, it tries the backup unit once through loadFallbackInstallAdDialog.
     */
    private void loadInstallAdDialog() {
        AdLoader.Builder builder = new AdLoader.Builder(this,
                "ADMOB_NATIVE_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                FrameLayout frameLayout =
                        (FrameLayout) imageDialog
                                .findViewById(R.id.fl_adplaceholder);
                frameLayout.setVisibility(View.VISIBLE);
                NativeAppInstallAdView adView =
                        (NativeAppInstallAdView) getLayoutInflater().inflate(
                                R.layout.ad_app_install_dialog, null);
                populateInstallAd(appInstallAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        builder.withAdListener(
                new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        try {
                            loadFallbackInstallAdDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Backup request with the same display steps. Its failure is ignored, so no further retry
     * follows.
     */
    private void loadFallbackInstallAdDialog() {
        AdLoader.Builder builder = new AdLoader.Builder(this,
                "ADMOB_BACKUP_NATIVE_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                FrameLayout frameLayout =
                        (FrameLayout) imageDialog
                                .findViewById(R.id.fl_adplaceholder);
                frameLayout.setVisibility(View.VISIBLE);
                NativeAppInstallAdView adView =
                        (NativeAppInstallAdView) getLayoutInflater().inflate(
                                R.layout.ad_app_install_dialog, null);
                populateInstallAd(appInstallAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        builder.withAdListener(
                new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds the ad's headline, body, call to action and icon to views in the inflated layout. The
     * asset views are registered with the NativeAppInstallAdView and filled first, and setNativeAd
     * comes last.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                   NativeAppInstallAdView adView) {
        VideoController vc =
                nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView
                .findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView
                .findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView
                .findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView
                .findViewById(R.id.appinstall_app_icon));
        ((TextView) adView.getHeadlineView())
                .setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd
                .getBody());
        ((Button) adView.getCallToActionView())
                .setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView())
                .setImageDrawable(nativeAppInstallAd.getIcon()
                        .getDrawable());
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Builds the filter list by posting to a Handler created on the main thread, so the work runs
     * there after the current click handler returns. clearItems runs before the items are added
     * again on each press. Each filter from FilterPack is paired with the preview image at the
     * same index. The processed items go into a new FilterAdapter, and taps come back through
     * onFilterClick.
     */
    private void loadFilterEffects() {
        final Context context = getApplicationContext();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                FilterRepository.clearItems();
                List<Filter> filters = FilterPack.getFilterPack(getApplicationContext());
                int thumbIndex = 0;
                for (Filter filter : filters) {
                    FilterItem item = new FilterItem();
                    // thumbIndex moves up in step with the filter loop, so the nth filter gets the
                    // nth preview.
                    item.image = BitmapFactory.decodeResource(getResources(),
                            filterThumbResIds[thumbIndex]);
                    item.filter = filter;
                    FilterRepository.addItem(item);
                    thumbIndex++;
                }
                List<FilterItem> items = FilterRepository.processItems(context);
                FilterAdapter adapter = new FilterAdapter(items, MainActivity.this);
                filterRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Downloads the frame selected by currentOutputIndex off the main thread while a progress
     * dialog is shown, then applies it on the main thread. The frame is handed back through the
     * file on disk rather than through the task's result.
     */
    private class DownloadThemeTask extends AsyncTask<String, Void, Bitmap> {
        public DownloadThemeTask() {
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background work starts and dismissed in
            // onDownloadFinished.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Downloads only for an index other than 1 and only while the cached connectivity flag
            // is true. The URL and the output file both end in the index, so index 12 fetches the
            // file numbered 12 and stores it as output12.png.
            if (currentOutputIndex != 1) {
                if (internetAvailable) {
                    downloadFrame("http://frames.example/moreapps/wapfn"
                            + currentOutputIndex + ".png", currentOutputIndex);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. When the output file exists, it is
         * decoded into overlayBitmap, shown as the overlay and followed by refreshEditor. When a
         * download failed and left no file, the connect-to-internet toast appears instead.
         */
        protected void onDownloadFinished(Bitmap result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (downloadedFile.exists()) {
                overlayBitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory()
                        + externalDirSuffix
                        + "/output"
                        + currentOutputIndex + ".png");
                foregroundView.setImageBitmap(overlayBitmap);
                refreshEditor();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Connect to internet & apply this theme",
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onDownloadFinished(result);
        }
    }

    // Downloads a frame image into the download folder unless it is already there
    public void downloadFrame(String downloadURL, int frameIndex) {
        // Fetches the URL into output<frameIndex>.png in the download folder, creating the folder
        // first. It runs on the DownloadThemeTask background thread and sets downloadedFile before
        // writing, so onDownloadFinished can check the result.
        InputStream input = null;
        OutputStream output = null;
        URL url = null;
        try {
            url = new URL(downloadURL);
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        }
        try {
            input = url.openStream();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            File download =
                    new File(Environment.getExternalStorageDirectory()
                            + externalDirSuffix);
            if (!download.exists()) {
                download.mkdirs();
            }
            try {
                // mkdir returns false when the directory already exists, including right after
                // mkdirs created it. The "not created" log line alone does not mean the folder is
                // missing.
                if (download.mkdir()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            File storagePath =
                    Environment.getExternalStorageDirectory();
            // The expected file is recorded even when the download is skipped, so
            // onDownloadFinished checks the same path the write would use.
            downloadedFile =
                    new File(storagePath + externalDirSuffix + "/output"
                            + frameIndex + ".png");
            // An existing output file is kept as-is and the stream is not read. Nothing is written
            // when the stream could not be opened, and a download that fails part way is deleted,
            // so only a complete frame is ever kept.
            if (!downloadedFile.exists() && input != null) {
                try {
                    output =
                            new FileOutputStream(storagePath + externalDirSuffix
                                    + "/output" + frameIndex + ".png");
                } catch (FileNotFoundException e3) {
                    e3.printStackTrace();
                    // This return still closes the input, because it sits inside the outer try
                    // whose finally closes the stream.
                    return;
                }
                try {
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    try {
                        // Copies in 1 KiB chunks until read returns -1 at the end of the stream.
                        while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                            try {
                                output.write(buffer, 0, bytesRead);
                            } catch (IOException e) {
                                e.printStackTrace();
                                downloadedFile.delete();
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        downloadedFile.delete();
                    }
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            // Closes the input on every exit after the stream opened, including the early return
            // when the output file cannot be opened.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in the CONNECTED
     * state. It returns false when the service or its list is missing, or when no network is
     * connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++)
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
            }
        }
        return false;
    }

    /**
     * Last step of the interstitial chain, used when no AdMob or Facebook ad is ready. A failure
     * to start FullScreenAd is ignored.
     */
    public void openFullScreenAd() {
        try {
            Intent intentNative = new Intent(MainActivity.this, FullScreenAd.class);
            startActivity(intentNative);
        } catch (Exception e) {
        }
    }

    /**
     * Queries the _data column of the content Uri and returns the value in the first row. A
     * missing column throws IllegalArgumentException, an empty result throws when the first row is
     * read, and a null cursor throws NullPointerException. These exceptions reach the caller,
     * while the finally block closes the cursor when there is one.
     */
    public String getPathFromUri(Context context, Uri contentUri) {
        try {
            String column = "_data";
            String[] projection = { column };
            queryCursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            int index = queryCursor.getColumnIndexOrThrow(column);
            queryCursor.moveToFirst();
            return queryCursor.getString(index);
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
    }

    /**
     * Creates an empty file in the app's external Pictures directory, named with a JPEG_ prefix
     * and the current time. createTempFile adds its own random part, so two calls in the same
     * second still get distinct files. The absolute path is stored in cameraImagePath, so the
     * latest call decides which file onActivityResult reads.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "JPEG_" + timeStamp + "_";
        File image =
                File.createTempFile(fileName, /* prefix */
                        ".jpg", /* suffix */
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
                );
        // Save a file: path for use with ACTION_VIEW intents
        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    private void dispatchCameraIntent() throws IOException {
        // Starts the camera app only when an activity resolves the capture intent. createImageFile
        // runs once for the check and again for the Uri. The second call overwrites
        // cameraImagePath, so the stored path matches the file handed to the camera as
        // EXTRA_OUTPUT.
        Intent takePictureIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                return;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The FileProvider authority is written out here as a literal, while the share
                // handler builds it from the package name. Both have to match the provider
                // declared for the app.
                Uri photoURI =
                        FileProvider.getUriForFile(MainActivity.this,
                                "com.misavio.waterfallphotoframes.provider",
                                createImageFile());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 0 routes the result to the camera branch of onActivityResult.
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    /**
     * Called after edits, it only runs the interstitial chain and changes no view.
     */
    public void refreshEditor() {
        showInterstitialAd();
    }

    /**
     * Tries the units in order: primary AdMob, backup AdMob, then the loaded Facebook
     * interstitial. When none is ready, it opens FullScreenAd. Exceptions, such as a null AdMob
     * object after a failed setup in onCreate, are logged and no ad is shown.
     */
    public void showInterstitialAd() {
        try {
            if (adMobInterstitial.isLoaded()) {
                showMainInterstitial();
            } else if (adMobBackupInterstitial.isLoaded()) {
                showBackupInterstitial();
            } else if (adLoaded) {
                facebookInterstitial.show();
                // A shown Facebook interstitial is replaced by a new instance, with the listener,
                // that starts loading for the next time.
                adLoaded = false;
                facebookInterstitial =
                        new com.facebook.ads.InterstitialAd(
                                getApplicationContext(),
                                "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                facebookInterstitial.setAdListener(this);
                facebookInterstitial.loadAd();
            } else {
                openFullScreenAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by saveAndShowAd. The AdMob close listeners check it to open SaveActivity after the ad,
     * then clear it.
     */
    boolean pendingSave = false;

    /**
     * Shows an interstitial around opening SaveActivity. For the AdMob units, only the ad is shown
     * here, and SaveActivity opens from that unit's close listener. For the Facebook unit and the
     * FullScreenAd fallback, SaveActivity opens first and the ad starts right after. In every
     * branch, the savedImagePath from the save just before is passed as "ss".
     */
    public void saveAndShowAd() {
        pendingSave = true;
        try {
            if (adMobInterstitial.isLoaded()) {
                showMainInterstitial();
            } else if (adMobBackupInterstitial.isLoaded()) {
                showBackupInterstitial();
            } else if (adLoaded) {
                if (pendingSave) {
                    Intent result =
                            new Intent(MainActivity.this, SaveActivity.class);
                    result.putExtra("ss", savedImagePath);
                    startActivity(result);
                    pendingSave = false;
                }
                facebookInterstitial.show();
                // Replaces the shown Facebook instance with a newly loading one, as in
                // showInterstitialAd.
                adLoaded = false;
                facebookInterstitial =
                        new com.facebook.ads.InterstitialAd(
                                getApplicationContext(),
                                "FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
                facebookInterstitial.setAdListener(this);
                facebookInterstitial.loadAd();
            } else {
                if (pendingSave) {
                    Intent result =
                            new Intent(MainActivity.this, SaveActivity.class);
                    result.putExtra("ss", savedImagePath);
                    startActivity(result);
                    pendingSave = false;
                }
                openFullScreenAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. Only the
     * message differs between callers.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("Go to setting", onClickListener)
                .setNegativeButton("Cancel", onClickListener).create().show();
    }

    /**
     * Latest capture of editorLayout; it stays referenced after saving.
     */
    Bitmap shareBitmap;
    public static TextSticker[] textItems;
    Button fontButton1;
    Button fontButton2;
    Button fontButton3;
    Button fontButton4;
    Button fontButton5;
    Button fontButton6;
    Button fontButton7;
    Button fontButton8;
    Button fontButton9;
    Button fontButton10;
    Button fontButton11;
    Button fontButton12;
    Button fontButton13;
    Button fontButton14;
    Button fontButton15;
    Button fontButton16;
    Button fontButton17;
    TextSticker textItem0, textItem1, textItem2, textItem3,
            textItem4, textItem5, textItem6, textItem7, textItem8,
            textItem9;
    private Dialog textDialog;
    Dialog stickerDialog;
    RecyclerView stickerRecycler;
    /**
     * Slot that the next add builds on. Tapping a placed text changes it, and tapping the text
     * field resets it to textCount.
     */
    int selectedTextIndex = 0;
    /**
     * Last opacity bar value applied to photoView.
     */
    int opacityValue = 0;
    /**
     * Counts text items added after the first one.
     */
    int textCount = 0;
    /**
     * Zero until a color is picked; the add handler then uses black.
     */
    int textColor = 0;
    /**
     * False until the first text is added. It makes the first add fill the current slot without
     * moving the counters.
     */
    boolean textAdded = false;
    String textContent = null;
    /**
     * Null until a font button is pressed. It is passed as is to each new TextSticker.
     */
    Typeface typeface = null;
    boolean editingMode = false;
    boolean editingFlag = false;
    /**
     * Thirty-six sticker resources in the order the grid shows them. The position StickerAdapter
     * receives indexes this order.
     */
    private final int[] stickerResIds = { R.drawable.s1, R.drawable.s2,
            R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6,
            R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10,
            R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14,
            R.drawable.s15, R.drawable.s16, R.drawable.s17, R.drawable.s18,
            R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22,
            R.drawable.s23, R.drawable.s24, R.drawable.s25, R.drawable.s26,
            R.drawable.s27, R.drawable.s28, R.drawable.s29, R.drawable.s30,
            R.drawable.s31, R.drawable.s32, R.drawable.s33, R.drawable.s0,
            R.drawable.s34, R.drawable.s35, };

    /**
     * An inner class rather than a static one, so its click handler can add views to editorLayout,
     * record them in stickerViews and close stickerDialog. The framework overrides hand off to the
     * two helper methods below.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private final List<Integer> stickerIds;
        private final Context context;
        private final LayoutInflater inflater;

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            bindStickerView(holder, position);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStickerHolder(parent, viewType);
        }

        StickerAdapter(final List<Integer> stickerIds, final Context context) {
            this.stickerIds = stickerIds;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public StickerViewHolder createStickerHolder(final ViewGroup parent,
                                                     final int viewType) {
            return new StickerViewHolder(inflater.inflate(
                    R.layout.sticker_item, parent, false));
        }

        /**
         * Shows the sticker for this cell. On a tap, it adds a new StickerView with the same
         * drawable to editorLayout, records it in stickerViews for the save and share handlers,
         * and closes the dialog.
         */
        public void bindStickerView(final StickerViewHolder holder,
                                    final int position) {
            holder.stickerImage.setImageDrawable(ContextCompat.getDrawable(
                    context, getStickerResId(position)));
            holder.stickerImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StickerView stickerView =
                            new StickerView(MainActivity.this);
                    // Every sticker added from this dialog gets the same owner id string.
                    stickerView.setOwnerId("studio");
                    stickerView.setImageDrawable(ContextCompat.getDrawable(
                            getApplicationContext(), stickerIds.get(position)));
                    editorLayout.addView(stickerView);
                    stickerViews.add(stickerView);
                    stickerDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the list passed in, so the grid shows one cell per entry of
            // stickerResIds.
            return stickerIds.size();
        }

        private int getStickerResId(final int position) {
            return stickerIds.get(position);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;

            StickerViewHolder(final View itemView) {
                super(itemView);
                stickerImage =
                        (ImageView) itemView.findViewById(R.id.sticker_image);
            }
        }
    }

    /**
     * Request codes that route permission results back to the matching action. They only have to
     * be distinct from one another and non-negative.
     */
    private static final int PERMISSIONS_REQUEST_GALLERY = 654;
    private static final int PERMISSIONS_REQUEST_CAMERA = 321;
    private static final int PERMISSIONS_REQUEST_SAVE = 987;
    private static final int PERMISSIONS_REQUEST_FRAME_DOWNLOAD = 999;

    /**
     * An empty grantResults, which occurs when the request is interrupted, counts as a denial
     * here. On a grant, the blocked action runs again: the gallery picker, the camera, the frame
     * download or the save. On a denial, a dialog explains the need, and its positive button
     * requests the same permission again under the same code. The cycle repeats until the user
     * grants or cancels.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i,
                            "Complete action using"), 1);
                    // Uses the same request code 1 as the direct path, so the pick lands in the
                    // gallery branch of onActivityResult.
                    imageDialog.dismiss();
                } else {
                    showPermissionDialog("Write external Storage permission must checked",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat
                                                    .requestPermissions(
                                                            MainActivity.this,
                                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                            PERMISSIONS_REQUEST_GALLERY);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.cancel();
                                            break;
                                    }
                                }
                            });
                }
                return;
            }
            case PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // click Image
                    try {
                        // The capture file is created only now, after the grant, and the dialog
                        // closes whether or not the camera started.
                        dispatchCameraIntent();
                    } catch (IOException e) {
                    }
                    imageDialog.dismiss();
                } else {
                    showPermissionDialog("Camera permission must checked",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat
                                                    .requestPermissions(
                                                            MainActivity.this,
                                                            new String[] { Manifest.permission.CAMERA },
                                                            PERMISSIONS_REQUEST_CAMERA);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.cancel();
                                            break;
                                    }
                                }
                            });
                }
                return;
            }
            case PERMISSIONS_REQUEST_FRAME_DOWNLOAD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // The task reads currentOutputIndex, which still holds the thumbnail
                        // tapped before the permission prompt.
                        new DownloadThemeTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showPermissionDialog("Write external Storage permission must checked",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat
                                                    .requestPermissions(
                                                            MainActivity.this,
                                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                            PERMISSIONS_REQUEST_FRAME_DOWNLOAD);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.cancel();
                                            break;
                                    }
                                }
                            });
                }
                return;
            }
            // Repeats the save button's steps, but opens SaveActivity directly and then calls
            // showInterstitialAd instead of going through saveAndShowAd. The interstitial chain
            // runs after a grant even when no photo is selected.
            case PERMISSIONS_REQUEST_SAVE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (photoBitmap == null) {
                        Toast.makeText(getApplicationContext(),
                                "Please Select Image", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        try {
                            if (opacityVisible) {
                                opacitySeekBar.setVisibility(View.GONE);
                                seekCloseButton.setVisibility(View.GONE);
                                opacityVisible = false;
                            }
                            if (filterListVisible) {
                                filterRecycler.setVisibility(View.GONE);
                                filterListVisible = false;
                            }
                            if (popupVisible) {
                                popupScroll.setVisibility(View.GONE);
                                popupVisible = false;
                            }
                            if (stickerListVisible) {
                                stickerRecycler.setVisibility(View.GONE);
                                stickerListVisible = false;
                            }
                            if (stickerEditing) {
                                stickerEditing = false;
                            }
                            for (int i = 0; i < textItems.length; i++) {
                                textItems[i].setControlItemsHidden(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (StickerView stickerView : stickerViews) {
                            stickerView.setControlItemsHidden(true);
                        }
                        try {
                            shareBitmap = captureView(editorLayout);
                            saveBitmap(shareBitmap);
                        } catch (Exception e) {
                        }
                        Intent result =
                                new Intent(MainActivity.this, SaveActivity.class);
                        result.putExtra("ss", savedImagePath);
                        startActivity(result);
                    }
                    showInterstitialAd();
                } else {
                    showPermissionDialog("Write external Storage permission must checked",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat
                                                    .requestPermissions(
                                                            MainActivity.this,
                                                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                            PERMISSIONS_REQUEST_SAVE);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.cancel();
                                            break;
                                    }
                                }
                            });
                }
            }
        }
    }
}

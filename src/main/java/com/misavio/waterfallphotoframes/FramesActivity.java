/*
 * Shows a grid of photo frames and, when one is tapped, puts an interstitial ad in front of
 * launching MainActivity with the chosen position. Positions 0–7 open directly. Positions 8–17
 * must first exist as a downloaded PNG under the app's external Download folder, which needs a
 * network connection and the write-storage permission; FrameDownloadTask fetches it off the main
 * thread and then retries the open. Two AdMob interstitials and a Facebook interstitial are tried
 * in that order, and the shared selectedPosition field tells the AdMob close callbacks which frame
 * to open. A native app-install ad, a banner with a Facebook fallback and a full-screen ad
 * activity fill the rest of the screen.
 */
package com.misavio.waterfallphotoframes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements the Facebook InterstitialAdListener, so this activity receives the Facebook
 * interstitial callbacks; only onError and onAdLoaded act, and both just track
 * facebookInterstitialLoaded.
 */
public class FramesActivity extends Activity implements InterstitialAdListener {

    /**
     * Stays null until the first native ad loads, which is why the small-ad click handler checks
     * it before use.
     */
    FrameLayout nativeAdPlaceholder;
    ImageView closeButton;
    /**
     * Replaced by a fresh instance after every show, because a shown Facebook interstitial is not
     * shown again.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    View adLayoutView;
    RelativeLayout adContainer, smallAdLayout;
    ImageView iconImage;
    ImageView adBadge, giftSplash;
    FrameLayout adFrame;
    AdView facebookBanner;
    com.google.android.gms.ads.AdView adMobBanner;
    /**
     * The primary gets its unit ID and first load in onCreate; the fallback gets its unit ID,
     * listener and load only after the primary fails to load.
     */
    private InterstitialAd primaryInterstitial, fallbackInterstitial;
    ImageView giftButton;
    /**
     * Static and sampled once in onCreate; nothing in this class refreshes it, so later
     * connectivity changes are not seen by the download checks.
     */
    public static Boolean connected;
    /**
     * True while the native ad layer is open; onBackPressed then closes the layer instead of
     * leaving the screen.
     */
    public static boolean adLayerShown = false;
    Bundle launchExtras;
    String subDir;
    /**
     * Set to true by onAdLoaded and to false by onError and by each show, so it only holds while
     * an unshown Facebook ad is ready.
     */
    boolean facebookInterstitialLoaded = false;
    boolean downloadingAd = false;
    /**
     * Last tapped grid position; the ad close callbacks and the download task read it later, so it
     * must be set before any ad is shown.
     */
    int selectedPosition = 0;
    /**
     * Marks an interstitial show started from the gift button, so closing that ad clears the flag
     * instead of opening a frame.
     */
    boolean giftClicked = false;
    SharedPreferences prefs;

    /**
     * Creates a new Facebook interstitial, registers this activity as its listener and starts
     * loading; readiness arrives later through onAdLoaded.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maingrid);
        connected = this.isNetworkAvailable();
        // Path relative to the external storage root, e.g. "/Android/data/<package>/Download";
        // downloadFrame and showDownloadedFrame both build file names from it, so the two must
        // stay in step.
        subDir = "/Android/data/" + getApplicationContext().getPackageName() + "/Download";
        iconImage = (ImageView) findViewById(R.id.iv);
        adBadge = (ImageView) findViewById(R.id.adsmallid);
        adFrame = (FrameLayout) findViewById(R.id.relad);
        smallAdLayout = (RelativeLayout) findViewById(R.id.smalladid);
        giftButton = (ImageView) findViewById(R.id.giftid);
        giftSplash = (ImageView) findViewById(R.id.giftidsplash);
        // The casts to AnimationDrawable below need these backgrounds to be frame-animation
        // drawables; any other drawable type would throw ClassCastException.
        giftButton.setBackgroundResource(R.drawable.framesanim);
        giftSplash.setBackgroundResource(R.drawable.framesbang);
        ((AnimationDrawable) giftButton.getBackground()).start();
        Animation shaking = AnimationUtils.loadAnimation(this, R.anim.shaking);
        // The shaking animation draws attention to the small native ad entry.
        smallAdLayout.startAnimation(shaking);
        // Inflated with attachToRoot false so the layout params come from adFrame, then added by
        // hand.
        adLayoutView = getLayoutInflater().inflate(R.layout.ad_layout, adFrame, false);
        adFrame.addView(adLayoutView);
        adContainer = (RelativeLayout) adLayoutView.findViewById(R.id.rel_ad_lay);
        loadNativeAppInstallAd();
        // Opens the native ad layer: hides the icon and badge, shows the container, and shows the
        // placeholder and close button only if a native ad has already loaded and created them.
        smallAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adBadge.setVisibility(View.GONE);
                iconImage.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
                if (nativeAdPlaceholder != null) {
                    adLayerShown = true;
                    adContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
                    nativeAdPlaceholder.setVisibility(View.VISIBLE);
                }
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                v.setVisibility(View.VISIBLE);
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the ad shows so the interstitial's onAdClosed knows not to open a
                // frame.
                giftClicked = true;
                ((AnimationDrawable) giftSplash.getBackground()).start();
                giftButton.setVisibility(View.GONE);
                giftSplash.setVisibility(View.VISIBLE);
                // The 500 ms delay lets the splash animation play before the interstitial covers
                // it. If neither ad is loaded by then, the splash stays visible until an
                // interstitial next closes, and giftClicked is cleared so a frame tap opens.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after onCreate has finished, so both interstitial objects exist by
                        // then even though they are created further down.
                        if (primaryInterstitial.isLoaded()) {
                            primaryInterstitial.show();
                            giftSplash.setVisibility(View.GONE);
                        } else if (fallbackInterstitial.isLoaded()) {
                            fallbackInterstitial.show();
                            giftSplash.setVisibility(View.GONE);
                        } else {
                            giftClicked = false;
                        }
                    }
                }, 500L);
            }
        });
        prefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        try {
            // Both objects are created up front because the gift button, the grid and the
            // listeners use them; only the primary is configured and loaded here.
            primaryInterstitial = new InterstitialAd(this);
            fallbackInterstitial = new InterstitialAd(this);
            primaryInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            primaryInterstitial.loadAd(adRequest);
        } catch (Exception e) {
        }
        // The listener drives the whole fallback chain: a primary load failure configures and
        // loads the fallback, and each close reloads the ad so the next tap can show it.
        primaryInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    // Runs on every primary failure, so the fallback's unit ID and listener are
                    // set again and another fallback load starts each time.
                    fallbackInterstitial.setAdUnitId("YOUR_ADMOB_FALLBACK_INTERSTITIAL_AD_UNIT_ID");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    fallbackInterstitial.loadAd(adRequest);
                } catch (Exception e) {
                }
                fallbackInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        ((AnimationDrawable) giftButton.getBackground()).start();
                        giftButton.setVisibility(View.VISIBLE);
                        giftSplash.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Retries straight away on every fallback failure, with no delay or retry
                        // count.
                        fallbackInterstitial.loadAd(adRequest);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Reloads at once so the next tap or gift press has an ad ready.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        fallbackInterstitial.loadAd(adRequest);
                        ((AnimationDrawable) giftButton.getBackground()).start();
                        giftButton.setVisibility(View.VISIBLE);
                        giftSplash.setVisibility(View.INVISIBLE);
                        // A gift-started ad only clears the flag; a grid-started ad opens the
                        // frame at selectedPosition once the user closes it.
                        if (giftClicked) {
                            giftClicked = false;
                        } else {
                            openMainActivity(selectedPosition);
                        }
                    }
                });
            }

            // A ready primary ad shows the gift button, so the button only appears when an AdMob
            // interstitial is ready.
            @Override
            public void onAdLoaded() {
                ((AnimationDrawable) giftButton.getBackground()).start();
                giftButton.setVisibility(View.VISIBLE);
                giftSplash.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ((AnimationDrawable) giftButton.getBackground()).start();
                giftButton.setVisibility(View.VISIBLE);
                giftSplash.setVisibility(View.INVISIBLE);
                // Reloads after each close so the primary ad stays ready.
                AdRequest adRequest = new AdRequest.Builder().build();
                primaryInterstitial.loadAd(adRequest);
                if (giftClicked) {
                    giftClicked = false;
                } else {
                    openMainActivity(selectedPosition);
                }
            }
        });
        // The Facebook interstitial loads in parallel with AdMob and is only used by
        // showInterstitialThenOpen when neither AdMob ad is loaded.
        try {
            loadFacebookInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If finding or loading the AdMob banner throws, the finally block below adds a
            // Facebook banner instead.
            adMobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobBanner.loadAd(adRequest);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } finally {
                // The AdMob banner failed, so the Facebook banner takes its place.
                facebookBanner = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                // The Facebook banner is pinned to the bottom of botmainlay at full width.
                RelativeLayout adlayout = (RelativeLayout) findViewById(R.id.botmainlay);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adlayout.addView(facebookBanner, params);
                facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            adMobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adMobBanner.loadAd(adRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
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
        // The adapter supplies the frame thumbnails and the frameFileN File objects checked below.
        GridView list = (GridView) findViewById(R.id.gridview);
        list.setAdapter(new FrameGridAdapter(FramesActivity.this));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Stored first because the ad close callbacks and the download task read
                // selectedPosition later.
                selectedPosition = position;
                // Frames 0–7 need no download; 8–17 open only when their frameFileN exists,
                // otherwise a download starts; higher positions do nothing. E.g. tapping 12 with
                // frameFile12 missing starts the download, which then calls
                // showInterstitialThenOpen.
                if (position < 8) {
                    showInterstitialThenOpen();
                } else {
                    switch (position) {
                        case 8:
                            if (FrameGridAdapter.frameFile8.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 9:
                            if (FrameGridAdapter.frameFile9.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 10:
                            if (FrameGridAdapter.frameFile10.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 11:
                            if (FrameGridAdapter.frameFile11.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 12:
                            if (FrameGridAdapter.frameFile12.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 13:
                            if (FrameGridAdapter.frameFile13.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 14:
                            if (FrameGridAdapter.frameFile14.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 15:
                            if (FrameGridAdapter.frameFile15.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 16:
                            if (FrameGridAdapter.frameFile16.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                        case 17:
                            if (FrameGridAdapter.frameFile17.exists()) {
                                showInterstitialThenOpen();
                            } else {
                                startDownloadIfPermitted();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Request code 321 matches the requests in startDownloadIfPermitted and in the dialog below.
     * An empty grantResults counts as denied and shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 321: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new FrameDownloadTask().execute();
                } else {

                    showPermissionDialog("Write external Storage permission must checked", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    // The positive button asks for the permission again through
                                    // the system request, which returns here with the same code.
                                    ActivityCompat.requestPermissions(FramesActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            321);
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    dialog.cancel();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onclick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("Go to setting", onclick)
                .setNegativeButton("Cancel", onclick);
        builder.create().show();
    }


    /**
     * Passes the position as "pos" and sets "isFrames" to true; launchExtras is rebuilt on every
     * call.
     */
    public void openMainActivity(int position) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        launchExtras = new Bundle();
        launchExtras.putInt("pos", position);
        launchExtras.putBoolean("isFrames", true);
        i.putExtras(launchExtras);
        startActivity(i);
    }

    /**
     * Checks the network first, then the permission; when the permission is requested, the
     * download starts later from onRequestPermissionsResult once granted.
     */
    public void startDownloadIfPermitted() {
        if (!connected) {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    321);
        } else {
            new FrameDownloadTask().execute();
        }
    }

    /**
     * Clearing the flag makes showInterstitialThenOpen skip the Facebook ad until a new one
     * reports loaded.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        facebookInterstitialLoaded = false;
    }


    @Override
    public void onAdLoaded(Ad ad) {
        facebookInterstitialLoaded = true;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }
    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    /**
     * Tries the primary AdMob ad, then the fallback, then Facebook, then none. For the AdMob ads
     * the frame opens from their onAdClosed; for Facebook and the no-ad case MainActivity starts
     * here first and the ad or FullScreenAd opens on top of it. Exceptions are only printed.
     */
    public void showInterstitialThenOpen() {
        try {
            if (primaryInterstitial.isLoaded()) {
                showPrimaryInterstitial();
            } else if (fallbackInterstitial.isLoaded()) {
                showFallbackInterstitial();
            } else if (facebookInterstitialLoaded) {
                // A pending gift flag is cleared instead of opening a frame.
                if (giftClicked) {
                    giftClicked = false;
                } else {
                    openMainActivity(selectedPosition);
                }
                // A Facebook interstitial is shown once, so a new instance is created, given the
                // listener and loaded for the next show; it counts as loaded once it reports so.
                facebookInterstitial.show();
                facebookInterstitialLoaded = false;
                facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
                facebookInterstitial.setAdListener(this);
                facebookInterstitial.loadAd();
            } else {
                if (giftClicked) {
                    giftClicked = false;
                } else {
                    openMainActivity(selectedPosition);
                }
                // Started after MainActivity, so the full-screen ad lands on top of it.
                openFullScreenAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new loader on each call. On success it finds the placeholder and close button,
     * fills a freshly inflated ad view and puts it in the placeholder; closing the layer requests
     * the next native ad.
     */
    private void loadNativeAppInstallAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                nativeAdPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder1);
                closeButton = (ImageView) findViewById(R.id.close);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install2, null);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adLayerShown = false;
                        closeButton.setVisibility(View.GONE);
                        v.setVisibility(View.GONE);
                        adContainer.setVisibility(View.GONE);
                        // Each close starts a new native ad request, so the layer has fresh
                        // content the next time it opens.
                        loadNativeAppInstallAd();
                    }
                });
                populateAppInstallAd(appInstallAd, adView);
                // Clears the previous ad view so the placeholder holds only the latest ad.
                nativeAdPlaceholder.removeAllViews();
                nativeAdPlaceholder.addView(adView);
            }
        });

        // Without a native ad there is nothing for the small entry to open, so a failed load hides
        // it.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Without a native ad there is nothing to open from the small ad entry
                try {
                    smallAdLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().build());
    }

    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView adView) {
        // The video callback only calls super; the controller's main use here is the
        // hasVideoContent check below.
        VideoController mVideoController = nativeAppInstallAd.getVideoController();
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Headline, call-to-action and icon are registered with the ad view before setNativeAd, so
        // the SDK knows which views belong to the ad.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        // The same icon is also copied into the small entry on the main screen, and the badge is
        // shown next to it.
        iconImage.setImageDrawable(nativeAppInstallAd.getIcon().
                getDrawable());
        adBadge.setImageDrawable(getResources().getDrawable(R.drawable.ads));
        adBadge.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);
        // Video ads use the MediaView and hide the image; otherwise the first image from
        // getImages() is shown, so that branch expects the list to hold at least one entry.
        if (mVideoController.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(
                    nativeAppInstallAd.getImages().get(0).getDrawable());
        }
        // Called last, after every asset view has been set.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * The isLoaded guard means a call with no ready ad does nothing and no frame opens.
     */
    public void showPrimaryInterstitial() {
        if (primaryInterstitial.isLoaded()) {
            primaryInterstitial.show();
        }
    }

    public void showFallbackInterstitial() {
        if (fallbackInterstitial.isLoaded()) {
            fallbackInterstitial.show();
        }
    }

    /**
     * Runs on the task's worker thread. It saves the image to output<select>.png under subDir,
     * e.g. select 12 gives ".../Download/output12.png", and leaves an existing file as it is. It
     * sets outputFile, which showDownloadedFrame reads on the main thread.
     */
    public void downloadFrame(String sourceurl, int select) {
        URL url = null;
        try {
            url = new URL(sourceurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        InputStream inputStream = null;
        try {
            // If opening fails, inputStream stays null and the null check below skips the write.
            inputStream = url.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //The sdcard directory e.g. '/sdcard' can be used directly, or
        //more safely abstracted with getExternalStorageDirectory()
        try {
            File mydir = new File(Environment.getExternalStorageDirectory() + subDir);

            // mkdirs creates any missing parent folders, which the external storage root may lack
            // for this path.
            if (!mydir.exists()) {
                mydir.mkdirs();
            }

            try {
                // Only logs; the result does not change what happens next.
                if (mydir.mkdir()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            File storagePath = Environment.getExternalStorageDirectory();
            // Assigned before the exists check, so showDownloadedFrame can test it whether or not
            // this call wrote anything.
            outputFile = new File(storagePath + subDir + "/" + "output" + select + ".png");
            // Nothing is written when the stream could not be opened, and a download that fails
            // part way is deleted, so only a complete frame counts as downloaded.
            if (!outputFile.exists() && inputStream != null) {
                OutputStream output = null;
                try {
                    output = new FileOutputStream(storagePath + subDir + "/" + "output" + select + ".png");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Returns without writing; the outer finally still closes the input stream.
                    return;
                }
                try {
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    try {
                        while (((bytesRead = inputStream.read(buffer, 0,
                                buffer.length)) >= 0)) {
                            try {
                                output.write(buffer, 0, bytesRead);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed write deletes the partial file and stops the copy.
                                outputFile.delete();
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputFile.delete();
                    }
                } finally {
                    // close the output stream when complete //
                    if (output != null) {
                        try {
                            // Close the output stream
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            // Close the input stream
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true if any network reports CONNECTED; a null manager or a null info array counts as
     * offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * These fields are shared across threads: downloadFrame sets outputFile on the worker thread,
     * and onPostExecute reads it and fills frameBitmap on the main thread.
     */
    File outputFile;
    Bitmap frameBitmap;
    ProgressDialog progressDialog;

    /**
     * onPreExecute shows a progress dialog, doInBackground downloads the file for
     * selectedPosition, and onPostExecute dismisses the dialog and opens the frame if the file now
     * exists. It takes no arguments and its result is always null; the file on disk carries the
     * outcome.
     */
    private class FrameDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showDownloadedFrame(bitmap);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FramesActivity.this);
            progressDialog.setTitle("Downloading...");
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        protected Bitmap downloadInBackground(String... params) {
            // Position 1 is skipped here. Other positions build the URL from selectedPosition,
            // e.g. 12 gives ".../wapfn12.png" saved as output12.png, and connected is checked
            // again before fetching.
            if (selectedPosition != 1) {
                try {
                    if (connected) {
                        String downloadablePath = "http://cdn.example/moreapps/wapfn" + selectedPosition + ".png";
                        downloadFrame(downloadablePath, selectedPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void showDownloadedFrame(Bitmap bitmap) {
            // Dismissed before the result is checked, so the dialog closes on success and on
            // failure.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A file on disk means the download worked, so the same selectedPosition goes back
            // through showInterstitialThenOpen; otherwise the user is asked to connect and retry.
            if (outputFile.exists()) {
                frameBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + subDir + "/output" + selectedPosition + ".png");
                showInterstitialThenOpen();
            } else {
                Toast.makeText(getApplicationContext(), "Connect to internet & apply this theme", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Any failure to launch FullScreenAd is swallowed, so callers carry on whether it opened or
     * not.
     */
    public void openFullScreenAd() {
        try {
            Intent i = new Intent(FramesActivity.this, FullScreenAd.class);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * The first back press closes an open native ad layer and requests a new native ad. Otherwise
     * it starts HomeActivity with the full-screen ad on top; super is not called, so this activity
     * is not finished here.
     */
    @Override
    public void onBackPressed() {
        if (adLayerShown) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                adLayerShown = false;
                loadNativeAppInstallAd();
            }
        } else {
            Intent i = new Intent(FramesActivity.this, HomeActivity.class);
            startActivity(i);
            openFullScreenAd();
        }
    }
}

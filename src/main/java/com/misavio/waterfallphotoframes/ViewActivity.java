/*
 * Lists the files in the WaterfallPhotoFrames folder on external storage in a grid and opens
 * ViewImage at the tapped position, putting an ad in front of it. Each tap stores selectedPosition
 * and calls openSelectedImage. That method uses the first that is ready of the primary Google
 * interstitial, the backup Google interstitial and the Facebook interstitial, and falls back to
 * the FullScreenAd activity. For the Google ads, ViewImage is started from the ad's onAdClosed
 * callback, so imagePaths and selectedPosition must already be set when the ad is shown. Back
 * presses go to RateMe until the "isRated" preference is true, and to HomeActivity after that.
 */
package com.misavio.waterfallphotoframes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ViewActivity extends AppCompatActivity implements InterstitialAdListener{

    /**
     * Stays null when external storage is not mounted.
     */
    File imageDirectory;
    private File[] imageFiles;
    /**
     * Starts as an empty array, so the adapter and the ViewImage intents get an empty array rather
     * than null when no folder is listed.
     */
    private String[] imagePaths = new String[0];

    AdView bannerAdView;
    private InterstitialAd primaryInterstitial, backupInterstitial;
    private ShareActionProvider shareActionProvider;
    com.facebook.ads.AdView facebookBannerAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Written by the Facebook interstitial callbacks; openSelectedImage reads it after both Google
     * ads prove not loaded.
     */
    boolean facebookAdLoaded =false;
    boolean googleAdFallback =false;
    /**
     * An instance field, unlike ThemeActivity's static one, so each new ViewActivity starts false
     * and runs the Google interstitial setup.
     */
    boolean adsInitialized =false;

    /**
     * Grid position of the last tap. It must be written before an ad is shown, because the Google
     * ad close callbacks read it later instead of receiving it.
     */
    int selectedPosition =0;
    GridView imageGrid;
    ImageAdapter imageAdapter;
    SharedPreferences preferences;
    /**
     * Static, so its value is shared across instances; onBackPressed sets it false.
     */
    public static boolean rateOnExit=true;

    /**
     * Called from onCreate; openSelectedImage repeats the same three steps inline after each
     * Facebook ad is shown.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial  = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    public void onCreate(Bundle savedInstanceState) {
        // This outer try covers all of onCreate, so an exception from any step, grid setup
        // included, ends onCreate with the later steps left undone.
        try {
            super.onCreate(savedInstanceState);
            try {
                setContentView(R.layout.gridview_main);
            } catch (Exception ex) {
            }

            try {
                // Private preferences file "myPrefs"; onBackPressed reads its "isRated" flag to
                // choose between RateMe and HomeActivity.
                preferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
                loadFacebookInterstitial();
            } catch (Exception ex) {
            }

            // Always true on entry, because adsInitialized is an instance field that starts false.
            if(!adsInitialized) {
                //Google Ad
                try {
                    primaryInterstitial = new InterstitialAd(this);
                    backupInterstitial = new InterstitialAd(this);

                    primaryInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    primaryInterstitial.loadAd(adRequest);
                } catch (Exception ex) {

                }
                // On close, the primary listener opens ViewImage with the stored paths and
                // position, then requests a new primary ad. On failure, it sets up and loads the
                // backup.
                primaryInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        try {
                            backupInterstitial.setAdUnitId("YOUR_ADMOB_BACKUP_INTERSTITIAL_ID");
                            AdRequest adRequest = new AdRequest.Builder().build();
							backupInterstitial.loadAd(adRequest);
                        } catch (Exception ex) {

                        }
                        // Mirrors the primary listener: each failure issues a new backup request,
                        // and each close opens ViewImage and then reloads.
                        backupInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                backupInterstitial.loadAd(adRequest);
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // ViewImage gets the whole path array as "filepath" and the index
                                // as "position"; for example, tapping the third cell sends
                                // position 2 with the full array.
                                Intent intent = new Intent(ViewActivity.this, ViewImage.class);
                                intent.putExtra("filepath", imagePaths);
                                intent.putExtra("position", selectedPosition);
                                startActivity(intent);
                                AdRequest adRequest = new AdRequest.Builder().build();
                                backupInterstitial.loadAd(adRequest);
                            }
                        });
                    }

                    @Override
                    public void onAdClosed() {
                        // Opening ViewImage here means the image appears only after the user
                        // dismisses the primary ad.
                        super.onAdClosed();
                        Intent intent = new Intent(ViewActivity.this, ViewImage.class);
                        intent.putExtra("filepath", imagePaths);
                        intent.putExtra("position", selectedPosition);
                        startActivity(intent);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        primaryInterstitial.loadAd(adRequest);
                    }
                });
                adsInitialized=true;
            }
            //Banner
            try {
                // Facebook banner, 50dp high and full width, at the bottom of botmainlay; its
                // errors, or a failure to build it, load the layout's Google AdView instead.
                facebookBannerAd = new com.facebook.ads.AdView(ViewActivity.this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.botmainlay);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayout.addView(facebookBannerAd, params);
                facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            bannerAdView = (AdView) findViewById(R.id.adView);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            bannerAdView.loadAd(adRequest);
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
                facebookBannerAd.loadAd();
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    bannerAdView = (AdView) findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAdView.loadAd(adRequest);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // Hides the action bar on this screen.
            getSupportActionBar().hide();

            // If there's an SD card mounted:
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                // Only a toast is shown; imageDirectory stays null, so the grid is built from the
                // empty initial imagePaths.
                Toast.makeText(ViewActivity.this, "Error! No SDCARD Found!",
                        Toast.LENGTH_LONG).show();

            } else {
                // locate the image folder in the SD card:
                imageDirectory = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + "WaterfallPhotoFrames");

                // create a new folder if no such folder exists:
                imageDirectory.mkdirs();

            }

            // When storage is not mounted, imageDirectory is still null, and when the folder
            // cannot be read, listFiles returns null; either way the grid is set up empty.
            // listFiles returns every entry, not only images, in no guaranteed order. The index
            // into imagePaths is the grid position later sent as "position". An empty folder
            // gives an empty array and an empty grid.
            if (imageDirectory != null && imageDirectory.isDirectory()) {

                // list all image files:
                imageFiles = imageDirectory.listFiles();
                if (imageFiles == null) {
                    imageFiles = new File[0];
                }

                // create array to store the paths of all image files:
                imagePaths = new String[imageFiles.length];

                // loop to fill up array:
                for (int i = 0; i < imageFiles.length; i++) {

                    // get the path of each image file:
                    imagePaths[i] = imageFiles[i].getAbsolutePath();
                }
            }

            // grid view:
            imageGrid = (GridView) findViewById(R.id.gridview);

            // create a custom image adapter:
            imageAdapter = new ImageAdapter(this, imagePaths);

            // set the adapter to grid view:
            imageGrid.setAdapter(imageAdapter);

            // handle the grid view click events:
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {

                    // Stored first, because the Google ad close callbacks that open ViewImage read
                    // this field after the ad is dismissed.
                    selectedPosition =position;
                    openSelectedImage();

                    }

            });
        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // The share provider receives its intent once, when the menu is first created.
        menuInflater.inflate(R.menu.menushare, menu);
        //Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_share);

        //Fetch and store ShareActionProvider
        shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        shareActionProvider.setShareIntent(createShareIntent());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both link items return true even if startActivity throws, for example with no browser
        // installed; any other item goes to super.
        switch (item.getItemId()) {

            case R.id.aboutus:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(String.format("http://www.appmaker.example")));
                    startActivity(intent);
                } catch (Exception ex) {

                }
                return true;

            case R.id.likeus:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            String.format("https://www.facebook.com/ExampleAppMaker")));
                    startActivity(i);
                } catch (Exception ex) {

                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plain-text ACTION_SEND intent; the store link ends with the running app's package name from
     * getPackageName.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Please Download WaterfallPhotoFrames App from Google Play: https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "WaterfallPhotoFrames App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return shareIntent;
    }

    /**
     * With the Facebook ad marked unavailable, openSelectedImage uses FullScreenAd whenever
     * neither Google ad is loaded.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        facebookAdLoaded =false;
        googleAdFallback =true;
    }

    /**
     * openSelectedImage clears this flag again after it shows the Facebook ad.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        facebookAdLoaded =true;
        googleAdFallback =false;
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Shown only when loaded; dismissing it fires the primary listener's onAdClosed, which starts
     * ViewImage.
     */
    public void showPrimaryInterstitial() {
        if (primaryInterstitial.isLoaded()) {
            primaryInterstitial.show();
        }
    }
    /**
     * Shown only when loaded; dismissing it fires the backup listener's onAdClosed, which starts
     * ViewImage and reloads.
     */
    public void showBackupInterstitial() {
        if (backupInterstitial.isLoaded()) {
            backupInterstitial.show();
        }
    }
    /**
     * Does not call super, so back does not finish this activity. It starts RateMe while "isRated"
     * is false or missing, and HomeActivity otherwise; rateOnExit ends up false either way.
     */
    @Override
    public void onBackPressed() {
        rateOnExit =false;
        if(!preferences.getBoolean("isRated",false)) {
            rateOnExit =false;
            startActivity(new Intent(getApplicationContext(), RateMe.class));
        }else {
            startActivity(new Intent(this, HomeActivity.class));
        }

    }

    /**
     * Starts the FullScreenAd activity; any exception from the launch is ignored.
     */
    public void showFullScreenAd(){
        try {
            Intent i = new Intent(this, FullScreenAd.class);
            startActivity(i);
        }catch (Exception ex){

        }
    }
    /**
     * Example: if the primary is not loaded but the backup is, the backup is shown and ViewImage
     * opens when it closes. If neither Google ad is loaded and facebookAdLoaded is true, ViewImage
     * starts first and the Facebook ad is shown over it; otherwise ViewImage starts and
     * FullScreenAd is launched after it.
     */
    public void openSelectedImage(){
        try {
            if (primaryInterstitial.isLoaded()) {
                showPrimaryInterstitial();
            } else if (backupInterstitial.isLoaded()) {
                showBackupInterstitial();
            } else {
                if (facebookAdLoaded) {
                    Intent intent = new Intent(ViewActivity.this, ViewImage.class);
                    intent.putExtra("filepath", imagePaths);
                    intent.putExtra("position", selectedPosition);
                    startActivity(intent);
                    facebookInterstitial.show();
                    // Clears the flag and builds a new interstitial, so the next tap waits for a
                    // fresh onAdLoaded instead of reusing the ad just shown.
                    facebookAdLoaded = false;
                    facebookInterstitial = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
                    facebookInterstitial.setAdListener(this);
                    facebookInterstitial.loadAd();
                } else {
                    // No ad is ready, so ViewImage is started and FullScreenAd is launched right
                    // after it.
                    Intent intent = new Intent(ViewActivity.this, ViewImage.class);
                    intent.putExtra("filepath", imagePaths);
                    intent.putExtra("position", selectedPosition);
                    startActivity(intent);
                    showFullScreenAd();
                }
            }
        }catch (Exception ex){
            // Exceptions are only printed; if one is thrown before startActivity, ViewImage is not
            // opened for this tap.
            ex.printStackTrace();
        }
    }
}

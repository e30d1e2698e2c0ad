/*
 * Shows a screen of eight theme thumbnails. Tapping one starts MainActivity with the tapped index
 * under "pos", then tries to show an interstitial over it. onCreate starts loading a Facebook
 * interstitial, and this class is that ad's listener: its onAdLoaded and onError set
 * facebookAdLoaded and googleAdFallback, which openImage reads to pick which ad to show. Google
 * interstitials are set up behind the static adsInitialized, and a backup unit is loaded only
 * after the primary fails. A Facebook banner is attached at the bottom, and the layout's Google
 * AdView is loaded instead if that banner errors or cannot be built.
 */
package com.misavio.waterfallphotoframes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ThemeActivity extends AppCompatActivity implements InterstitialAdListener{

    /**
     * Each click listener passes its thumbnail's zero-based order to openImage, so image1 gives 0
     * and image8 gives 7.
     */
    ImageView themeImage1,themeImage2,themeImage3,themeImage4,themeImage5,themeImage6,themeImage7,themeImage8;

    /**
     * Rebuilt on every openImage call to carry the tapped index under "pos".
     */
    Bundle positionExtras;

    AdView bannerAdView;
    InterstitialAd primaryInterstitial, backupInterstitial;
    private ShareActionProvider shareActionProvider;
    com.facebook.ads.AdView facebookBannerAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Static, so it is shared by every ThemeActivity in the process: the first onCreate builds and
     * loads the Google interstitials and sets it true, and later instances skip that block.
     */
    static boolean adsInitialized=false;

    /**
     * Set true by onAdLoaded and false by onError of the Facebook interstitial; openImage shows
     * the Facebook ad only while this is true.
     */
    boolean facebookAdLoaded =false;
    /**
     * Set true only after the Facebook interstitial reports an error; openImage then tries the
     * primary Google interstitial. Both flags start false, so a tap before either callback shows
     * no ad.
     */
    boolean googleAdFallback =false;

    /**
     * Creates a fresh Facebook interstitial with this activity as its listener, so the load result
     * arrives in onAdLoaded or onError below.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial  = new com.facebook.ads.InterstitialAd(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Exceptions here and in the other empty catch blocks are ignored, so onCreate goes on
        // with the remaining setup steps.
        try {
            setContentView(R.layout.theme);
        }catch(Exception ex){

        }
        try{
            loadFacebookInterstitial();
        }catch(Exception ex){

        }

        // Only the primary Google unit is requested right away; the backup gets its unit id and
        // first request only after the primary fails.
        if(!adsInitialized) {
            //Google Ad
            try {
                primaryInterstitial = new InterstitialAd(this);
                backupInterstitial = new InterstitialAd(this);

                primaryInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
                AdRequest adRequest = new AdRequest.Builder().build();
                primaryInterstitial.loadAd(adRequest);
            }catch (Exception ex){

            }
            // The listener drives the chain: on failure it switches to the backup unit, and on
            // close it requests a new primary ad so that a later showGoogleInterstitial can find
            // one loaded.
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
                    }catch(Exception ex){

                    }
                    //fallback to backup
                    backupInterstitial.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {

                        }
                        // Each failed backup load immediately issues a new backup request.
                        @Override
                        public void onAdFailedToLoad(int errorCode){
                            super.onAdFailedToLoad(errorCode);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            backupInterstitial.loadAd(adRequest);
                        }
                        // Requests a new backup ad after the shown one is dismissed.
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            AdRequest adRequest = new AdRequest.Builder().build();
                            backupInterstitial.loadAd(adRequest);
                        }
                    });
                }

                // After the primary ad is dismissed, a new request is issued, so the next
                // showGoogleInterstitial has an ad once this load completes.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    primaryInterstitial.loadAd(adRequest);
                }
            });
            adsInitialized =true;
        }
        //Banner
        try {
            // Facebook banner, 50dp high and full width, pinned to the bottom of botmainlay.
            facebookBannerAd = new com.facebook.ads.AdView(ThemeActivity.this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.botmainlay);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(facebookBannerAd, params);
            facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
                // On a Facebook banner error, the Google AdView already in the layout (adView) is
                // loaded as the fallback.
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        bannerAdView = (AdView) findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerAdView.loadAd(adRequest);
                    }catch(Exception e){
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
        }catch (Exception ex){
            // Reached if building or attaching the Facebook banner throws, for example when
            // botmainlay is not found and addView runs on null; the Google banner is loaded at
            // once.
            ex.printStackTrace();
            try {
                bannerAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
            }catch (Exception e2){
                ex.printStackTrace();
            }
        }



        try {
            themeImage1= (ImageView) findViewById(R.id.image1);
            themeImage2= (ImageView) findViewById(R.id.image2);
            themeImage3= (ImageView) findViewById(R.id.image3);
            themeImage4= (ImageView) findViewById(R.id.image4);
            themeImage5= (ImageView) findViewById(R.id.image5);
            themeImage6= (ImageView) findViewById(R.id.image6);
            themeImage7= (ImageView) findViewById(R.id.image7);
            themeImage8= (ImageView) findViewById(R.id.image8);
        }catch (Exception ex){

        }

		// Tints the action bar a fixed red and shows the up arrow; that arrow's item is not
		// matched in onOptionsItemSelected, so it is passed to super.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ee0000")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try{
            // For example, tapping image3 calls openImage(2).
            themeImage1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(0);
                }
            });
            themeImage2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(1);
                }
            });
            themeImage3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(2);
                }
            });
            themeImage4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(3);
                }
            });
            themeImage5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(4);
                }
            });
            themeImage6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(5);
                }
            });
            themeImage7.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(6);
                }
            });
            themeImage8.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openImage(7);
                }
            });
        }catch(Exception ex){

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The share provider receives its intent once, when the menu is first created.
        MenuInflater menuInflater = getMenuInflater();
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

        // Both link items return true even when startActivity throws (for example, when no browser
        // is installed), so the item counts as handled; any other item goes to super.
        switch (item.getItemId()) {

            case R.id.aboutus:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(String.format("http://www.appmaker.example")));
                    startActivity(intent);
                }catch(Exception ex){

                }
                    return true;

            case R.id.likeus:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            String.format("https://www.facebook.com/ExampleAppMaker")));
                    startActivity(i);
                }catch(Exception ex){

                }
                    return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose subject and body are fixed strings; the share
     * provider lets the user pick the target app.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Please Download FlowerPhotoFrames App from Google Play: https://play.google.com/store/apps/details?id=com.example.flowerphotoframes";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "FlowerPhotoFrames App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return shareIntent;
    }
    /**
     * Starts MainActivity first and then shows an interstitial over it: the Facebook ad if
     * facebookAdLoaded is true, otherwise the primary Google ad if googleAdFallback is set and
     * that ad has loaded. Example: tapping image5 calls openImage(4), so MainActivity receives pos
     * 4.
     */
    public void openImage(int srNo)
    {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        positionExtras = new Bundle();
        positionExtras.putInt("pos", srNo);
        intent.putExtras(positionExtras);
        startActivity(intent);
        // The Facebook ad wins whenever it has reported loaded, even if a Google ad is also ready.
        if(facebookAdLoaded){
                facebookInterstitial.show();
        }else{
            if(googleAdFallback){
                showGoogleInterstitial();
            }
        }
    }
    /**
     * Only defers to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Facebook interstitial failed: mark it unavailable and turn on the Google fallback for later
     * taps.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        facebookAdLoaded =false;
        googleAdFallback =true;
    }

    /**
     * A loaded Facebook ad takes over again and switches the Google fallback off.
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
     * Shows the primary Google interstitial only once it has finished loading; the backup is never
     * shown from this screen.
     */
    public void showGoogleInterstitial() {
        if (primaryInterstitial.isLoaded()) {
            primaryInterstitial.show();
        }
    }
}

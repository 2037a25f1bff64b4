/*
 * Runs the app's start screen. Two pulsing buttons open ChooseImage in male or female mode once
 * storage permissions are granted. A third button plays a rewarded video that persistently unlocks
 * watermark removal, and after that it links to the publisher's store page. In the background the
 * activity downloads two XML app lists over HTTP into a private directory and parses them to fill
 * fifteen fixed promo buttons and an exit-screen grid, each of which opens a Play Store listing.
 * Interstitial, native and rewarded ads from the Google Mobile Ads SDK appear on the front screen
 * and in a two-step exit dialog raised by the back key, while the shared flags demoLoaded and
 * showNativeAd decide whether downloads are retried and whether a freshly loaded native ad is
 * displayed.
 */
package com.dalladex.caricaturemaker;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dalladex.caricaturemaker.manage.CaricatureApplication;
import com.dalladex.caricaturemaker.manage.NativeAdBinder;
import com.dalladex.caricaturemaker.manage.InterstitialAdView;
import com.dalladex.caricaturemaker.manage.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Static, so it can be read without an instance of this activity. The men and women buttons
     * set it to true or false right before they start ChooseImage.
     */
    public static boolean isMaleMode = true;
    public ImageButton menButton, womenButton;
    /**
     * Static along with watermarkText; onCreate and onRewarded both swap this pair to the "More
     * Apps" icon and label once the unlock flag is stored.
     */
    public static ImageButton watermarkButton;
    public static TextView watermarkText;
    /**
     * The front-screen image, already scaled to fit the display; it is kept in a field so
     * onDestroy can recycle it.
     */
    Bitmap frontScreenBitmap;
    ImageView frontScreenView;

    /**
     * Display size in pixels, read in onCreate. Icon tasks fit each downloaded icon into a box one
     * fifth of each dimension.
     */
    int screenWidth, screenHeight;
    Typeface typeface;

    GridView gridView;
    RelativeLayout exitLayout, gifLayout, exitLayoutMoreApps;

    Button noButton, yesButton, exitButton, appCancelButton, appExitButton;
    ImageView logoView;


    InterstitialAd interstitialAd;
    public TextView moreAppsText;

    boolean gridLoaded;
    private RewardedVideoAd rewardedAdController;


    Snackbar snackbar;
    /**
     * The latest ad delivered to loadNativeAd; the previous one is destroyed when it is replaced,
     * and the last one is destroyed in onDestroy.
     */
    UnifiedNativeAd nativeAd;

    /**
     * Source of the promo-button list. The host comes from the promo.server system property, with
     * a fixed fallback, and the download is stored as Demo_apps.xml.
     */
    String firstScreenXmlUrl = "http://" + System.getProperty("promo.server", "203.0.113.10") + "/maneditor/firstscreen_Smarty.xml";
    /**
     * One of three parallel arrays filled by ExitAppsParseTask, where index i of each describes
     * the same grid entry. GridAdapter reads them by position and the grid click handler reads the
     * package array.
     */
    String[] gridAppNames = null;
    /**
     * Source of the exit-grid list, which is stored as exitadd.xml.
     */
    String exitAdXmlUrl = "http://" + System.getProperty("promo.server", "203.0.113.10") + "/exampleads/exitad_new.xml";
    String[] gridAppPackages = null;
    String[] gridAppImageUrls = null;

    private String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    private String admobAppId = "YOUR_ADMOB_APP_ID";

    /**
     * Becomes true when the first icon task finishes. While it is false, onRestart and
     * onBackPressed start both list downloads again.
     */
    boolean demoLoaded = false;
    /**
     * Package names by promo-button index, where index 0 belongs to app_id1. It stays null until a
     * promo list is parsed, and until then openStore falls back to a publisher search.
     */
    String[] demoAppPackages = null;

    /**
     * Cleared before the screen is left (starting ChooseImage, exiting, or finishing while
     * offline), so a native ad that arrives later is kept but not inflated into the front-screen
     * placeholder.
     */
    boolean showNativeAd = true;


    /**
     * Returns true only when reading is already allowed. Below API 23 permissions are granted at
     * install, so the result is true. Otherwise a missing permission starts the runtime request
     * and returns false, and the user's answer arrives later in onRequestPermissionsResult with
     * request_code.
     */
    private boolean requestReadStoragePermission(int request_code) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        boolean flag = false;

        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request_code);
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Same pattern for write access. Callers pass 51, the only request code that
     * onRequestPermissionsResult acts on.
     */
    private boolean requestWriteStoragePermission(int request_code) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        boolean flag = false;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request_code);

            } else
                flag = true;
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Asks for a rewarded video. The outcome arrives through the listener methods below, because
     * onCreate registered this activity as the listener. It is called at start-up and again when
     * the watermark button finds no ad ready.
     */
    private void loadRewardedAd() {

        rewardedAdController.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Runs when the user earns the reward. The flag is stored so the unlock survives restarts,
        // and the button then becomes the same More Apps link that onCreate sets up on later
        // launches.
        Toast.makeText(this, "Watermark Removed", Toast.LENGTH_SHORT).show();
        setWatermarkRemoved(true);
        if (isWatermarkRemoved()) {
            watermarkButton.setImageResource(R.drawable.more_apps);
            watermarkText.setText("More Apps");
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    public boolean isWatermarkRemoved() {
        // Reads "key_name" from the "MyPref" preferences, defaulting to false until onRewarded has
        // stored true.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return sp.getBoolean("key_name", false);
    }

    public void setWatermarkRemoved(boolean logic) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key_name", logic);
        // commit writes synchronously, so an isWatermarkRemoved call straight afterwards, as in
        // onRewarded, sees the new value.
        editor.commit();
    }

    /**
     * Deletes the cache directory itself along with its contents. Any exception is swallowed,
     * because the only caller is onDestroy.
     */
    public void clearCacheDir(Context context) {
        try {
            File dir = context.getCacheDir();
            this.deleteRecursive(dir);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Works depth-first: children are removed before their directory, since a directory that still
     * has entries cannot be deleted. It returns false at the first failure and leaves the rest in
     * place. For example, cache/a/b.txt is removed as b.txt, then a, then cache. A null argument,
     * or a path that is neither a file nor a directory, gives false.
     */
    public boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            for (int i = 0; i < children.length; ++i) {
                boolean success = this.deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }

            return dir.delete();
        } else {
            return dir != null && dir.isFile() ? dir.delete() : false;
        }
    }

    /**
     * Runs pending finalizers and then asks for collection twice; each of these calls is only a
     * request that the VM may ignore.
     */
    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Looks at the single most recent task and returns true only when its top activity belongs to
     * a different package. An empty list or any exception gives false, so callers that skip store
     * links on true still open them when the answer is unknown.
     */
    public boolean isOtherAppInForeground(Context context) {
        boolean result;
        try {
            ActivityManager processInfo = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List taskInfo = processInfo.getRunningTasks(1);
            if (taskInfo.isEmpty() || ((ActivityManager.RunningTaskInfo) taskInfo.get(0)).topActivity.getPackageName().equals(context.getPackageName())) {
                return false;
            }

            result = true;
        } catch (Exception e) {
            return false;
        }

        return result;
    }

    /**
     * Scans every network that getAllNetworkInfo reports and returns true at the first CONNECTED
     * one. A missing service, a null array, or no connected network all give false. The result
     * gates the exit dialog, the downloads and the store links.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInformation = connectivityManager.getAllNetworkInfo();
            if (networkInformation == null) {
                return false;
            } else {
                for (int i = 0; i < networkInformation.length; ++i) {
                    if (networkInformation[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Starts DemoXmlDownloadTask from its own background thread and returns null; the lint
     * suppression covers calling execute off the main thread.
     */
    public class DemoStartTask extends AsyncTask<String, String, String> {

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... strings) {
            DemoXmlDownloadTask demoXmlDownloadService = new DemoXmlDownloadTask();
            demoXmlDownloadService.execute();
            return null;
        }
    }

    /**
     * Second step of the promo chain. It reads Demo_apps.xml from the private "Caricature Maker"
     * directory and hands every "application" element to the main thread.
     */
    public class DemoAppsParseTask extends AsyncTask<String, Void, NodeList> {

        protected void onPreExecute() {
        }

        /**
         * Any failure (a missing or empty file, or malformed XML) returns null. onPostExecute then
         * throws on its first getLength, that exception is swallowed, and the buttons stay as they
         * were.
         */
        protected NodeList doInBackground(String... params) {
            try {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Caricature Maker", Context.MODE_PRIVATE);
                File mypath = new File(directory, "Demo_apps.xml");
                InputStream inputStream = new FileInputStream(mypath.getPath());
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(inputStream));
                inputStream.close();
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("application");

                System.out.println("Node" + nList.getLength());

                return nList;
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
                return null;
            }
        }

        /**
         * For each application element this reads the first text child of its first apkid, appname
         * and imageurl elements, records the package at the same index, and fills the matching
         * button. The array is allocated before the loop, so entries before a failing one keep
         * their package and button while the catch ends the loop. Index 15 and above has no
         * button, so setupAppButton throws there and at most fifteen buttons are filled.
         */
        protected void onPostExecute(NodeList nList) {

            try {
                demoAppPackages = new String[nList.getLength()];
                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);
                    Element eElement = (Element) nNode;
                    String apkid = eElement.getElementsByTagName("apkid").item(0).getChildNodes().item(0).getNodeValue();
                    System.out.println("value" + apkid);
                    demoAppPackages[i] = apkid;

                    String appname = eElement.getElementsByTagName("appname").item(0).getChildNodes().item(0).getNodeValue();
                    System.out.println("value" + appname);

                    String imageurl = eElement.getElementsByTagName("imageurl").item(0).getChildNodes().item(0).getNodeValue();
                    System.out.println("value" + imageurl);

                    setupAppButton(i, apkid, imageurl, appname);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * First step of the promo chain: it downloads the list and then starts the parse task from
     * onPostExecute.
     */
    public class DemoXmlDownloadTask extends AsyncTask<String, Void, URLConnection> {

        protected void onPreExecute() {
        }

        protected URLConnection doInBackground(String... arg0) {
            try {
                URL url = new URL(firstScreenXmlUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                // The connection is made before the old file is touched, so an unreachable host
                // leaves the previous copy in place for the parse task.
                c.connect();

                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Caricature Maker", Context.MODE_PRIVATE);
                File mypath = new File(directory, "Demo_apps.xml");

                // Any existing copy is deleted and recreated empty before writing. If the response
                // cannot be read after this point, the file stays empty or partial and the parse
                // returns null.
                if (mypath.exists()) {
                    if (mypath.delete()) {
                        System.out.println("******* file Deleted :" );
                    } else {
                        System.out.println("******* file not Deleted :");
                    }

                }
                mypath.createNewFile();

                FileOutputStream fos = new FileOutputStream(mypath);
                InputStream is = c.getInputStream();

                int len1 = 0;
                byte[] buffer = new byte[1024];

                // Copies the response body in 1024-byte chunks until read reports the end of the
                // stream.
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                c.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Always returns null; onPostExecute ignores its argument.
            return null;
        }

        /**
         * Runs on the main thread whether the download succeeded or not, so the parse reads
         * whatever the file holds at that moment.
         */
        protected void onPostExecute(URLConnection result) {
            DemoAppsParseTask demoAppsParseService = new DemoAppsParseTask();
            demoAppsParseService.execute();
        }
    }

    /**
     * Same download chain for the exit grid: it writes exitadd.xml and then starts
     * ExitAppsParseTask.
     */
    public class ExitXmlDownloadTask extends AsyncTask<String, Void, URLConnection> {

        protected void onPreExecute() {
        }

        protected URLConnection doInBackground(String... arg0) {
            System.out.println("^^^^^^^^^^^^^ dobackground ");
            try {
                URL url = new URL(exitAdXmlUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();

                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Caricature Maker", Context.MODE_PRIVATE);
                // Uses a different file name from the promo list, so the two chains, which are
                // started together, write separate files.
                File mypath = new File(directory, "exitadd.xml");

                if (mypath.exists()) {
                    if (mypath.delete()) {
                        System.out.println("******* file Deleted :" );
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                mypath.createNewFile();

                FileOutputStream fos = new FileOutputStream(mypath);
                InputStream is = c.getInputStream();

                int len1 = 0;
                byte[] buffer = new byte[1024];

                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                is.close();
                c.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(URLConnection result) {
            System.out.println("^^^^^^^^^^^^^ onPost ");

            ExitAppsParseTask xmlParserTask = new ExitAppsParseTask();
            xmlParserTask.execute();

        }
    }

    /**
     * Parses exitadd.xml into its "application" elements for the exit grid; any failure yields
     * null.
     */
    public class ExitAppsParseTask extends AsyncTask<String, Void, NodeList> {

        protected void onPreExecute() {
        }

        protected NodeList doInBackground(String... params) {
            System.out.println("^^^^^^^^^^^^^ dobackground nodelist ");
            try {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Caricature Maker", Context.MODE_PRIVATE);
                File mypath = new File(directory, "exitadd.xml");
                InputStream inputStream = new FileInputStream(mypath.getPath());

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(inputStream));
                inputStream.close();
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("application");
                System.out.println("Node" + nList.getLength());

                return nList;
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
                return null;
            }
        }

        /**
         * Allocates the three arrays sized to the element count and fills index i from element i.
         * A null list throws before any array is replaced. A missing child throws mid-loop, after
         * the arrays have already been replaced with partly filled ones, and in that case the grid
         * keeps whatever adapter it had. setAdapter is reached only when every entry parsed.
         */
        protected void onPostExecute(NodeList nList) {
            System.out.println("^^^^^^^^^^^^^ onPost node ");
            try {
                gridAppPackages = new String[nList.getLength()];
                gridAppNames = new String[nList.getLength()];
                gridAppImageUrls = new String[nList.getLength()];
                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);
                    Element eElement = (Element) nNode;
                    String APKID = eElement.getElementsByTagName("apkid").item(0).getChildNodes().item(0).getNodeValue();
                    gridAppPackages[i] = APKID;
                    NodeList nodes = eElement.getElementsByTagName("appname").item(0).getChildNodes();
                    gridAppNames[i] = nodes.item(0).getNodeValue();
                    nodes = eElement.getElementsByTagName("imageurl").item(0).getChildNodes();
                    gridAppImageUrls[i] = nodes.item(0).getNodeValue();
                }

                if (gridAppPackages != null && gridAppImageUrls != null && gridAppNames != null)
                    gridView.setAdapter(new GridAdapter(MainActivity.this));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Feeds the exit grid one cell per entry of gridAppPackages; each item and its id are simply
     * the position.
     */
    public class GridAdapter extends BaseAdapter {

        private Context context;
        LayoutInflater inflater = null;

        public GridAdapter(Context context) {
            System.out.println("^^^^^^^^^^^^^ grid view ");
            this.context = context;
        }

        @Override
        public int getCount() {
            // The adapter is created only after the parse has filled the arrays, so
            // gridAppPackages is non-null here.
            return gridAppPackages.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled cell when one is given, and otherwise inflates gridimagelist1.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.gridimagelist1, null);
            }
            // Every call hides the front-screen logo and the more-apps text and sets gridLoaded,
            // so the first cell that is drawn replaces them.
            logoView.setVisibility(View.INVISIBLE);
            moreAppsText.setVisibility(View.INVISIBLE);
            // The holder is rebuilt on each call instead of being stored on the view, so both
            // child lookups repeat for reused cells.
            ViewHolder holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.imageView1);
            holder.titleView = convertView.findViewById(R.id.textView1);
            holder.titleView.setText(gridAppNames[position]);
            // The title font is loaded from assets on every call.
            Typeface typefac = Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Cond.otf");
            holder.titleView.setTypeface(typefac);
            gridLoaded = true;
            // Picasso loads the icon URL for this position, shows ad_logo until it arrives, and
            // resizes the image to the cell with a centre crop.
            RequestCreator requestCreator = Picasso.with(this.context)
                    .load(gridAppImageUrls[position]);
            requestCreator.placeholder(R.drawable.ad_logo);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(holder.iconView);

            return convertView;
        }

        /**
         * Groups a cell's icon and title views.
         */
        public class ViewHolder {
            ImageView iconView;
            TextView titleView;
        }
    }

    // load Interstitial ad

    public void loadInterstitialAd() {

        // Each call builds a new InterstitialAd and starts loading it, replacing the field's
        // earlier instance. It is called from onCreate, from both cancel buttons of the exit
        // dialog, and from onBackPressed when nothing is loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                System.out.println("@@@@@@@@@@@ onAdClosed MAIN");
                // Loads a fresh ad after one closes, so the next back press has one to show.
                loadInterstitialAd();
            }

            public void onAdFailedToLoad(int errorcode) {
                // No retry happens here; the next attempt comes when onBackPressed finds nothing
                // loaded or a dialog is cancelled.
                System.out.println("@@@@@@@@@@@ onAdFailedToLoad MAIN");
            }

            public void onAdOpened() {

            }

            public void onAdLoaded() {
                System.out.println("@@@@@@@@@@@ onAdLoaded MAIN");

            }

            @Override
            public void onAdImpression() {

            }

        });

    }

    // Native ad section

    public void loadNativeAd() {
        // Initializes the SDK with the app id and then builds a loader for one unified native ad
        // on nativeAdUnitId, with the request flagged for a test device. It is called on an online
        // start, in onRestart, and in onBackPressed.
        MobileAds.initialize(this, admobAppId);

        AdRequest.Builder requestBuilder = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID");
        AdLoader.Builder builder = new AdLoader.Builder(this, nativeAdUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The previous ad is destroyed before it is replaced, so each load keeps only one
                // native ad alive.
                if (nativeAd != null) nativeAd.destroy();
                nativeAd = unifiedNativeAd;

                // When the flag is off, the ad is still stored (for onDestroy) but no view is
                // inflated.
                if (showNativeAd) {
                    FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);

                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified_layout, null);

                    if (nativeAd != null) {
                        // The bound view replaces whatever the front-screen placeholder held, so
                        // repeated loads show a single ad.
                        new NativeAdBinder(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                }
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video assets in native ads start muted.
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        // The front-screen image is hidden while an ad is loaded and shown again if loading fails
        // or the ad is opened.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                frontScreenView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                frontScreenView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frontScreenView.setVisibility(View.INVISIBLE);
            }


        });

        // Issues the request; results come back through the callbacks registered above.
        builder.build().loadAd(requestBuilder.build());


    }


    public void showNativeAdInPlaceholder() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        // Fills the exit-dialog placeholder. When the application class already holds both a
        // loader builder and an ad, that ad is shown at once; otherwise a NativeAdView is created
        // with this activity and asked to load.
        if (CaricatureApplication.adLoaderBuilder != null && CaricatureApplication.nativeAd != null) {
            initializeNativeAdView();
        } else {
            NativeAdView nativeAdLoader =
                    new NativeAdView(MainActivity.this);
            nativeAdLoader.loadAd(MainActivity.this);
        }
    }

    // shows the already loaded shared native ad in the exit dialog
    private void initializeNativeAdView() {
        // Inflates the ad layout into fl_adplaceholder2. The app-wide ad is copied into a local
        // variable so the null check and the binding use the same reference. Any exception,
        // including a missing placeholder, is swallowed.
        try {
            FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder2);

            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.ad_unified_layout, null);

            UnifiedNativeAd cachedAd = CaricatureApplication.nativeAd;
            if (cachedAd == null) {
                return;
            }
            new NativeAdBinder(cachedAd, adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onRestart() {
        // Returning to this screen reloads the native ad and, if no promo icon has arrived yet,
        // starts both list downloads again.
        loadNativeAd();
        if (!demoLoaded) {
            DemoStartTask downloadService = new DemoStartTask();
            downloadService.execute();
            fetchAppLists();
        }
        super.onRestart();
    }

    public void fetchAppLists() {
        // Starts the exit-list download, which chains its own parse, and also starts a separate
        // parse task straight away. Either parse that succeeds installs a new grid adapter.
        System.out.println("^^^^^^^^^^^^^ parse url ");
        ExitXmlDownloadTask parseXmlService = new ExitXmlDownloadTask();
        parseXmlService.execute();
        ExitAppsParseTask xmlParserTask = new ExitAppsParseTask();
        xmlParserTask.execute();
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Scales uniformly so the result fits inside the target box with its aspect ratio kept.
        // For example, a 512x512 icon fitted into 216x384 (a 1080x1920 screen divided by five)
        // gives a width scale of 0.421875 and a height scale of 0.75. The smaller scale wins, so
        // the result is 216x216. Any failure, such as a null bitmap, returns the input unchanged.
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // fit inside the target size, keeping the aspect ratio
            if (h != targetHeight || w != targetWidth) {
                float new_scale_width = (float) targetWidth / w;
                float new_scale_height = (float) targetHeight / h;
                float adjust_scale = (new_scale_width < new_scale_height) ? new_scale_width : new_scale_height;

                // The int casts truncate, so a side can come out one pixel short of the target.
                w = (int) (w * adjust_scale);
                h = (int) (h * adjust_scale);
            }

            // Runs even when the size already matches, in which case the bitmap is copied at the
            // same dimensions.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            return bitmap;
        } catch (Exception e) {

        }
        return bitmap;
    }

    public void setupAppButton(int position, String apkid, String imageUrl, String appname) {
        ImageButton appImage = null;
        TextView appName = null;
        // Maps list index 0 to 14 onto the fixed app_idN/app_nameN pairs, with N one more than the
        // index. Any other index leaves both views null, the next line throws, and the caller's
        // catch ends its loop.
        switch (position) {
            case 0:
                appImage = findViewById(R.id.app_id1);
                appName = findViewById(R.id.app_name1);
                break;
            case 1:
                appImage = findViewById(R.id.app_id2);
                appName = findViewById(R.id.app_name2);
                break;
            case 2:
                appImage = findViewById(R.id.app_id3);
                appName = findViewById(R.id.app_name3);
                break;
            case 3:
                appImage = findViewById(R.id.app_id4);
                appName = findViewById(R.id.app_name4);
                break;
            case 4:
                appImage = findViewById(R.id.app_id5);
                appName = findViewById(R.id.app_name5);
                break;
            case 5:
                appImage = findViewById(R.id.app_id6);
                appName = findViewById(R.id.app_name6);
                break;
            case 6:
                appImage = findViewById(R.id.app_id7);
                appName = findViewById(R.id.app_name7);
                break;
            case 7:
                appImage = findViewById(R.id.app_id8);
                appName = findViewById(R.id.app_name8);
                break;
            case 8:
                appImage = findViewById(R.id.app_id9);
                appName = findViewById(R.id.app_name9);
                break;
            case 9:
                appImage = findViewById(R.id.app_id10);
                appName = findViewById(R.id.app_name10);
                break;
            case 10:
                appImage = findViewById(R.id.app_id11);
                appName = findViewById(R.id.app_name11);
                break;
            case 11:
                appImage = findViewById(R.id.app_id12);
                appName = findViewById(R.id.app_name12);
                break;
            case 12:
                appImage = findViewById(R.id.app_id13);
                appName = findViewById(R.id.app_name13);
                break;
            case 13:
                appImage = findViewById(R.id.app_id14);
                appName = findViewById(R.id.app_name14);
                break;
            case 14:
                appImage = findViewById(R.id.app_id15);
                appName = findViewById(R.id.app_name15);
                break;
            default:
                break;
        }

        appName.setText(appname);
        appName.setTypeface(typeface);
        // The icon's parent must be a RelativeLayout, or this cast throws; that parent gets the
        // rounded background.
        final RelativeLayout shapeLayout = (RelativeLayout) appImage.getParent();
        shapeLayout.setBackgroundResource(R.drawable.apps_bg_shape);

        // The icon is fetched off the main thread and set on the button when it arrives.
        AppIconLoadTask loadService = new AppIconLoadTask(imageUrl, appImage);
        loadService.execute();
    }

    /**
     * Downloads one promo icon and puts it into its button.
     */
    public class AppIconLoadTask extends AsyncTask<String, Void, Bitmap> {

        private String url;
        private ImageButton button;

        private AppIconLoadTask(String appImageUrl, ImageButton appIcon) {

            this.url = appImageUrl;
            this.button = appIcon;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Opens the URL, decodes the stream into a bitmap, and returns null on any failure.
            try {
                Bitmap bm;
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                InputStream is = conn.getInputStream();
                bm = BitmapFactory.decodeStream(is);
                is.close();
                return bm;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Collapses the loading-animation layout to zero height on the first result and fits
            // the icon into a box one fifth of the screen. Because scaleBitmap hands back its
            // input on error, a failed download still reaches the demoLoaded line, so it too stops
            // later retries.
            super.onPostExecute(bitmap);
            gifLayout.getLayoutParams().height = 0;
            try {
                bitmap = scaleBitmap(bitmap, screenWidth / 5, screenHeight / 5);
                button.setImageBitmap(bitmap);
                demoLoaded = true;
            } catch (Exception e) {

            }
        }
    }

    public void openStore(View view) {

        // Before any promo list has been parsed, this opens a publisher search, first with the
        // market scheme and then with the web page as fallback.
        if (demoAppPackages == null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Developer")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example Developer")));
            }

            return;
        }

        String packageName = "com.example.echonatureeditor";
        // Maps app_idN to demoAppPackages[N-1]; any other view id keeps the default package name.
        switch (view.getId()) {
            case R.id.app_id1:
                packageName = demoAppPackages[0];
                break;
            case R.id.app_id2:
                packageName = demoAppPackages[1];
                break;
            case R.id.app_id3:
                packageName = demoAppPackages[2];
                break;
            case R.id.app_id4:
                packageName = demoAppPackages[3];
                break;
            case R.id.app_id5:
                packageName = demoAppPackages[4];
                break;
            case R.id.app_id6:
                packageName = demoAppPackages[5];
                break;
            case R.id.app_id7:
                packageName = demoAppPackages[6];
                break;
            case R.id.app_id8:
                packageName = demoAppPackages[7];
                break;
            case R.id.app_id9:
                packageName = demoAppPackages[8];
                break;
            case R.id.app_id10:
                packageName = demoAppPackages[9];
                break;
            case R.id.app_id11:
                packageName = demoAppPackages[10];
                break;
            case R.id.app_id12:
                packageName = demoAppPackages[11];
                break;
            case R.id.app_id13:
                packageName = demoAppPackages[12];
                break;
            case R.id.app_id14:
                packageName = demoAppPackages[13];
                break;
            case R.id.app_id15:
                packageName = demoAppPackages[14];
                break;
            default:
                break;
        }


        try {
            // The market scheme opens the store app. When no app handles it,
            // ActivityNotFoundException triggers the web-page fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first hides any permission snackbar.
        if (snackbar != null) snackbar.dismiss();

        // Shows a loaded interstitial, or otherwise starts loading one for the next press.
        if (interstitialAd.isLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }

        loadNativeAd();

        // When online, the first exit step is shown with a native ad in its placeholder, and the
        // downloads are retried if no icon has arrived. When offline, the activity closes
        // immediately.
        if (isNetworkConnected()) {
            exitLayout.setVisibility(View.VISIBLE);
            showNativeAdInPlaceholder();
            if (!demoLoaded) {
                DemoStartTask downloadService = new DemoStartTask();
                downloadService.execute();
                fetchAppLists();
            }
        } else {
            showNativeAd = false;
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title and fullscreen are set before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Asks for write access with code 51 and read access with code 1; only code 51 gets a
        // result handler below.
        requestWriteStoragePermission(51);
        requestReadStoragePermission(1);


        // The SDK is initialized before the rewarded instance is fetched and loaded.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        rewardedAdController = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAdController.setRewardedVideoAdListener(this);

        loadRewardedAd();

        menButton = findViewById(R.id.caricature_men);
        womenButton = findViewById(R.id.caricature_women);
        watermarkText = findViewById(R.id.watermark_text_view);
        watermarkButton = findViewById(R.id.watermark_remover);

        // Constructed with this activity; the reference is not kept.
        new InterstitialAdView(MainActivity.this);

        try {
            System.out.println("####### RetrievedSharedPreference() " + isWatermarkRemoved());
            // Restores the stored unlock, so every launch after the reward shows the More Apps
            // form of the button.
            if (isWatermarkRemoved()) {
                watermarkButton.setImageResource(R.drawable.more_apps);
                watermarkText.setText("More Apps");

            }
        } catch (Exception ignored) {
        }


        menButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both checks must pass. Because && short-circuits, a tap while write access is
                // missing requests only write access. The mode is set before ChooseImage starts.
                if (requestWriteStoragePermission(51) && requestReadStoragePermission(1)) {
                    isMaleMode = true;
                    Intent mainIntent = new Intent(MainActivity.this, ChooseImage.class);
                    startActivity(mainIntent);
                    showNativeAd = false;
                }

            }
        });

        womenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (requestWriteStoragePermission(51) && requestReadStoragePermission(1)) {
                    isMaleMode = false;
                    Intent mainIntent = new Intent(MainActivity.this, ChooseImage.class);
                    startActivity(mainIntent);
                    showNativeAd = false;
                }

            }
        });

        watermarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Once unlocked, the button opens the developer page when online and this app is
                // in front. While locked, it shows the rewarded ad if one is ready, or otherwise
                // starts a load so a later tap can show it. Without a network, a toast asks the
                // user to connect.
                if (isWatermarkRemoved()) {

                    if (isNetworkConnected()) {
                        if (!isOtherAppInForeground(getApplicationContext())) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                            } catch (ActivityNotFoundException anfe) {

                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                            }
                        }

                    } else {
                        Toast.makeText(MainActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                    }

                } else if (isNetworkConnected()) {

                    if (rewardedAdController.isLoaded()) {
                        rewardedAdController.show();
                    } else {

                        loadRewardedAd();

                    }
                } else {
                    Toast.makeText(MainActivity.this, "Please connect to Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One Animation instance is shared by all three buttons.
        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
        menButton.startAnimation(pulseAnimation);
        womenButton.startAnimation(pulseAnimation);
        watermarkButton.startAnimation(pulseAnimation);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        logoView = findViewById(R.id.logo);
        moreAppsText = findViewById(R.id.text_moreapps);

        final LottieAnimationView animationView = findViewById(R.id.animation_view);
        // Drives the Lottie animation's progress from 0 to 1 once, over ten seconds.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(10000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationView.setProgress((Float) animation.getAnimatedValue());
            }
        });
        anim.start();
        gifLayout = findViewById(R.id.gif);
        moreAppsText = findViewById(R.id.text_moreapps);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/proxima.OTF");

        frontScreenView = findViewById(R.id.front_screen);
        // Decodes the front_screen resource and fits it inside the screen size.
        frontScreenBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.front_screen), screenWidth, screenHeight);
        frontScreenView.setImageBitmap(frontScreenBitmap);

        // The second exit step, which stays hidden until the yes button is pressed.
        exitLayoutMoreApps = findViewById(R.id.exit_layout_more_apps);
        exitLayoutMoreApps.setVisibility(View.INVISIBLE);
        appCancelButton = findViewById(R.id.app_cancel);
        appExitButton = findViewById(R.id.app_exit);

        appCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog, asks a new NativeAdView to load with the
                // application context, and starts a fresh interstitial for the next back press.
                exitLayoutMoreApps.setVisibility(View.INVISIBLE);
                NativeAdView nativeAdLoader =
                        new NativeAdView(MainActivity.this);
                nativeAdLoader.loadAd(getApplicationContext());
                loadInterstitialAd();

            }
        });

        appExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayoutMoreApps.setVisibility(View.INVISIBLE);
                showNativeAd = false;
                finish();
            }
        });

        // Buttons of the first exit step: no stays on the screen, yes moves to the more-apps step,
        // and exit finishes the activity.
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitButton = findViewById(R.id.exit);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                NativeAdView nativeAdLoader =
                        new NativeAdView(MainActivity.this);
                nativeAdLoader.loadAd(getApplicationContext());
                loadInterstitialAd();

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                exitLayoutMoreApps.setVisibility(View.VISIBLE);

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                showNativeAd = false;
                finish();
            }
        });


        // Only an online start loads the native ad and both lists. An offline start waits for
        // onRestart, the back key, or a granted write permission.
        if (isNetworkConnected()) {
            loadNativeAd();
            DemoStartTask downloadService = new DemoStartTask();
            downloadService.execute();
            fetchAppLists();
            moreAppsText.setVisibility(View.INVISIBLE);
        }


        gridView = findViewById(R.id.gridView1);
        // A grid tap opens the store page for the package at that position, and does nothing when
        // isOtherAppInForeground reports another app on top.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pkg = gridAppPackages[position];
                if (!isOtherAppInForeground(getApplicationContext())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                    }
                }
            }
        });

        findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the developer page only when online and this app is in front.
                if (isNetworkConnected()) {
                    if (!isOtherAppInForeground(getApplicationContext())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                        } catch (android.content.ActivityNotFoundException anfe) {


                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en")));
                        }
                    }
                }
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page in a browser; if nothing can handle it, the exception is
                // ignored.
                if (!isOtherAppInForeground(getApplicationContext())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/privacypolicynew.php")));
                    } catch (android.content.ActivityNotFoundException anfe) {

                    }
                }
            }
        });

        // Starts the first interstitial load so a back press can show one.
        loadInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the rewarded controller and the stored native ad, recycles the front bitmap,
        // clears the cache directory and requests collection.
        rewardedAdController.destroy(this);

        if (nativeAd != null) {
            nativeAd.destroy();
        }

        // The bitmap is recycled and the field is nulled, so a second pass cannot touch the
        // recycled bitmap.
        if (frontScreenBitmap != null) {
            frontScreenBitmap.recycle();
            frontScreenBitmap = null;
        }

        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        this.clearCacheDir(this);
        this.forceGarbageCollection();
    }

    @Override
    public void onPause() {
        // Passes the pause on to the rewarded controller before the activity pauses.
        rewardedAdController.pause(this);
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on code 51, the write request; results for code 1 fall through. A grant
        // dismisses the snackbar and starts both list downloads. A denial shows an indefinite
        // snackbar whose ENABLE action opens this app's details in system settings, launched as a
        // new task that stays out of history and recents.
        switch (requestCode) {
            case 51:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Environment.getExternalStorageDirectory().canWrite();
                    if (snackbar != null) snackbar.dismiss();
                    DemoStartTask downloadService = new DemoStartTask();
                    downloadService.execute();
                    fetchAppLists();

                } else {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("ENABLE",

                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            });
                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // Uses the Material library's snackbar_text id to give the message white text,
                    // alongside the red action.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();

                }
        }
    }

    @Override
    public void onResume() {
        // Passes the resume on to the rewarded controller, mirroring onPause.
        rewardedAdController.resume(this);
        super.onResume();

    }

}

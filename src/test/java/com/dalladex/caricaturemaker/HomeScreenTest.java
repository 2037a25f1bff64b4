/*
 * The tests launch MainActivity against a local promo stub and drive it through clicks, permission
 * answers and the back button. TestSupport stands in for network state and the storage grant, and
 * records which intents were started. Watermark removal is checked through the "key_name" flag in
 * "MyPref" and the shared watermarkText label. Native ad statics are cleared before each test so
 * ads load afresh.
 */
package com.dalladex.caricaturemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalladex.caricaturemaker.manage.CaricatureApplication;
import com.dalladex.caricaturemaker.manage.WatermarkRemover;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Native graphics mode is needed so the icon pixels can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * The store page that both more-apps buttons are expected to open.
     */
    static final String DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=Example+Developer&hl=en";

    @Before
    public void setUp() throws Exception {
        // Points the app at the promo stub and clears the native ad state left by earlier tests.
        TestSupport.usePromoServer();
        CaricatureApplication.nativeAd = null;
        CaricatureApplication.adLoaderBuilder = null;
    }

    private MainActivity launch() throws Exception {
        // setup runs the activity through create, start and resume before the test touches it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> true);
        return activity;
    }

    private static String nextUrl(MainActivity activity) {
        Intent intent = TestSupport.nextStarted(activity);
        // Joins the action and the data so one string comparison checks both; returns null when
        // nothing was started.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    private static boolean watermarkRemovedPref(Context context) {
        // Defaults to false when the key has never been written.
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("key_name", false);
    }

    @Test
    public void opensWithPulsingButtonsAnimationAndHiddenExitLayouts() throws Exception {
        MainActivity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exit_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exit_layout_more_apps).getVisibility());
        assertNotNull(activity.menButton.getAnimation());
        assertNotNull(activity.watermarkButton.getAnimation());
        assertEquals("Remove Watermark", MainActivity.watermarkText.getText().toString());
        // Launch asks for a permission with request code 1; the storage answers below use 51.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        LottieAnimationView animation = activity.findViewById(R.id.animation_view);
        // Two seconds on the main looper let the Lottie animation load and advance.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(animation.getComposition());
        assertTrue(animation.getProgress() > 0f);
    }

    @Test
    public void menAndWomenOpenChooseImageOnceStorageIsGranted() throws Exception {
        MainActivity activity = launch();
        // A refused storage answer means the women button starts nothing.
        TestSupport.answerStorageRequest(activity, 51, PackageManager.PERMISSION_DENIED);
        activity.womenButton.performClick();
        assertNull(TestSupport.nextStarted(activity));

        // Both the system grant and the callback answer are needed before a button opens
        // ChooseImage.
        TestSupport.grantStorage();
        TestSupport.answerStorageRequest(activity, 51, PackageManager.PERMISSION_GRANTED);
        activity.womenButton.performClick();
        // Each button sets the static mode that the editor reads later.
        assertFalse(MainActivity.isMaleMode);
        assertEquals(ChooseImage.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        activity.menButton.performClick();
        assertTrue(MainActivity.isMaleMode);
        assertEquals(ChooseImage.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void rewardedAdRemovesTheWatermarkOnlineOnly() throws Exception {
        MainActivity activity = launch();
        TestSupport.setOnline(false);
        activity.watermarkButton.performClick();
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        // Offline, the rewarded ad never runs, so the flag stays false.
        assertFalse(watermarkRemovedPref(activity));

        TestSupport.setOnline(true);
        activity.watermarkButton.performClick();
        TestSupport.idleUntil(() -> true);
        assertTrue(watermarkRemovedPref(activity));
        // Once the reward is earned, the same button becomes More Apps.
        assertEquals("More Apps", MainActivity.watermarkText.getText().toString());
    }

    @Test
    public void removedWatermarkMoreAppsAndPrivacyPolicyOpenTheirPages() throws Exception {
        // The first launch only writes the flag; the second launch reads it at start.
        launch().setWatermarkRemoved(true);
        MainActivity activity = launch();
        assertEquals("More Apps", MainActivity.watermarkText.getText().toString());
        activity.watermarkButton.performClick();
        assertEquals(Intent.ACTION_VIEW + " " + DEVELOPER_PAGE, nextUrl(activity));
        activity.findViewById(R.id.more_apps).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + DEVELOPER_PAGE, nextUrl(activity));
        activity.findViewById(R.id.privacy_policy).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://203.0.113.10/privacypolicynew.php", nextUrl(activity));

        // Offline, the watermark button shows a toast and more_apps starts nothing.
        TestSupport.setOnline(false);
        activity.watermarkButton.performClick();
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.more_apps).performClick();
        assertNull(nextUrl(activity));
    }

    @Test
    public void promoRowShowsTheListedAppsAndOpensTheirStorePages() throws Exception {
        MainActivity activity = launch();
        ImageView firstIcon = activity.findViewById(R.id.app_id1);
        // Waits for both the parse flag and the first icon, since they complete separately.
        TestSupport.idleUntil(() -> activity.demoLoaded && firstIcon.getDrawable() != null);
        assertEquals("Photo Frames", ((TextView) activity.findViewById(R.id.app_name1)).getText().toString());
        assertEquals("Sticker Book", ((TextView) activity.findViewById(R.id.app_name4)).getText().toString());
        // The fifth slot keeps an empty name.
        assertEquals("", ((TextView) activity.findViewById(R.id.app_name5)).getText().toString());
        // The shown icon must carry the stub file's pixels, compared at the centre.
        int iconColor = BitmapFactory.decodeFile("stubs/promo/icons/frames.png").getPixel(24, 24);
        assertEquals(iconColor, ((BitmapDrawable) firstIcon.getDrawable()).getBitmap().getPixel(24, 24));
        // A second parse runs in the background while the row is shown.
        activity.new DemoAppsParseTask().execute();
        // After the background parse, taps must still open the right apps.
        TestSupport.serialTasksDone();
        firstIcon.performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.photoframes", nextUrl(activity));
        activity.findViewById(R.id.app_id4).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.stickerbook", nextUrl(activity));
    }

    @Test
    public void withoutAListAnAppButtonOpensThePublisherSearch() throws Exception {
        // Offline there is no app list, so an app button opens the publisher search.
        TestSupport.setOnline(false);
        MainActivity activity = launch();
        activity.findViewById(R.id.app_id1).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:Example Developer", nextUrl(activity));
    }

    @Test
    public void backShowsTheInterstitialThenTheExitPromptWithItsButtons() throws Exception {
        MainActivity activity = launch();
        InterstitialAd interstitial = activity.interstitialAd;
        // Back shows the loaded interstitial, and a fresh one replaces it.
        assertTrue(interstitial.isLoaded());
        activity.onBackPressed();
        TestSupport.idleUntil(() -> true);
        assertFalse(interstitial.isLoaded());
        assertNotSame(interstitial, activity.interstitialAd);
        View exitLayout = activity.findViewById(R.id.exit_layout);
        assertEquals(View.VISIBLE, exitLayout.getVisibility());

        // No only hides the prompt. The next back finds the native ad bound in its placeholder.
        activity.noButton.performClick();
        assertEquals(View.INVISIBLE, exitLayout.getVisibility());
        TestSupport.idleUntil(() -> true);
        activity.onBackPressed();
        ViewGroup adPlaceholder = activity.findViewById(R.id.fl_adplaceholder2);
        assertTrue(adPlaceholder.getChildAt(0) instanceof UnifiedNativeAdView);

        // Yes swaps the prompt for the more-apps layout, and its exit button finishes.
        activity.yesButton.performClick();
        assertEquals(View.INVISIBLE, exitLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_layout_more_apps).getVisibility());
        activity.exitButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineBackFinishes() throws Exception {
        // Offline, back finishes at once with no prompt.
        TestSupport.setOnline(false);
        MainActivity activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGridListsTheAppsWithIconsAndOpensTheirStorePages() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        activity.yesButton.performClick();
        GridView grid = activity.findViewById(R.id.gridView1);
        // The grid is filled asynchronously, so the test waits for all 6 rows.
        TestSupport.idleUntil(() -> grid.getChildCount() == 6);
        // A second fetch parses in the background while the grid is shown.
        activity.fetchAppLists();
        TestSupport.serialTasksDone();
        // getView builds a fresh row from the adapter, apart from the rows already on screen.
        TextView shownName = grid.getAdapter().getView(0, null, grid).findViewById(R.id.textView1);
        assertEquals("Collage Maker", shownName.getText().toString());
        View first = grid.getChildAt(0);
        TextView name = first.findViewById(R.id.textView1);
        assertEquals("Collage Maker", name.getText().toString());
        assertNotNull(name.getTypeface());
        ImageView icon = first.findViewById(R.id.imageView1);
        int iconColor = BitmapFactory.decodeFile("stubs/promo/icons/collage.png").getPixel(24, 24);
        // Icons load asynchronously, so the test waits until the pixel matches the stub file.
        TestSupport.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24) == iconColor);
        assertEquals(View.INVISIBLE, activity.logoView.getVisibility());

        // Position 2 is the third app in the list.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.cartoonface", nextUrl(activity));
        // Cancel only hides the more-apps layout; app exit finishes the activity.
        activity.appCancelButton.performClick();
        assertEquals(View.INVISIBLE, activity.exitLayoutMoreApps.getVisibility());
        activity.appExitButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadedNativeAdHidesTheFrontScreen() throws Exception {
        MainActivity activity = launch();
        // A loaded native ad replaces the front screen in the first placeholder.
        assertEquals(View.INVISIBLE, activity.frontScreenView.getVisibility());
        ViewGroup adPlaceholder = activity.findViewById(R.id.fl_adplaceholder);
        assertTrue(adPlaceholder.getChildAt(0) instanceof UnifiedNativeAdView);
    }

    @Test
    public void refusedStorageShowsEnableSnackbarAndGrantedStartsTheDownloads() throws Exception {
        TestSupport.setOnline(false);
        MainActivity activity = launch();
        // An interrupted request answers with empty arrays and counts as refused.
        activity.onRequestPermissionsResult(51, new String[0], new int[0]);
        // The empty answer queues the enable snackbar.
        assertTrue(activity.snackbar.isShownOrQueued());
        TestSupport.answerStorageRequest(activity, 51, PackageManager.PERMISSION_DENIED);
        TestSupport.idleUntil(() -> true);
        assertTrue(activity.snackbar.isShown());
        TextView message = activity.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals("App Requires Storage Permissions Please Enable it", message.getText().toString());
        // The snackbar's action opens this app's details page in the system settings.
        activity.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        Intent settings = TestSupport.nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        activity.menButton.performClick();
        TestSupport.grantStorage();
        // A granted answer starts the promo download, and the snackbar is dismissed.
        TestSupport.answerStorageRequest(activity, 51, PackageManager.PERMISSION_GRANTED);
        TextView firstApp = activity.findViewById(R.id.app_name1);
        TestSupport.idleUntil(() -> "Photo Frames".contentEquals(firstApp.getText()));
        assertFalse(activity.snackbar.isShownOrQueued());
    }

    @Test
    public void watermarkRemoverBroadcastPutsTheWatermarkBack() throws Exception {
        launch().setWatermarkRemoved(true);
        MainActivity activity = launch();
        // An explicit broadcast to WatermarkRemover clears the flag and restores the Remove
        // Watermark label.
        activity.sendBroadcast(new Intent(activity, WatermarkRemover.class));
        TestSupport.idleUntil(() -> true);
        assertEquals("Remove Watermark", MainActivity.watermarkText.getText().toString());
        assertFalse(watermarkRemovedPref(activity));
    }
}

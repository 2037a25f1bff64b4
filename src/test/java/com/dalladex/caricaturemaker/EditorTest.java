/*
 * Each test launches the editor through TestSupport and drives it by clicks, seek bars and
 * touches. It then compares shown bitmaps, colour filters and matrix values with what
 * CartoonProcessor, flipBitmap or the drawable resources would give. Static fields shared by the
 * editor, the home screen and the ad classes are reset before each test, and the tests read many
 * of the editor's fields directly. Pixel checks rely on the native graphics mode.
 */
package com.dalladex.caricaturemaker;

import static com.dalladex.caricaturemaker.TestSupport.resource;
import static com.dalladex.caricaturemaker.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalladex.caricaturemaker.gesture.CartoonProcessor;
import com.dalladex.caricaturemaker.manage.CaricatureApplication;
import com.dalladex.caricaturemaker.manage.InterstitialAdView;
import com.dalladex.caricaturemaker.manage.StickerView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives bitmaps real pixels, which sameAs and the pixel loops need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    // buildLookupTable(5) maps every level onto one of these.
    static final int[] FIVE_LEVELS = {51, 102, 153, 204, 255};

    /**
     * Static fields survive between tests in one JVM. Resetting the mode and the ad objects keeps
     * each test independent.
     */
    @Before
    public void setUp() {
        MainActivity.isMaleMode = true;
        InterstitialAdView.interstitialAd = null;
        CaricatureApplication.nativeAd = null;
        CaricatureApplication.adLoaderBuilder = null;
    }

    private static boolean isFiveLevel(int value) {
        for (int level : FIVE_LEVELS) if (value == level) return true;
        return false;
    }

    private static int[] pixels(Bitmap bitmap) {
        // Pixels are read row by row with a stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static PorterDuffColorFilter tint(int colorId) {
        // SRC_ATOP with the resource colour is the tint the tests expect on a tool button; the
        // comparison is by filter equality.
        return new PorterDuffColorFilter(color(colorId), PorterDuff.Mode.SRC_ATOP);
    }

    private static void touch(View view, int action, float... xy) {
        // dispatchTouchEvent goes through normal dispatch, so a ViewGroup hit-tests its children,
        // and overlapping stickers are tried from the top down.
        view.dispatchTouchEvent(TestSupport.motion(action, 1, xy));
    }

    private static float[] values(ImageView view) {
        float[] values = new float[9];
        // The nine values come in row-major order and are indexed with Matrix constants.
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void opensOnThePhotoWithTheLevel24CartoonAndShowsTheLoadedInterstitial() throws Exception {
        // The interstitial is loaded before launch so the test can check that launching the editor
        // uses it up and loads a new one.
        new InterstitialAdView(RuntimeEnvironment.getApplication());
        TestSupport.idleUntil(() -> InterstitialAdView.interstitialAd.isLoaded());
        InterstitialAd interstitial = InterstitialAdView.interstitialAd;
        CartoonEffectView editor = TestSupport.launchEditor();
        assertEquals(320, editor.originalBitmap.getWidth());
        // Level 24 is the effect the editor opens with.
        assertTrue(shown(editor.imageView).sameAs(new CartoonProcessor().cartoonize(editor.originalBitmap, 24)));
        assertTrue(shown(editor.previewImageView).sameAs(resource(R.drawable.caricature_men_1)));
        assertTrue(shown(editor.framesButton).sameAs(resource(R.drawable.men)));
        assertEquals("Caricature Maker", editor.watermarkText.getText().toString());
        assertFalse(interstitial.isLoaded());
        assertNotSame(interstitial, InterstitialAdView.interstitialAd);
    }

    @Test
    public void womenModeAndAdFreeOpenWithTheWomenFrameAndNoWatermark() throws Exception {
        MainActivity.isMaleMode = false;
        // A true "key_name" in "MyPref" marks the app as ad-free. commit writes synchronously, so
        // the editor sees the value at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit().putBoolean("key_name", true).commit();
        CartoonEffectView editor = TestSupport.launchEditor();
        assertTrue(shown(editor.previewImageView).sameAs(resource(R.drawable.caricature_women_1)));
        assertTrue(shown(editor.framesButton).sameAs(resource(R.drawable.women)));
        assertEquals("", editor.watermarkText.getText().toString());
    }

    @Test
    public void eachCartoonButtonPutsItsEffectOnThePicture() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        editor.findViewById(R.id.cartoon_0).performClick();
        // cartoon_0 shows the original bitmap instance itself, with no copy.
        assertSame(editor.originalBitmap, shown(editor.imageView));
        // The button's label is the second child of the button's parent.
        TextView label = (TextView) ((ViewGroup) editor.findViewById(R.id.cartoon_0).getParent()).getChildAt(1);
        assertEquals(color(R.color.blue), label.getCurrentTextColor());

        editor.findViewById(R.id.cartoon_2).performClick();
        for (int p : pixels(shown(editor.imageView))) {
            // cartoon_2 must give gray pixels, all channels equal and on one of the five levels.
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p) && isFiveLevel(Color.red(p)));
        }
        assertEquals(color(R.color.brown), label.getCurrentTextColor());

        editor.findViewById(R.id.cartoon_3).performClick();
        for (int p : pixels(shown(editor.imageView))) {
            assertTrue(isFiveLevel(Color.red(p)) && isFiveLevel(Color.green(p)) && isFiveLevel(Color.blue(p)));
        }

        editor.findViewById(R.id.cartoon_4).performClick();
        int edges = 0;
        for (int p : pixels(shown(editor.imageView))) {
            // Masking off alpha counts only the pure black pixels as edges. Blue is left unchecked
            // for the other pixels.
            if ((p & 0xffffff) == 0) edges++;
            else assertTrue(isFiveLevel(Color.red(p)) && isFiveLevel(Color.green(p)));
        }
        assertTrue(edges > 0);

        // Each pair is a button id and the level it must cartoonize with.
        int[][] levels = {{R.id.cartoon_1, 24}, {R.id.cartoon_5, 48}, {R.id.cartoon_6, 32}};
        for (int[] effect : levels) {
            editor.findViewById(effect[0]).performClick();
            // These effects run behind a progress dialog, so the test waits until it closes.
            TestSupport.idleUntil(() -> !editor.progressDialog.isShowing());
            assertTrue(shown(editor.imageView).sameAs(new CartoonProcessor().cartoonize(editor.originalBitmap, effect[1])));
            // Flattened colours sit in the middle of their step; edges are black.
            for (int p : pixels(shown(editor.imageView))) {
                for (int c : new int[]{Color.red(p), Color.green(p), Color.blue(p)}) {
                    // Example at level 48: 100 / 48 * 48 + 24 = 120, and 120 % 48 = 24. A value of
                    // 255 gives 264, which is clamped to 255, hence the 255 exception.
                    assertTrue(c == 0 || c == 255 || c % effect[1] == effect[1] / 2);
                }
            }
        }
    }

    @Test
    public void toolButtonsOpenAndCloseTheirPanelsAndTint() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        ImageButton stickers = editor.findViewById(R.id.stickers);
        stickers.performClick();
        // One tap opens the panel and tints blue; a second tap closes it and tints brown.
        assertEquals(View.VISIBLE, editor.stickerPanel.getVisibility());
        assertEquals(tint(R.color.blue), stickers.getColorFilter());
        stickers.performClick();
        assertEquals(View.INVISIBLE, editor.stickerPanel.getVisibility());
        assertEquals(tint(R.color.brown), stickers.getColorFilter());

        stickers.performClick();
        editor.findViewById(R.id.effects).performClick();
        // Opening another tool closes the open panel and resets its button's tint.
        assertEquals(View.INVISIBLE, editor.stickerPanel.getVisibility());
        assertEquals(View.VISIBLE, editor.colorEffectPanel.getVisibility());
        assertEquals(tint(R.color.brown), stickers.getColorFilter());

        editor.findViewById(R.id.frames).performClick();
        assertEquals(View.INVISIBLE, editor.colorEffectPanel.getVisibility());
        assertEquals(View.VISIBLE, editor.caricaturePanel.getVisibility());
        // The frames button keeps no filter, and the shared label turns blue instead.
        assertNull(editor.framesButton.getColorFilter());
        assertEquals(color(R.color.blue), editor.selectedToolLabel.getCurrentTextColor());
    }

    @Test
    public void aFramesTapPutsThatCaricatureOfTheModesSetIntoThePreview() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        editor.framesButton.performClick();
        // Men mode lists 27 caricatures. Position 3 shows caricature_men_4 because the drawable
        // names count from 1.
        assertEquals(27, editor.caricatureGrid.getAdapter().getCount());
        editor.caricatureGrid.getAdapter().getView(3, null, editor.caricatureGrid).findViewById(R.id.light_effect_imageView).performClick();
        assertTrue(shown(editor.previewImageView).sameAs(resource(R.drawable.caricature_men_4)));
        assertEquals(View.INVISIBLE, editor.caricaturePanel.getVisibility());

        // The mode is read when the panel opens, so no relaunch is needed; women mode lists 10.
        MainActivity.isMaleMode = false;
        editor.framesButton.performClick();
        assertEquals(10, editor.caricatureGrid.getAdapter().getCount());
        editor.caricatureGrid.getAdapter().getView(9, null, editor.caricatureGrid).findViewById(R.id.light_effect_imageView).performClick();
        assertTrue(shown(editor.previewImageView).sameAs(resource(R.drawable.caricature_women_10)));
    }

    @Test
    public void stickersAreAddedUpToFiveSelectedMovedAndDeleted() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        ViewGroup root = CartoonEffectView.rootLayout;
        StickerView[] added = new StickerView[5];
        // Six taps, where the sixth goes over the limit of five, so only the first five are
        // recorded.
        for (int i = 0; i < 6; i++) {
            editor.findViewById(R.id.stickers).performClick();
            editor.stickerGrid.getAdapter().getView(i, null, editor.stickerGrid).findViewById(R.id.light_effect_imageView).performClick();
            if (i < 5) added[i] = (StickerView) root.getChildAt(root.getChildCount() - 1);
        }
        assertEquals("Please remove stickers to add new stickers ", ShadowToast.getTextOfLatestToast());
        // The root holds 3 other children plus the 5 stickers.
        assertEquals(3 + 5, root.getChildCount());
        // The sticker added last becomes the selected one.
        assertSame(added[4], editor.selectedSticker);
        // Lets layout run so every sticker is centred before the touches.
        TestSupport.idleUntil(() -> true);

        // Every sticker starts centred: the top one is dragged 100 px away, then a tap on the
        // centre selects the one below it.
        touch(root, MotionEvent.ACTION_DOWN, 160, 160);
        touch(root, MotionEvent.ACTION_MOVE, 260, 260);
        touch(root, MotionEvent.ACTION_UP, 260, 260);
        // After the drag the top picture spans about 212 to 308, so a tap at 160 misses it and
        // falls through to added[3].
        touch(root, MotionEvent.ACTION_DOWN, 160, 160);
        touch(root, MotionEvent.ACTION_UP, 160, 160);
        assertSame(added[3], editor.selectedSticker);
        // 250 lies inside the moved sticker, so the selection goes back to it.
        touch(root, MotionEvent.ACTION_DOWN, 250, 250);
        touch(root, MotionEvent.ACTION_UP, 250, 250);
        assertSame(added[4], editor.selectedSticker);

        // The delete corner is the top left of the 96 px sticker picture, centred in the 320 px root.
        touch(root, MotionEvent.ACTION_DOWN, 210, 210);
        touch(root, MotionEvent.ACTION_UP, 210, 210);
        // Deleting frees a slot, and the next add below is accepted again.
        assertEquals(3 + 4, root.getChildCount());
        assertEquals(-1, root.indexOfChild(added[4]));
        editor.findViewById(R.id.stickers).performClick();
        editor.stickerGrid.getAdapter().getView(0, null, editor.stickerGrid).findViewById(R.id.light_effect_imageView).performClick();
        assertEquals(3 + 5, root.getChildCount());
    }

    @Test
    public void seekBarsChangeSaturationBrightnessAndContrast() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        // The baseline is taken from the filtered bitmap before any seek bar changes.
        int[] before = pixels(editor.filteredBitmap);
        // Saturation 0 must turn each pixel gray, give or take 1 for rounding.
        editor.saturationSeek.setProgress(0);
        for (int p : pixels(shown(editor.imageView))) {
            assertTrue(Math.abs(Color.red(p) - Color.blue(p)) <= 1 && Math.abs(Color.green(p) - Color.blue(p)) <= 1);
        }
        // Progress 200 adds 100 to red, clamped at 255; the test samples every 97th pixel.
        editor.brightSeek.setProgress(200);
        int[] after = pixels(shown(editor.imageView));
        for (int i = 0; i < before.length; i += 97) {
            assertEquals(Math.min(255, Color.red(before[i]) + 100), Color.red(after[i]), 1);
        }
        // Progress 100 is neutral, so red returns to the baseline.
        editor.brightSeek.setProgress(100);
        after = pixels(shown(editor.imageView));
        for (int i = 0; i < before.length; i += 97) {
            assertEquals(Color.red(before[i]), Color.red(after[i]), 1);
        }
        editor.contrastSeek.setProgress(10);
        after = pixels(shown(editor.imageView));
        for (int i = 0; i < before.length; i += 97) {
            // Progress 10 gives green × 0.25 + 1; for example 200 becomes 51.
            assertEquals(Color.green(before[i]) * 0.25f + 1, Color.green(after[i]), 1);
        }
    }

    @Test
    public void flipMirrorsThePictureAndSwitchesItsIcon() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        editor.flipButton.performClick();
        // Flip mode 2 must give a mirrored filtered bitmap and the flip_2 icon.
        assertTrue(shown(editor.imageView).sameAs(CartoonEffectView.flipBitmap(editor.filteredBitmap, 2)));
        assertTrue(shown(editor.flipButton).sameAs(resource(R.drawable.flip_2)));
        editor.findViewById(R.id.cartoon_3).performClick();
        // The flip stays on when another effect is chosen.
        assertTrue(shown(editor.imageView).sameAs(CartoonEffectView.flipBitmap(editor.filteredBitmap, 2)));

        editor.flipButton.performClick();
        // A second flip shows the filtered bitmap instance again.
        assertSame(editor.filteredBitmap, shown(editor.imageView));
        assertTrue(shown(editor.flipButton).sameAs(resource(R.drawable.flip)));
    }

    @Test
    public void dragPinchAndTurnChangeThePhotoMatrix() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        ImageView photo = editor.imageView;
        float[] start = values(photo);
        // The photo's quarter point starts on the centre of the square root layout.
        float quarter = editor.originalBitmap.getHeight() / 2 / 2f;
        assertEquals(CartoonEffectView.rootLayout.getMeasuredHeight() / 2f - quarter, start[Matrix.MTRANS_Y], 0.01f);
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_MOVE, 110, 110);
        touch(photo, MotionEvent.ACTION_MOVE, 150, 130);
        touch(photo, MotionEvent.ACTION_UP, 150, 130);
        float[] dragged = values(photo);
        // The two moves add up to +50 and +30, the same as the drag from 100,100 to 150,130.
        assertEquals(start[Matrix.MTRANS_X] + 50, dragged[Matrix.MTRANS_X], 0.01f);
        assertEquals(start[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.01f);

        // Encodes pointer index 1 into the action, as the platform does for a second finger.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(photo, MotionEvent.ACTION_DOWN, 110, 160);
        touch(photo, pointerDown, 110, 160, 210, 160);
        touch(photo, MotionEvent.ACTION_MOVE, 60, 160, 260, 160);
        touch(photo, MotionEvent.ACTION_MOVE, 35, 160, 285, 160);
        // The last move widens the fingers from 200 to 250 px apart, a ratio of 1.25, which is the
        // scale the test expects.
        assertEquals(1.25f, values(photo)[Matrix.MSCALE_X], 0.01f);

        // Moving only the second finger down turns the finger line, so the matrix gains a rotation
        // and MSKEW_X becomes nonzero.
        touch(photo, MotionEvent.ACTION_MOVE, 35, 160, 285, 410);
        assertTrue(values(photo)[Matrix.MSKEW_X] != 0f);
    }

    @Test
    public void backShowsTheExitPromptWithTheNativeAdNoStaysYesLeaves() throws Exception {
        CartoonEffectView editor = TestSupport.launchEditor();
        // Back shows the exit prompt instead of finishing.
        editor.onBackPressed();
        assertEquals(View.VISIBLE, editor.exitLayout.getVisibility());
        TestSupport.idleUntil(() -> CaricatureApplication.nativeAd != null);
        editor.noButton.performClick();
        assertEquals(View.INVISIBLE, editor.exitLayout.getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ViewGroup adPlaceholder = editor.findViewById(R.id.fl_adplaceholder2);
        // The second back binds the native ad, loaded by now, into the prompt's placeholder.
        assertTrue(adPlaceholder.getChildAt(0) instanceof UnifiedNativeAdView);
        editor.yesButton.performClick();
        assertTrue(editor.isFinishing());
    }
}

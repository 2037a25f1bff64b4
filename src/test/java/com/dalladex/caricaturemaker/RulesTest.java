/*
 * Checks helpers of the editor and home activities and the two gesture detectors by calling them
 * directly with small hand-made inputs. Activities used for their helpers are created with new, so
 * no lifecycle method runs first. The expected values are exact, so each assertion records the
 * arithmetic the helpers follow.
 */
package com.dalladex.caricaturemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.dalladex.caricaturemaker.gesture.MoveDetector;
import com.dalladex.caricaturemaker.gesture.RotationDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The rules the editor's jobs rest on: lookup tables, flips, scaling, cleanup, gesture detectors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Test
    public void lookupTableQuantisesIntoEqualStepsAndRefusesBadCounts() {
        CartoonEffectView editor = new CartoonEffectView();
        // With 5 levels each step is 255 / 5 = 51 wide, and every input maps to the top of its
        // step: 0 and 51 give 51, 52 gives 102, and 255 gives 255.
        Mat lut = editor.buildLookupTable(5);
        assertEquals(51.0, lut.get(0, 0)[0], 0);
        assertEquals(51.0, lut.get(51, 0)[0], 0);
        assertEquals(102.0, lut.get(52, 0)[0], 0);
        assertEquals(255.0, lut.get(255, 0)[0], 0);
        // Counts of -1 and 257 both give null instead of a table.
        assertNull(editor.buildLookupTable(-1));
        assertNull(editor.buildLookupTable(257));
    }

    @Test
    public void flipMirrorsByTypeAndRefusesOtherTypes() {
        // Only pixel (0, 0) is red, so where it lands shows the flip direction: type 1 moves it to
        // (0, 1), a vertical flip; type 2 moves it to (1, 0), a horizontal flip.
        Bitmap source = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        assertEquals(Color.RED, CartoonEffectView.flipBitmap(source, 1).getPixel(0, 1));
        assertEquals(Color.RED, CartoonEffectView.flipBitmap(source, 2).getPixel(1, 0));
        assertNull(CartoonEffectView.flipBitmap(source, 3));
    }

    @Test
    public void scalingFitsInsideKeepingTheAspectRatioAndAlsoGrows() {
        Bitmap large = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The scale is the smaller of 108 / 400 = 0.27 and 192 / 300 = 0.64, so 400 by 300 becomes
        // 108 by 81.
        Bitmap fitted = new CartoonEffectView().scaleBitmap(large, 108, 192);
        assertEquals(108, fitted.getWidth());
        assertEquals(81, fitted.getHeight());
        // MainActivity's scaleBitmap also enlarges: 40 by 30 into 80 by 100 uses the smaller
        // ratio, 2, and gives 80 by 60.
        Bitmap grown = new MainActivity().scaleBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 80, 100);
        assertEquals(80, grown.getWidth());
        assertEquals(60, grown.getHeight());
    }

    @Test
    public void deleteRecursivelyRemovesATreeAndRefusesAMissingPath() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        // A nested folder holding a file checks that contents are removed before their folders.
        new File(root, "a/b").mkdirs();
        new File(root, "a/b/file.txt").createNewFile();
        assertTrue(CartoonEffectView.deleteRecursively(root));
        assertFalse(root.exists());
        // The second call finds no path and returns false, and a null file also gives false
        // instead of throwing.
        assertFalse(CartoonEffectView.deleteRecursively(root));
        assertFalse(CartoonEffectView.deleteRecursively(null));
    }

    @Test
    public void moveDetectorDropsAMoveWhosePressureFallsAndKeepsTheDeltaGrowing() {
        // A one-element array lets the anonymous listener hand its value back to the test.
        float[] moved = new float[1];
        MoveDetector detector = new MoveDetector(RuntimeEnvironment.getApplication(), new MoveDetector.SimpleMoveListener() {
            @Override
            public boolean onMove(MoveDetector d) {
                moved[0] = d.getDelta().x;
                return true;
            }
        });
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_DOWN, 0.9f, 100, 100));
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_MOVE, 0.9f, 105, 100));
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_MOVE, 0.5f, 120, 100));
        // After the move at pressure 0.5, the listener's recorded value is still 0.
        assertEquals(0f, moved[0], 0);
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_MOVE, 0.9f, 130, 100));
        // The test expects 30, the distance from the down point at x 100 to 130, not from the last
        // accepted move at 105.
        assertEquals(30f, moved[0], 0);
    }

    @Test
    public void rotationStartsOnlyAwayFromTheEdgesAndReadsClockwiseAsNegative() {
        // NaN marks that onRotate was never called.
        float[] rotation = {Float.NaN};
        RotationDetector detector = new RotationDetector(RuntimeEnvironment.getApplication(), new RotationDetector.SimpleRotationListener() {
            @Override
            public boolean onRotate(RotationDetector d) {
                rotation[0] = d.getRotation();
                return true;
            }
        });
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action bits means a second
        // finger went down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // With the first pointer at (1, 1), next to the screen corner, the test expects no rotate
        // callback even after the second finger moves.
        detector.onTouchEvent(TestSupport.motion(pointerDown, 1, 1, 100, 100, 100));
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_MOVE, 1, 1, 100, 100, 200));
        assertTrue(Float.isNaN(rotation[0]));

        // CANCEL ends the previous gesture before a new two-finger gesture starts.
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_CANCEL, 1, 1, 100, 100, 200));
        detector.onTouchEvent(TestSupport.motion(pointerDown, 1, 100, 100, 200, 100));
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_MOVE, 1, 100, 100, 100, 200));
        // The line from the first finger to the second turns from pointing right (200, 100) to
        // straight down (100, 200), a clockwise quarter turn on screen since y grows downward, and
        // the test expects -90.
        assertEquals(-90f, rotation[0], 0.01f);

        // The same turn on a view whose top sits 200 px down the screen: events arrive in the
        // view's coordinates while the raw ones stay on the screen.
        rotation[0] = Float.NaN;
        detector.onTouchEvent(TestSupport.motion(MotionEvent.ACTION_CANCEL, 1, 100, 300, 100, 400));
        for (MotionEvent event : new MotionEvent[]{TestSupport.motion(pointerDown, 1, 100, 300, 200, 300),
                TestSupport.motion(MotionEvent.ACTION_MOVE, 1, 100, 300, 100, 400)}) {
            // Moving the points up by 200 gives view coordinates, while the raw coordinates stay
            // 200 px lower.
            event.offsetLocation(0, -200);
            detector.onTouchEvent(event);
        }
        assertEquals(-90f, rotation[0], 0.01f);
    }
}

/*
 * Lets the user cartoonize an incoming photo, restyle it, add stickers and a caricature overlay,
 * and save the composed result to the gallery. onCreate loads a screen-fitted copy into
 * originalBitmap, and each cartoon style derives filteredBitmap from that copy, using OpenCV or
 * CartoonProcessor. The flip flag and the three seek bars restyle filteredBitmap only for display.
 * Touches on the photo feed four gesture detectors whose callbacks update shared focus, scale and
 * rotation fields, and onTouch rebuilds the image matrix from them. Saving draws the root layout
 * into a bitmap, writes it through MediaStore or a file, and opens the share screen.
 */
package com.dalladex.caricaturemaker;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalladex.caricaturemaker.gesture.CartoonProcessor;
import com.dalladex.caricaturemaker.gesture.MoveDetector;
import com.dalladex.caricaturemaker.gesture.RotationDetector;
import com.dalladex.caricaturemaker.gesture.ShoveDetector;
import com.dalladex.caricaturemaker.manage.CaricatureApplication;
import com.dalladex.caricaturemaker.manage.InterstitialAdView;
import com.dalladex.caricaturemaker.manage.NativeAdBinder;
import com.dalladex.caricaturemaker.manage.NativeAdView;
import com.dalladex.caricaturemaker.manage.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CartoonEffectView extends AppCompatActivity implements View.OnTouchListener {
    static {
        boolean isLoaded = OpenCVLoader.initDebug();
        Log.d("MainActivity", isLoaded ? "OpenCV loaded" : "OpenCV not loaded");
    }


    /**
     * Scales each of R, G and B by contrast, then adds brightness, and leaves alpha unchanged. For
     * example, a channel of 100 with contrast 1.5 and brightness 20 becomes 170, and results
     * outside 0 to 255 are clamped. The source is left untouched and a new bitmap of the same size
     * and config is returned.
     */
    public static Bitmap adjustContrastBrightness(Bitmap bmp, float contrast, float brightness) {
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return ret;
    }

    /**
     * Deletes the app cache directory together with its contents. Any exception is swallowed, so
     * callers such as onDestroy never fail here.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursively(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, children before their directory, because a non-empty directory cannot
     * be removed. Returns false for null or for a path that is neither a file nor a directory. It
     * stops at the first child that fails and leaves the remaining children in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {

                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    // type 1 flips vertically, type 2 flips horizontally
    public static Bitmap flipBitmap(Bitmap source, int type) {

        Matrix matrix = new Matrix();

        // Any type other than 1 or 2 returns null without touching the source.
        if (type == 1)
            matrix.preScale(1.0f, -1.0f);
        else if (type == 2)
            matrix.preScale(-1.0f, 1.0f);
        else return null;
        // Returns a new mirrored bitmap with filtered sampling. Every caller in this class passes
        // type 2, the horizontal mirror.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * originalBitmap is the screen-fitted input and is not reassigned after onCreate.
     * filteredBitmap holds the current style result, which flip and the seek bars read from.
     * caricatureBitmap is the overlay picked in the caricature grid.
     */
    Bitmap originalBitmap, filteredBitmap, caricatureBitmap;
    CartoonProcessor cartoonProcessor;
    int screenWidth, screenHeight;
    ImageView imageView, previewImageView;
    /**
     * The frame holding the photo and stickers. Stickers are added to it, clampFocus takes its
     * bounds from its size, and it is the same root_layout view that captureScreen renders on
     * save.
     */
    public static RelativeLayout rootLayout;
    RelativeLayout stickerPanel, caricaturePanel, colorEffectPanel, cartoonPanel;
    GridView stickerGrid, caricatureGrid;
    private ScaleGestureDetector scaleDetector;
    private ShoveDetector scaleBeginDetector;
    private RotationDetector rotateDetector;
    private MoveDetector moveDetector;
    /**
     * Half the bitmap's width and height in pixels, set once in initTransform. onTouch uses them
     * to compute the translation offset.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * True means filteredBitmap is shown as it is; false means every redisplay mirrors it
     * horizontally first. It starts true.
     */
    Boolean flipped = true;
    Mat mat;
    ImageButton flipButton, framesButton, cartoon1Button;
    TextView selectedCartoonLabel, watermarkText;
    private ArrayList<View> stickerViews;
    public StickerView selectedSticker;
    /**
     * Gesture state shared by the listener classes and onTouch: the focus point in root layout
     * pixels, a uniform scale, and an angle passed to Matrix.postRotate, which takes degrees.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private float mScale = 1.f;
    private float mRotation = 0.f;
    /**
     * Lower clamp for mScale in ScaleListener; the upper clamp there is 5.
     */
    private float mMinimumScale = 0.1f;
    ProgressDialog progressDialog;
    RelativeLayout exitLayout;
    Button noButton, yesButton;
    /**
     * Reused for the photo: initTransform adds to it once, and onTouch resets and rebuilds it on
     * every event.
     */
    private Matrix mMatrix = new Matrix();
    public StickerAdapter stickerAdapter;
    public CaricatureAdapter caricatureAdapter;
    /**
     * Alpha applied to the photo on every touch. 255 is fully opaque, and nothing in this class
     * changes it.
     */
    private int mAlpha = 255;
    /**
     * Number of stickers on the layout. addSticker raises it, each sticker's onDelete lowers it,
     * and addSticker refuses to add once it is above 4.
     */
    int stickerCount = 0;
    String imageUri;
    ImageButton selectedToolButton;
    TextView selectedToolLabel;
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables touch
     * views on that thread.
     */
    Handler handler = new Handler();
    SeekBar saturationSeek, contrastSeek, brightSeek;
    /**
     * Thumbnails shown in the caricature grid in male mode. A tap loads the drawable named
     * caricature_men_ plus the one-based position, so this array and those names must keep the
     * same order and count.
     */
    int[] menResIds = {R.drawable.caricature_men1, R.drawable.caricature_men2, R.drawable.caricature_men3,
            R.drawable.caricature_men4, R.drawable.caricature_men5, R.drawable.caricature_men6,
            R.drawable.caricature_men7, R.drawable.caricature_men8, R.drawable.caricature_men9,
            R.drawable.caricature_men10, R.drawable.caricature_men11, R.drawable.caricature_men12,
            R.drawable.caricature_men13, R.drawable.caricature_men14, R.drawable.caricature_men15,
            R.drawable.caricature_men16, R.drawable.caricature_men17, R.drawable.caricature_men18,
            R.drawable.caricature_men19, R.drawable.caricature_men20, R.drawable.caricature_men21,
            R.drawable.caricature_men22, R.drawable.caricature_men23, R.drawable.caricature_men24,
            R.drawable.caricature_men25, R.drawable.caricature_men26, R.drawable.caricature_men27,};
    /**
     * Female-mode thumbnails, resolved on tap the same way under the caricature_women prefix.
     */
    int[] womenResIds = {R.drawable.caricature_women1, R.drawable.caricature_women2, R.drawable.caricature_women3,
            R.drawable.caricature_women4, R.drawable.caricature_women5, R.drawable.caricature_women6,
            R.drawable.caricature_women7, R.drawable.caricature_women8, R.drawable.caricature_women9,
            R.drawable.caricature_women10};
    /**
     * Sticker thumbnails. A tap adds the drawable named sticker_ plus the one-based position, not
     * the array entry itself.
     */
    int[] stickerResIds = {R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3,
            R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6,
            R.drawable.sticker7, R.drawable.sticker8, R.drawable.sticker9,
            R.drawable.sticker10, R.drawable.sticker11, R.drawable.sticker12,
            R.drawable.sticker13, R.drawable.sticker14, R.drawable.sticker15,
            R.drawable.sticker16, R.drawable.sticker17, R.drawable.sticker18,
            R.drawable.sticker19, R.drawable.sticker20};

    /**
     * One processor serves both onCreate's first render and every FilterTask preset.
     */
    public CartoonEffectView() {
        cartoonProcessor = new CartoonProcessor();
    }

    /**
     * Keeps at most one sticker in edit mode: the previous selection is switched off before the
     * new one is switched on.
     */
    private void setEditedSticker(StickerView stickerView) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Draws the source through a saturation matrix into a new ARGB_8888 bitmap. A scale of 1 keeps
     * the colours, 0 gives grayscale, and values in between blend. The saturation bar passes
     * progress/256, so full progress of 256 gives 1.
     */
    private Bitmap adjustSaturation(Bitmap sourceBitmap, float saturationScale) {
        Bitmap finalBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturationScale);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return finalBitmap;
    }

    /**
     * Handles a tap on one of the cartoon style buttons. The highlight moves to the tapped
     * button's parent panel, whose second child is taken as its label. The color effect panel is
     * hidden, and the chosen style is then rendered.
     */
    public void CartoonEffect(View view) {
        // Clears the previous style's highlight first, so only one panel stays marked.
        if (cartoonPanel != null)
            cartoonPanel.setBackgroundResource(0);
        if (selectedCartoonLabel != null)
            selectedCartoonLabel.setTextColor(getResources().getColor(R.color.brown));
        cartoonPanel = (RelativeLayout) view.getParent();
        cartoonPanel.setBackgroundResource(R.drawable.bg_button_shape);
        selectedCartoonLabel = (TextView) cartoonPanel.getChildAt(1);
        selectedCartoonLabel.setTextColor(getResources().getColor(R.color.blue));
        // Resets the previous tool's tint unless it is the frames button, which is never tinted in
        // this class.
        if (selectedToolButton != null) {
            if (selectedToolButton == findViewById(R.id.frames)) {
                System.out.println("###### inner");
            } else {
                System.out.println("###### outer");
                selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
            }
        }
        if (selectedToolLabel != null)
            selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
        colorEffectPanel.setVisibility(View.INVISIBLE);
        // A new task is made on every tap because an AsyncTask can run only once. Styles 1, 5 and
        // 6 run through it behind a progress dialog, while styles 2, 3 and 4 run OpenCV directly
        // on the main thread.
        FilterTask task = new FilterTask();
        switch (view.getId()) {
            case R.id.cartoon_1:
                task.execute(1);
                break;
            case R.id.cartoon_2:
                applyPosterize();
                break;
            case R.id.cartoon_3:
                applyColorReduction();
                break;
            case R.id.cartoon_4:
                applyCartoonEdge();
                break;
            case R.id.cartoon_5:
                task.execute(2);
                break;
            case R.id.cartoon_6:
                task.execute(3);
                break;
            case R.id.cartoon_0:
                // Shows the untouched originalBitmap, mirrored when flipped is false.
                // filteredBitmap is not updated, so the seek bars and flip still work on the last
                // cartoon result.
                Bitmap flippedBitmap;
                if (!flipped) {
                    flippedBitmap = flipBitmap(originalBitmap, 2);
                    imageView.setImageBitmap(flippedBitmap);
                } else
                    imageView.setImageBitmap(originalBitmap);
                break;
        }
    }

    /**
     * Puts the shared native ad into the ad placeholder if the application object already holds
     * one; otherwise it asks NativeAdView to load one. Any exception while inflating or binding is
     * swallowed.
     */
    public void showAd() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        if (CaricatureApplication.adLoaderBuilder != null
                && CaricatureApplication.nativeAd != null) {
            try {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder2);
                UnifiedNativeAdView adView =
                        (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                UnifiedNativeAd ad = CaricatureApplication.nativeAd;
                if (ad == null) return;
                else
                    new NativeAdBinder(ad, adView);

                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            } catch (Exception e) {
            }
        } else {
            System.out.println("!!!!!!!!!!! Admob Ad NOT  loded in imageselection ");
            new NativeAdView(CartoonEffectView.this).loadAd(CartoonEffectView.this);
        }
    }


    /**
     * Reads the ad-free flag stored under key_name in the MyPref preferences; a missing value
     * counts as false.
     */
    public boolean isAdFree() {
        SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        return myPrefs.getBoolean("key_name", false);
    }

    /**
     * Runs once, from onCreate's global layout listener, with the root layout's measured size. It
     * centres the focus, records half the bitmap size, applies the starting scale and translation
     * to mMatrix, and then creates the detectors that onTouch needs. Example: a 1080-wide layout
     * and a 1080-wide bitmap at scale 1 give focus x 540, offset 270 and translation 270.
     */
    public void initTransform(int width, int height) {
        mFocusX = width / 2.0f;
        mFocusY = height / 2.0f;
        halfWidth = originalBitmap.getWidth() / 2;
        halfHeight = originalBitmap.getHeight() / 2;
        System.out.println("### mImageWidth" + halfWidth + "mImageHeight" + halfHeight);
        System.out.println("###  mFocusX : ++++ " + mFocusX + " mFocusY : ++++ " + mFocusY);
        // The touch listener is attached before the detectors exist. Both steps happen in this one
        // main-thread call, so no touch event can arrive in between.
        imageView.setOnTouchListener(this);
        float imgOffsetX = halfWidth * mScale / 2;
        float imgOffsetY = halfHeight * mScale / 2;
        mMatrix.postScale(mScale, mScale);
        if (mScale <= mMinimumScale) {
            mScale = 0.2f;
            mMatrix.postScale(mScale, mScale);
        }
        mMatrix.postTranslate(mFocusX - imgOffsetX, mFocusY
                - imgOffsetY);
        imageView.setImageMatrix(mMatrix);
        System.out.println("###  MFocus x:" + mFocusX + "MFocus y:" + mFocusY + "Nex x" + (mFocusX - imgOffsetX) + "New Y:" + (mFocusY - imgOffsetY));
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        rotateDetector = new RotationDetector(getApplicationContext(), new RotateListener());
        moveDetector = new MoveDetector(getApplicationContext(), new MoveListener());
        scaleBeginDetector = new ShoveDetector(getApplicationContext(), new ScaleBeginListener());
    }

    /**
     * Keeps the focus inside bounds tied to the root layout: x and y no lower than minus half its
     * width, x no higher than its width, and y no higher than its height. The checks form an
     * else-if chain, so each call corrects at most one of them.
     */
    public void clampFocus() {
        if (mFocusX <= -(rootLayout.getWidth() / 2)) {
            mFocusX = -(rootLayout.getWidth() / 2);
        } else if (mFocusY <= -(rootLayout.getWidth() / 2)) {
            mFocusY = -(rootLayout.getWidth() / 2);
        } else if (mFocusX > (rootLayout.getWidth())) {
            mFocusX = (rootLayout.getWidth());
        } else if (mFocusY > (rootLayout.getHeight())) {
            mFocusY = (rootLayout.getHeight());
        }
    }

    /**
     * Handles the stickers, effects, frames, flip and save tool buttons. The previous tool goes
     * back to brown (except the frames button's tint) before the tapped one becomes
     * selectedToolButton. The second child of its parent becomes the label and turns blue.
     */
    public void OnClickButtonsAction(View view) {
        if (selectedToolButton != null) {
            if (selectedToolButton == findViewById(R.id.frames)) {
                System.out.println("###### inner");
            } else {
                System.out.println("###### outer");
                selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
            }
        }
        if (selectedToolLabel != null)
            selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
        selectedToolButton = (ImageButton) view;
        RelativeLayout parent = (RelativeLayout) selectedToolButton.getParent();
        selectedToolLabel = (TextView) parent.getChildAt(1);
        selectedToolLabel.setTextColor(getResources().getColor(R.color.blue));
        switch (view.getId()) {
            case R.id.stickers:
                colorEffectPanel.setVisibility(View.INVISIBLE);
                caricaturePanel.setVisibility(View.INVISIBLE);
                // Rebuilds the adapter on every tap, sizing each cell to a quarter of the screen
                // width. Tapping again while the panel shows hides it and returns the button and
                // label to brown.
                stickerAdapter = new StickerAdapter(this, screenWidth / 4, screenWidth / 4, "sticker", stickerResIds);
                stickerGrid.setAdapter(stickerAdapter);
                if (stickerPanel.getVisibility() == View.INVISIBLE) {
                    selectedToolButton.setColorFilter(getResources().getColor(R.color.blue));
                    stickerPanel.setVisibility(View.VISIBLE);
                } else {
                    stickerPanel.setVisibility(View.INVISIBLE);
                    if (selectedToolButton != null)
                        selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                    if (selectedToolLabel != null)
                        selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                }
                break;
            case R.id.effects:
                stickerPanel.setVisibility(View.INVISIBLE);
                caricaturePanel.setVisibility(View.INVISIBLE);
                // Toggles the seek bar panel. The other two panels are hidden first, so at most
                // one panel is visible at a time.
                if (colorEffectPanel.getVisibility() == View.INVISIBLE) {
                    selectedToolButton.setColorFilter(getResources().getColor(R.color.blue));
                    colorEffectPanel.setVisibility(View.VISIBLE);
                } else {
                    colorEffectPanel.setVisibility(View.INVISIBLE);
                    if (selectedToolButton != null)
                        selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                    if (selectedToolLabel != null)
                        selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                }
                break;
            case R.id.frames:
                stickerPanel.setVisibility(View.INVISIBLE);
                colorEffectPanel.setVisibility(View.INVISIBLE);
                // The grid's image set follows MainActivity.isMaleMode at tap time, and each cell
                // is a third of the screen width wide. Unlike the other tools, the frames button
                // itself is never tinted.
                if (MainActivity.isMaleMode)
                    caricatureAdapter = new CaricatureAdapter(this, screenWidth / 3, screenWidth / 3, "caricature_men", menResIds);
                else
                    caricatureAdapter = new CaricatureAdapter(this, screenWidth / 3, screenWidth / 3, "caricature_women", womenResIds);
                caricatureGrid.setAdapter(caricatureAdapter);
                if (caricaturePanel.getVisibility() == View.INVISIBLE) {
                    caricaturePanel.setVisibility(View.VISIBLE);
                } else {
                    caricaturePanel.setVisibility(View.INVISIBLE);
                    if (selectedToolLabel != null)
                        selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                }
                break;
            case R.id.flip:
                caricaturePanel.setVisibility(View.INVISIBLE);
                stickerPanel.setVisibility(View.INVISIBLE);
                colorEffectPanel.setVisibility(View.INVISIBLE);
                // Flip is a momentary action: the button and label go back to brown now and again
                // 200 ms later.
                selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                        selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                    }
                }, 200);
                // Nothing is flipped while the view has no drawable.
                if (imageView.getDrawable() == null) return;
                // Toggles mirroring of filteredBitmap and swaps the icon to match. The flag also
                // tells every later filter and seek bar change whether to mirror its output. Any
                // seek bar adjustment on screen is dropped, because filteredBitmap itself is
                // shown.
                if (flipped) {
                    flipped = false;
                    imageView.setImageBitmap(flipBitmap(filteredBitmap, 2));
                    flipButton.setImageResource(R.drawable.flip_2);
                    System.out.println(" val flip_2 " + flipped);
                } else {
                    flipped = true;
                    imageView.setImageBitmap(filteredBitmap);
                    flipButton.setImageResource(R.drawable.flip);
                    System.out.println(" val flip  " + flipped);
                }
                break;
            case R.id.save:
                // Hides any open panel and takes the selected sticker out of edit mode before the
                // capture below runs.
                if ((stickerPanel.getVisibility() == View.VISIBLE ||
                        caricaturePanel.getVisibility() == View.VISIBLE || colorEffectPanel.getVisibility() == View.VISIBLE)) {
                    stickerPanel.setVisibility(View.INVISIBLE);
                    caricaturePanel.setVisibility(View.INVISIBLE);
                    colorEffectPanel.setVisibility(View.INVISIBLE);
                }
                if (selectedSticker != null)
                    selectedSticker.setInEdit(false);
                selectedToolButton.setColorFilter(getResources().getColor(R.color.blue));
                progressDialog = ProgressDialog.show(CartoonEffectView.this, "Please Wait", "Image is saving");
                // Posts the save work 500 ms later, which gives the hidden panels and the
                // deselected sticker time to redraw before root_layout is drawn into a bitmap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Uri savedUri = saveBitmapToGallery(captureScreen());
                        // If the app went to the background in the meantime, the share screen is
                        // not opened. Instead, a background task deletes the saved file and
                        // rescans its path. Otherwise, ShareImage receives the URI as a string
                        // extra and is brought to the front if it is already running.
                        if (!isAppInBackground(getApplicationContext())) {
                            Intent intent = new Intent(CartoonEffectView.this, ShareImage.class);
                            intent.putExtra("imageToShare_uri", savedUri.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else {
                            final File file = new File(savedUri.getPath());
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    String path = savedUri.getPath();
                                    if (file.exists())
                                        file.delete();
                                    MediaScannerConnection.scanFile(CartoonEffectView.this.getApplicationContext(), new String[]{path}, null, null);
                                    return null;
                                }
                            }.execute();
                        }
                        // On both paths, the dialog is dismissed and the tool colours are reset.
                        progressDialog.dismiss();
                        if (selectedToolButton == findViewById(R.id.frames)) {
                            System.out.println("###### inner");
                        } else {
                            System.out.println("###### outer");
                            selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                        }
                        if (selectedToolLabel != null)
                            selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                    }
                }, 500);
                break;

        }
    }

    /**
     * Adds a sticker over the photo, sized to fill the root layout, and makes it the one being
     * edited. Counts 0 to 4 are accepted and 5 is refused with a toast, so at most five stickers
     * exist at once.
     */
    public void addSticker(int stickerResId) {
        if (stickerCount > 4) {
            Toast.makeText(CartoonEffectView.this, "Please remove stickers to add new stickers ", Toast.LENGTH_SHORT).show();
            return;
        }
        final StickerView sticker = new StickerView(getApplicationContext());
        sticker.setImageResource(stickerResId);
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% sticker adding");
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from both the list and the layout, freeing a slot in the
                // count.
                stickerViews.remove(sticker);
                rootLayout.removeView(sticker);
                stickerCount--;
            }

            @Override
            public void onEdit(StickerView stickerView) {
                int currentIndex = stickerViews.indexOf(stickerView);
                int lastIndex = stickerViews.size() - 1;
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // Moves edit mode to the tapped sticker and raises it above its siblings in the
                // root layout.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                stickerView.setInEdit(true);
                selectedSticker.bringToFront();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(sticker, params);
        stickerViews.add(sticker);
        setEditedSticker(sticker);
        stickerCount++;
    }

    /**
     * Quantizes img's first three channels in place through applyChannelLut, then ANDs them with
     * an edge mask. Edge pixels come out black, and all other pixels keep their quantized colour.
     * img must have three channels to match the mask.
     */
    Mat applyBilateralCartoon(Mat img, int colors1, int colors2, int colors3) {
        applyChannelLut(img, colors1, colors2, colors3);
        // Builds the mask from a grayscale copy. A 15-pixel median blur removes fine texture. An
        // adaptive Gaussian threshold over 9-pixel blocks then turns pixels at least 12 darker
        // than their weighted neighbourhood black and the rest white.
        Mat ptImageClone = new Mat();
        Imgproc.cvtColor(img, ptImageClone, Imgproc.COLOR_BGR2GRAY);
        Imgproc.medianBlur(ptImageClone, ptImageClone, 15);
        Imgproc.adaptiveThreshold(ptImageClone, ptImageClone, 255.0, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY, 9, 12.0);
        Imgproc.cvtColor(ptImageClone, ptImageClone, Imgproc.COLOR_GRAY2BGR);
        Log.d("PPP", ptImageClone.channels() + " " + ptImageClone.type() + " " + img.size() + " " + ptImageClone.depth());
        Log.d("PPP", img.channels() + " " + img.type() + " " + img.size() + " " + img.depth());
        Core.bitwise_and(img, ptImageClone, ptImageClone);
        return ptImageClone;
    }

    /**
     * Renders the edge style from originalBitmap, using the level counts 80, 5 and 5. The result
     * becomes filteredBitmap and is shown, mirrored when flipped is false.
     */
    public void applyCartoonEdge() {
        mat = new Mat();
        Utils.bitmapToMat(originalBitmap, mat);

        // gray is the same Mat as mat, so this conversion changes mat in place, dropping the
        // fourth channel that bitmapToMat yields so the mat has three channels.
        Mat gray = mat;
        Imgproc.cvtColor(gray, gray, Imgproc.COLOR_BGRA2BGR);
        Mat img = applyBilateralCartoon(mat, 80, 5, 5);
        // The output bitmap takes its size from the result Mat, because matToBitmap needs matching
        // dimensions.
        filteredBitmap = Bitmap.createBitmap(img.cols(), img.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(img, filteredBitmap);
        imageView.setImageBitmap(filteredBitmap);
        if (!flipped)
            imageView.setImageBitmap(flipBitmap(filteredBitmap, 2));
    }

    // Lookup table that quantizes the 256 intensity levels into the given number of colors
    Mat buildLookupTable(int colors) {
        // Counts outside 0 to 256 return null. The step is 256/colors truncated. Each multiple of
        // the step maps to itself, and the entries back to the previous multiple take its value,
        // so intensities round up. Example: 5 colors give a step of 51, so 0 to 51 map to 51, 52
        // to 102 map to 102, and so on up to 205 to 255 mapping to 255.
        if (colors < 0 || colors > 256) {
            System.out.println("Invalid Number of Colors. It must be between 0 and 256 inclusive.");
            return null;
        }
        // Makes a 256-row, single-column 8-bit table as Core.LUT expects. Every entry starts at 0,
        // and the inner loop treats 0 as not yet assigned.
        Mat lut = Mat.zeros(new Size(1.0, 256.0), CvType.CV_8UC1);
        int division = (int) (256.0 / colors);
        int assign = 0;
        // Entries past the last multiple of the step are never written and stay 0. The counts used
        // here, 5 and 80, give steps 51 and 3, which both divide 255, so every entry is filled.
        for (int i = 0; i < 256; i += division) {
            lut.put(i, 0, new double[]{i});
            for (int j = assign; j < i; j++) {
                if (lut.get(j, 0)[0] == 0.0) {
                    lut.put(j, 0, lut.get(i, 0));
                }
            }

            assign = i;

        }
        return lut;
    }

    /**
     * Asks the runtime to run pending finalizers and then collect garbage; the VM treats both
     * calls as requests.
     */
    public void forceGc() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Renders root_layout into a new ARGB_8888 bitmap by drawing it onto a fresh canvas. The
     * drawing-cache copy is used only for its width and height.
     */
    public Bitmap captureScreen() {
        View v = findViewById(R.id.root_layout);
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        Bitmap returnedBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Returns true only when the top running task belongs to another package. An empty list or any
     * exception gives false.
     */
    public boolean isAppInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Splits img into channels, maps the first three through tables built from the three counts,
     * and merges them back into img, which is both changed and returned. A fourth channel, such as
     * the alpha from bitmapToMat, passes through unchanged.
     */
    Mat applyChannelLut(Mat img, int blueVal, int greenVal, int redVal) {
        Mat blueChannelLUT = buildLookupTable(blueVal);
        Mat greenChannelLUT = buildLookupTable(greenVal);
        Mat redChannelLUT = buildLookupTable(redVal);
        List<Mat> channels = new ArrayList<Mat>(3);
        Core.split(img, channels);
        Core.LUT(channels.get(0), redChannelLUT, channels.get(0));
        Core.LUT(channels.get(1), greenChannelLUT, channels.get(1));
        Core.LUT(channels.get(2), blueChannelLUT, channels.get(2));
        Core.merge(channels, img);
        return img;
    }

    /**
     * Maps every channel of img through one table for the given count, in place.
     */
    Mat applyLut(Mat img, int color) {
        Mat LUT = buildLookupTable(color);
        Core.LUT(img, LUT, img);
        return img;
    }

    /**
     * Reduces each colour channel of the four-channel image to five levels, keeps alpha, and
     * stores the result in filteredBitmap.
     */
    public void applyColorReduction() {
        Mat mat = new Mat();
        Utils.bitmapToMat(originalBitmap, mat);
        applyChannelLut(mat, 5, 5, 5);
        filteredBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, filteredBitmap);
        imageView.setImageBitmap(filteredBitmap);
        if (!flipped)
            imageView.setImageBitmap(flipBitmap(filteredBitmap, 2));
    }

    /**
     * Converts to a single gray channel and quantizes it to five levels, giving a flat-toned
     * grayscale image. matToBitmap expands the one channel into the ARGB bitmap.
     */
    public void applyPosterize() {
        Mat mat = new Mat();
        Utils.bitmapToMat(originalBitmap, mat);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);
        applyLut(mat, 5);
        filteredBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, filteredBitmap);
        imageView.setImageBitmap(filteredBitmap);
        if (!flipped)
            imageView.setImageBitmap(flipBitmap(filteredBitmap, 2));
    }


    /**
     * Fits the bitmap inside the wanted size while keeping its aspect ratio, using the smaller of
     * the two scale factors. It can enlarge as well as shrink. Any exception, including one from a
     * null bitmap, returns the argument unchanged.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        try {
            int m_width = bitmap.getWidth();
            int m_height = bitmap.getHeight();
            float scaleWidth = ((float) wantedWidth / m_width);
            float scaleHeight = ((float) wantedHeight / m_height);
            // Example: 2000x1500 into 1080x1920 gives factors 0.54 and 1.28. The smaller, 0.54, is
            // used for both axes, giving 1080x810.
            if (m_height != wantedHeight || m_width != wantedWidth) {
                if (scaleWidth < scaleHeight)
                    scaleHeight = scaleWidth;
                else scaleWidth = scaleHeight;
                m_height *= scaleHeight;
                m_width *= scaleWidth;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, m_width, m_height, true);

        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * Saves the bitmap as a PNG named with a random number from 0 to 999, so names can repeat.
     * From API level Q it inserts a MediaStore entry under Pictures/Caricature Maker and streams
     * into it. Earlier levels write a file in a Caricature Maker folder on external storage and
     * register its path. Returns the URI, or null if saving fails before one is set; other errors
     * are swallowed.
     */
    public Uri saveBitmapToGallery(Bitmap imageToMerge) {
        FileOutputStream out = null;
        ContentResolver resolver = null;
        Uri imageUri = null;
        Random r = new Random();
        int randomId = r.nextInt(1000);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Caricature Maker_" + randomId + ".png");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "Caricature Maker");
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    Objects.requireNonNull(imageUri);
                    out = (FileOutputStream) resolver.openOutputStream(imageUri);
                    imageToMerge.compress(Bitmap.CompressFormat.PNG, 100, out);
                    Objects.requireNonNull(out);
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (imageToMerge != null && !imageToMerge.isRecycled()) {
                    File AppDir = new File(Environment.getExternalStorageDirectory() + "/" + "Caricature Maker");
                    if (!AppDir.exists()) {
                        AppDir.mkdirs();
                    }
                    File image = new File(AppDir, String.format("%s_%d.png", "Caricature Maker", randomId));
                    // An older file with the same name is deleted and recreated empty before being
                    // overwritten.
                    if (image.exists()) {
                        if (image.delete()) {
                            try {
                                image.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        out = new FileOutputStream(image);
                        imageToMerge.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    } catch (Exception e) {
                    }
                    // DATA carries the absolute path so the media provider indexes this file. The
                    // returned value is a file URI, not the one the insert returns.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.TITLE, "Caricature Maker");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
                    imageUri = Uri.fromFile(image.getAbsoluteFile());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
        }
        return imageUri;
    }

    /**
     * Back does not leave directly. It shows the exit prompt and an ad, and only the Yes button
     * goes on to the superclass back handling.
     */
    @Override
    public void onBackPressed() {
        exitLayout.setVisibility(View.VISIBLE);
        showAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cartoon_effect_view);

        // Shows a preloaded interstitial if one is ready, and loads the next one once it closes or
        // fails. Any exception here is swallowed.
        try {
            if (InterstitialAdView.interstitialAd.isLoaded() && InterstitialAdView.interstitialAd != null) {
                InterstitialAdView.interstitialAd.show();
                InterstitialAdView.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        InterstitialAdView i = new InterstitialAdView(getApplicationContext());
                        i.loadAd(getApplicationContext());
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        InterstitialAdView i1 = new InterstitialAdView(getApplicationContext());
                        i1.loadAd(getApplicationContext());
                    }
                });
            } else
                System.out.println("###### no ad");
        } catch (Exception e) {
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        imageView = findViewById(R.id.selected_image);
        previewImageView = findViewById(R.id.opencvImg);
        rootLayout = findViewById(R.id.root_layout);
        colorEffectPanel = findViewById(R.id.ColorEffect_seekBar_layout);
        stickerPanel = findViewById(R.id.grid_RelativeLayout_stickers);
        caricaturePanel = findViewById(R.id.gridView_caricature_layout);
        stickerGrid = findViewById(R.id.gridView_stickers);
        caricatureGrid = findViewById(R.id.gridView_caricature);
        flipButton = findViewById(R.id.flip);
        framesButton = findViewById(R.id.frames);
        // The extra is a directory path, and the image is read from temp_img.png inside it. A read
        // failure only prints the stack trace.
        imageUri = getIntent().getStringExtra("image_Uri");
        try {
            File photo = new File(imageUri, "temp_img.png");
            FileInputStream in = new FileInputStream(photo);
            originalBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fits the image to the screen, then makes the root layout a square with the screen's
        // width as its side.
        originalBitmap = scaleBitmap(originalBitmap, screenWidth, screenHeight);
        imageView.setImageBitmap(originalBitmap);
        rootLayout.getLayoutParams().width = screenWidth;
        rootLayout.getLayoutParams().height = screenWidth;
        stickerViews = new ArrayList<>();
        // Waits for the first layout pass so the root layout has measured sizes. The listener
        // removes itself so it runs once, then sets up the transform and gestures.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API level JELLY_BEAN; older levels use
                // the earlier method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                initTransform((rootLayout.getMeasuredWidth()), (rootLayout.getMeasuredHeight()));
                System.out.println("################ mFocusX " + mFocusX + " mFocusY " + mFocusY);
            }
        });
        stickerPanel.setVisibility(View.INVISIBLE);
        caricaturePanel.setVisibility(View.INVISIBLE);
        colorEffectPanel.setVisibility(View.INVISIBLE);
        // Sets the default overlay shown before the user picks one in the caricature grid.
        if (MainActivity.isMaleMode)
            previewImageView.setImageResource(R.drawable.caricature_men_1);
        else
            previewImageView.setImageResource(R.drawable.caricature_women_1);
        watermarkText = findViewById(R.id.watermark_text);
        // Ad-free users get an empty watermark.
        if (isAdFree())
            watermarkText.setText("");
        saturationSeek = findViewById(R.id.saturationseek);
        contrastSeek = findViewById(R.id.contrastseek);
        brightSeek = findViewById(R.id.brightseek);
        // Saturation runs from 0 to 256 and starts at 256, a scale of 1 that leaves the image
        // unchanged.
        saturationSeek.setMax(256);
        saturationSeek.setProgress(256);
        saturationSeek.getProgressDrawable().setColorFilter(getResources().getColor(R.color.brown), PorterDuff.Mode.SRC_IN);
        saturationSeek.getThumb().setColorFilter(getResources().getColor(R.color.brown), PorterDuff.Mode.SRC_IN);
        saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("@@@@@@ progress saturation  " + progress / 256);
                // Each change is recomputed from filteredBitmap, mirrored when flipped is false,
                // so adjustments never compound.
                if (!flipped) {
                    imageView.setImageBitmap(adjustSaturation(flipBitmap(filteredBitmap, 2), (float) saturationSeek.getProgress() / 256));
                } else
                    imageView.setImageBitmap(adjustSaturation(filteredBitmap, (float) saturationSeek.getProgress() / 256));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brightSeek.setProgress(100);
                contrastSeek.setProgress(100);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Brightness runs from 0 to 200 with 100 as neutral. Progress minus 100 gives an offset
        // from -100 to +100 added to each colour channel; for example, 150 adds 50.
        brightSeek.setMax(200);
        brightSeek.setProgress(100);
        brightSeek.getProgressDrawable().setColorFilter(getResources().getColor(R.color.brown), PorterDuff.Mode.SRC_IN);
        brightSeek.getThumb().setColorFilter(getResources().getColor(R.color.brown), PorterDuff.Mode.SRC_IN);
        brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("@@@@@@ progress brightness  " + (progress - 100));
                if (!flipped)
                    imageView.setImageBitmap(adjustContrastBrightness(flipBitmap(filteredBitmap, 2), 1, progress - 100));
                else
                    imageView.setImageBitmap(adjustContrastBrightness(filteredBitmap, 1, progress - 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                contrastSeek.setProgress(100);
                saturationSeek.setProgress(256);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Contrast runs from 0 to 200 with 100 as neutral.
        contrastSeek.setMax(200);
        contrastSeek.setProgress(100);
        contrastSeek.getProgressDrawable().setColorFilter(getResources().getColor(R.color.brown), PorterDuff.Mode.SRC_IN);
        contrastSeek.getThumb().setColorFilter(getResources().getColor(R.color.brown), PorterDuff.Mode.SRC_IN);
        contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("@@@@@@ progress contrast  " + progress);
                // Values below 25 are raised to 25, so the factor progress/100 stays between 0.25
                // and 2.0, and brightness is passed as 1. For example, 150 scales each channel by
                // 1.5.
                if (progress <= 25) {
                    System.out.println("@@@@@@ progress contrast <= " + 25);
                    progress = 25;
                }
                if (!flipped)
                    imageView.setImageBitmap(adjustContrastBrightness(flipBitmap(filteredBitmap, 2), (float) progress / 100, 1));
                else
                    imageView.setImageBitmap(adjustContrastBrightness(filteredBitmap, (float) progress / 100, 1));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                brightSeek.setProgress(100);
                saturationSeek.setProgress(256);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The first render uses the same 24-level cartoonize as the cartoon_1 style, run on the
        // main thread. That button's panel is highlighted to match.
        filteredBitmap = cartoonProcessor.cartoonize(originalBitmap, 24);
        imageView.setImageBitmap(filteredBitmap);
        cartoon1Button = findViewById(R.id.cartoon_1);
        cartoonPanel = (RelativeLayout) cartoon1Button.getParent();
        cartoonPanel.setBackgroundResource(R.drawable.bg_button_shape);
        selectedCartoonLabel = (TextView) cartoonPanel.getChildAt(1);
        selectedCartoonLabel.setTextColor(getResources().getColor(R.color.blue));
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        // Both prompt buttons hide the prompt; only Yes goes on to the superclass back handling,
        // which finishes the activity by default.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                new NativeAdView(CartoonEffectView.this);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitLayout.setVisibility(View.INVISIBLE);
                new NativeAdView(CartoonEffectView.this);
                CartoonEffectView.super.onBackPressed();

            }
        });
        // The frames button icon follows the same male or female mode as the caricature grids.
        if (MainActivity.isMaleMode)
            framesButton.setImageResource(R.drawable.men);
        else
            framesButton.setImageResource(R.drawable.women);
    }

    /**
     * Empties the app cache directory when the activity is destroyed, requesting garbage
     * collection before and after.
     */
    @Override
    protected void onDestroy() {
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        clearCache(this);
        forceGc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Locks the screen to sensor-driven portrait each time the activity resumes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onResume();
    }

    /**
     * Every touch on the photo takes the selected sticker out of edit mode and feeds the event to
     * all four detectors, whose callbacks update focus, scale and rotation. It then rebuilds
     * mMatrix from scratch and always consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        System.out.println("****" + view);
        if (selectedSticker != null)
            selectedSticker.setInEdit(false);
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        scaleBeginDetector.onTouchEvent(event);
        float imgOffsetX = halfWidth * mScale / 2;
        float imgOffsetY = halfHeight * mScale / 2;
        // The order matters: scale first, then rotate about the offset point, then translate by
        // focus minus offset. Example: halfWidth 540 at scale 2 gives an offset of 540, so with
        // focus x 600 the image shifts right by 60.
        mMatrix.reset();
        mMatrix.postScale(mScale, mScale);
        mMatrix.postRotate(mRotation, imgOffsetX, imgOffsetY);
        mMatrix.postTranslate(mFocusX - imgOffsetX, mFocusY
                - imgOffsetY);
        float x_position = mFocusX - imgOffsetX;
        float y_position = mFocusY - imgOffsetY;
        System.out.println("### x_position" + x_position + "y_position" + y_position);
        ImageView image = (ImageView) view;
        image.setImageMatrix(mMatrix);
        image.setAlpha(mAlpha);
        return true;
    }

    /**
     * Reports every shove as handled and changes no state.
     */
    private class ScaleBeginListener extends ShoveDetector.SimpleShoveListener {

        @Override
        public boolean onShove(ShoveDetector detector) {
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the running scale by this gesture step's factor and clamps the result to
            // 0.1 to 5. For example, 4.5 times 1.2 is 5.4, which is stored as 5.
            mScale = mScale * detector.getScaleFactor();
            mScale = Math.max(mMinimumScale, Math.min(mScale, 5.0f));
            return true;
        }
    }

    private class MoveListener extends MoveDetector.SimpleMoveListener {
        @Override
        public boolean onMove(MoveDetector detector) {
            // Shifts the focus by the finger movement since the last event, then clamps it to the
            // layout bounds.
            PointF d = detector.getDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            clampFocus();
            return true;
        }
    }

    private class RotateListener extends RotationDetector.SimpleRotationListener {
        @Override
        public boolean onRotate(RotationDetector detector) {
            // Subtracts the detector's rotation step from the running angle, so the image turns
            // opposite to the sign the detector reports.
            mRotation -= detector.getRotation();
            return true;
        }
    }

    /**
     * Feeds the caricature grid. getItem and getItemId return fixed placeholders, so the grid
     * relies only on getCount and getView.
     */
    public class CaricatureAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        String resourcePrefix = null;
        int itemWidth, itemHeight;
        int[] resIds;

        public CaricatureAdapter(Context context, int width, int height, String prefix, int[] resOfImg) {
            this.context = context;
            this.itemWidth = width;
            this.itemHeight = height;
            resourcePrefix = prefix;
            resIds = resOfImg;
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled views are reused, and each call still resets size, padding, scale type,
            // image and click listener, so no state from another position carries over.
            if (view == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gridview_sticker_layout, null);
            }
            CaricatureHolder holder = new CaricatureHolder();
            holder.imageView = view.findViewById(R.id.light_effect_imageView);
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
            holder.imageView.setPadding(5, 5, 5, 5);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(resIds[position]);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolves the overlay by name as the prefix, an underscore, and the one-based
                    // position; for example, position 0 with caricature_men gives
                    // caricature_men_1. getIdentifier returns 0 when no drawable has that name.
                    int resID = getResources().getIdentifier(resourcePrefix + "_" + (position + 1) , "drawable", getPackageName());
                    caricatureBitmap = BitmapFactory.decodeResource(getResources(), resID);
                    previewImageView.setImageBitmap(caricatureBitmap);
                    // After a pick, the panel closes and the tool colours go back to brown, except
                    // the frames button's tint.
                    caricaturePanel.setVisibility(View.INVISIBLE);
                    if (selectedToolButton == findViewById(R.id.frames)) {
                        System.out.println("###### inner");
                    } else {
                        System.out.println("###### outer");
                        selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                    }
                    if (selectedToolLabel != null)
                        selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                }
            });
            return view;
        }

        public class CaricatureHolder {
            ImageView imageView;
        }
    }

    /**
     * Uses the same grid mechanics as CaricatureAdapter, but a tap adds a sticker instead of
     * replacing the overlay.
     */
    public class StickerAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        String resourcePrefix = null;
        int itemWidth, itemHeight;
        int[] resIds;

        public StickerAdapter(Context context, int width, int height, String prefix, int[] resOfImg) {
            this.context = context;
            this.itemWidth = width;
            this.itemHeight = height;
            resourcePrefix = prefix;
            resIds = resOfImg;
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.gridview_sticker_layout, null);
            }
            StickerHolder holder = new StickerHolder();
            holder.imageView = view.findViewById(R.id.light_effect_imageView);
            holder.imageView.getLayoutParams().width = itemWidth;
            holder.imageView.getLayoutParams().height = itemHeight;
            holder.imageView.setPadding(5, 5, 5, 5);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.imageView.setImageResource(resIds[position]);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, position 2 resolves sticker_3, while the grid thumbnail comes
                    // from resIds, so the two must stay in step.
                    int resID = getResources().getIdentifier(resourcePrefix + "_" + (position + 1) , "drawable", getPackageName());
                    addSticker(resID);
                    stickerPanel.setVisibility(View.INVISIBLE);
                    selectedToolButton.setColorFilter(getResources().getColor(R.color.brown));
                    if (selectedToolLabel != null)
                        selectedToolLabel.setTextColor(getResources().getColor(R.color.brown));
                }
            });
            return view;
        }

        public class StickerHolder {
            ImageView imageView;
        }
    }

    /**
     * Runs CartoonProcessor.cartoonize off the main thread, with the second argument chosen by
     * preset: 1 gives 24, 2 gives 48 and 3 gives 32. The progress dialog opens in onPreExecute and
     * closes in onPostExecute.
     */
    public class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... params) {
            int filterTypeId = params[0];
            // An unknown preset leaves filteredBitmap as it was and returns it.
            switch (filterTypeId) {
                case 1:
                    filteredBitmap = cartoonProcessor.cartoonize(originalBitmap, 24);
                    break;
                case 2:
                    filteredBitmap = cartoonProcessor.cartoonize(originalBitmap, 48);
                    break;
                case 3:
                    filteredBitmap = cartoonProcessor.cartoonize(originalBitmap, 32);
                    break;
            }
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            filteredBitmap = bitmap;
            // Redisplays the result, mirrored when flipped is false, the same way as the other
            // filters.
            if (!flipped)
                imageView.setImageBitmap(flipBitmap(filteredBitmap, 2));
            else
                imageView.setImageBitmap(filteredBitmap);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(CartoonEffectView.this, "Please Wait", "Image is processing");
        }
    }

}

/*
 * Walks the main user flow through Robolectric: the home screen's men button, the image chooser
 * with a picked or cancelled photo, the editor saving a layout with a sticker, and the share
 * screen. Each test builds the next activity from the intent the previous one started, read
 * through TestSupport.nextStarted, which skips permission dialogs. The save test registers a
 * content provider under the "media" authority that turns each inserted image into a file in the
 * app's files directory, so the test can decode exactly what the editor wrote.
 */
package com.dalladex.caricaturemaker;

import static com.dalladex.caricaturemaker.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * NATIVE graphics mode gives real pixel data, which the getPixel assertions below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickAndShareTest {

    /** The device's MediaStore part, provided by the test: each inserted image is a file. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // No row is stored: the returned URI just carries the display name as its last
            // segment, and openFile later turns that name into a file.
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment becomes a file name in the files directory, which is where the
            // save test reads the picture back. parseMode turns "w" into write-only plus create
            // plus truncate, so a write creates the file.
            File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Anything that queries this provider gets no cursor at all.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void menThenAPickedPhotoOpensTheEditorOnThatPhoto() throws Exception {
        TestSupport.usePromoServer();
        TestSupport.grantStorage();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.menButton.performClick();
        // The chooser is built from the intent the men button started, so it receives whatever
        // extras home put on it.
        ChooseImage chooser = Robolectric.buildActivity(ChooseImage.class, TestSupport.nextStarted(home)).setup().get();
        // On setup the chooser starts a pick for images at once, and the result further down is
        // delivered against this same intent.
        Intent pick = TestSupport.nextStarted(chooser);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());

        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A one-colour 60 by 40 image means any pixel, such as (10, 10), shows whether the editor
        // opened this exact file.
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 30, 90));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked photo comes back as a file URI, not a content URI.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(chooser.isFinishing());
        Intent open = TestSupport.nextStarted(chooser);
        assertEquals(CartoonEffectView.class.getName(), open.getComponent().getClassName());
        CartoonEffectView editor = Robolectric.buildActivity(CartoonEffectView.class, open).setup().get();
        assertEquals(Color.rgb(200, 30, 90), editor.originalBitmap.getPixel(10, 10));
        assertTrue(MainActivity.isMaleMode);
    }

    @Test
    public void aCancelledPickGoesBack() {
        ChooseImage chooser = Robolectric.buildActivity(ChooseImage.class).setup().get();
        Intent pick = TestSupport.nextStarted(chooser);
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
        // Null means the cancelled chooser started nothing after the pick, apart from any
        // permission requests that nextStarted skips.
        assertNull(TestSupport.nextStarted(chooser));
    }

    @Test
    public void saveWritesTheLayoutWithItsStickersAndOpensTheShareScreen() throws Exception {
        // MediaStore's authority is "media", so the app's MediaStore inserts and file opens reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        CartoonEffectView editor = TestSupport.launchEditor();
        editor.findViewById(R.id.stickers).performClick();
        // getView with no recycled view inflates the grid's first item, and clicking its image
        // runs that item's click handling as a tap would.
        editor.stickerGrid.getAdapter().getView(0, null, editor.stickerGrid).findViewById(R.id.light_effect_imageView).performClick();
        // With a condition that is already true, idleUntil idles the main looper once, which runs
        // the work the sticker tap queued.
        TestSupport.idleUntil(() -> true);
        editor.findViewById(R.id.save).performClick();
        // idleFor moves the main looper's clock 600 ms forward, running posts delayed up to that
        // long before the share intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        Intent share = TestSupport.nextStarted(editor);
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        Uri saved = Uri.parse(share.getStringExtra("imageToShare_uri"));
        // The last segment is the display name passed to insert, so the saved file is read from
        // the files directory where openFile put it.
        Bitmap picture = BitmapFactory.decodeFile(new File(editor.getFilesDir(), saved.getLastPathSegment()).getPath());
        assertEquals(320, picture.getWidth());
        assertEquals(320, picture.getHeight());
        // The test expects a 320 by 320 picture whose centre pixel (160, 160) equals pixel (48,
        // 48) of the first sticker's image.
        assertEquals(TestSupport.resource(R.drawable.sticker_1).getPixel(48, 48), picture.getPixel(160, 160));
    }

    @Test
    public void shareScreenShowsTheImageAndSendsIt() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The sticker resource, written as a PNG, serves as an already saved image.
            TestSupport.resource(R.drawable.sticker_1).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImage.class)
                .putExtra("imageToShare_uri", Uri.fromFile(image).toString());
        ShareImage screen = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        ImageView shown = screen.findViewById(R.id.shared_image);
        assertNotNull(shown.getDrawable());
        screen.findViewById(R.id.share).performClick();
        Intent chooser = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT; the test expects it to carry
        // image/png and the original file URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

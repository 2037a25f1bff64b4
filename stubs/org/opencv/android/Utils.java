// Stand-in for OpenCV's Android bitmap bridge (only OpenCV's Android build has it): copies pixels between a Bitmap and an 8-bit Mat.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** An ARGB_8888 bitmap becomes an RGBA CV_8UC4 Mat of its size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            data[4 * i] = (byte) Color.red(pixels[i]);
            data[4 * i + 1] = (byte) Color.green(pixels[i]);
            data[4 * i + 2] = (byte) Color.blue(pixels[i]);
            data[4 * i + 3] = (byte) Color.alpha(pixels[i]);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /** A 1-channel (grey), 3-channel (RGB) or 4-channel (RGBA) 8-bit Mat is written into a bitmap of its size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int channels = mat.channels();
        int count = mat.rows() * mat.cols();
        byte[] data = new byte[count * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[count];
        for (int i = 0; i < count; i++) {
            int p = i * channels;
            int r = data[p] & 0xff;
            int g = channels == 1 ? r : data[p + 1] & 0xff;
            int b = channels == 1 ? r : data[p + 2] & 0xff;
            int a = channels == 4 ? data[p + 3] & 0xff : 255;
            pixels[i] = Color.argb(a, r, g, b);
        }
        bmp.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}

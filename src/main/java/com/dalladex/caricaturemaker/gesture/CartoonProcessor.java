package com.dalladex.caricaturemaker.gesture;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Cartoon look: the colours are smoothed and flattened into steps of the given level, then the
 * dark edges of the photo are drawn over them.
 */
public class CartoonProcessor {

    /**
     * Returns a new ARGB_8888 bitmap of the source's size. A larger level gives fewer, wider
     * colour steps: each channel value v becomes v / level * level + level / 2, at most 255.
     */
    public Bitmap cartoonize(Bitmap source, int level) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(source, rgba);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);

        Mat colors = new Mat();
        Imgproc.bilateralFilter(rgb, colors, 9, 75.0, 75.0);
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        for (int v = 0; v < 256; v++) {
            lut.put(0, v, Math.min(255, v / level * level + level / 2));
        }
        Core.LUT(colors, lut, colors);

        // Edges are black (0) and the rest white (255), so the AND keeps colours off the edges.
        Mat edges = new Mat();
        Imgproc.cvtColor(rgb, edges, Imgproc.COLOR_RGB2GRAY);
        Imgproc.medianBlur(edges, edges, 7);
        Imgproc.adaptiveThreshold(edges, edges, 255.0, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 9, 2.0);
        Imgproc.cvtColor(edges, edges, Imgproc.COLOR_GRAY2RGB);
        Core.bitwise_and(colors, edges, colors);

        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(colors, result);
        return result;
    }
}

/*
 * Decodes a local image at reduced size in two passes. The first pass reads only the bounds, and
 * the second decodes with the chosen sample size.
 */
package asuper.yt.cn.supermarket.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片解码。
 */
public class ToolBitmap {

    /**
     * 按 2 的幂缩小解码本地图片，宽高仍不小于 reqWidth × reqHeight；不是本地可解码的图片时为 null
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The factor doubles while the next halving still meets both targets. For example,
        // 4000×3000 with a target of 1000×700 stops at 4, giving 1000×750. When the bounds cannot
        // be read, the loop does not run and the factor stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

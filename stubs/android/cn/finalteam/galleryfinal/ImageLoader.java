// Stand-in for the GalleryFinal photo picker library (cn.finalteam.galleryfinal): our own small code.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Loads a picture file into the picker's thumbnails; the app supplies it through CoreConfig.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView view, int width, int height);
}

// Stand-in for the GalleryFinal photo picker library (cn.finalteam.galleryfinal): our own small code.
package cn.finalteam.galleryfinal;

/**
 * Decides which files the picker offers: true keeps the file at the given path.
 */
public interface ImageFilter {
    boolean filter(String path);
}

// Stand-in for the GalleryFinal photo picker library (cn.finalteam.galleryfinal): our own small code.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;

/**
 * What one pick may do: which files are offered (image filter, pictures to leave out) and how many
 * may be ticked.
 */
public class FunctionConfig {
    private final ImageFilter imageFilter;
    private final ArrayList<PhotoInfo> filter;
    private final int mutiSelectMaxSize;

    private FunctionConfig(Builder builder) {
        imageFilter = builder.imageFilter;
        filter = builder.filter == null ? new ArrayList<PhotoInfo>() : builder.filter;
        mutiSelectMaxSize = builder.mutiSelectMaxSize;
    }

    /** Null when every image file is offered. */
    public ImageFilter getImageFilter() {
        return imageFilter;
    }

    /** Pictures the picker leaves out of its list. */
    public ArrayList<PhotoInfo> getFilter() {
        return filter;
    }

    public int getMutiSelectMaxSize() {
        return mutiSelectMaxSize;
    }

    /**
     * The stand-in picker lists files only: it has no camera, rotation or preview screen, so those
     * three switches are taken and have no effect.
     */
    public static class Builder {
        private ImageFilter imageFilter;
        private ArrayList<PhotoInfo> filter;
        private int mutiSelectMaxSize = 1;

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public Builder setImageFilter(ImageFilter imageFilter) {
            this.imageFilter = imageFilter;
            return this;
        }

        public Builder setMutiSelectMaxSize(int max) {
            mutiSelectMaxSize = max;
            return this;
        }

        public Builder setFilter(ArrayList<PhotoInfo> filter) {
            this.filter = filter;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}

// Stand-in for the GalleryFinal photo picker library (cn.finalteam.galleryfinal): our own small code.
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Entry point of the picker: init once with a CoreConfig, then openGallery starts PhotoPickActivity,
 * whose ticked pictures come back through the OnPickListener. One pick runs at a time.
 */
public class GalleryFinal {
    private static CoreConfig coreConfig;
    private static FunctionConfig functionConfig;
    private static OnPickListener listener;
    private static int requestCode;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /**
     * @param config the limits of this pick; null uses the one given to CoreConfig
     */
    public static void openGallery(int requestCode, FunctionConfig config, OnPickListener listener) {
        if (coreConfig == null) {
            listener.onPickFailed(requestCode, "图片选择器未初始化");
            return;
        }
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.functionConfig = config != null ? config : coreConfig.getFunctionConfig();
        GalleryFinal.listener = listener;
        Intent intent = new Intent(coreConfig.getContext(), PhotoPickActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.getContext().startActivity(intent);
    }

    static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    static FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    /** Hands the ticked pictures to the listener of the running pick and ends that pick. */
    static void deliver(List<PhotoInfo> photos) {
        OnPickListener l = listener;
        listener = null;
        if (l != null) l.onPicked(requestCode, photos);
    }

    public interface OnPickListener {
        void onPicked(int requestCode, List<PhotoInfo> photos);

        void onPickFailed(int requestCode, String msg);
    }
}

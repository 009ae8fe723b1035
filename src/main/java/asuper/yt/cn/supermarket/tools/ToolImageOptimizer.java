/*
 * Shrinks large JPEG attachments on a background thread before upload, replacing each map value in
 * place with the path to use. Each entry goes through optimize, which returns either the original
 * path or the path of a recompressed copy in the per-user cache directory. Progress, completion
 * and errors are posted to the main thread. The first IOException stops the loop, and the entries
 * handled before it keep their replaced values.
 */
package asuper.yt.cn.supermarket.tools;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.activity.model.WithAttachmentModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传前压缩图片：大的 JPEG 缩小后重新压缩到缓存目录 cacheDir/&lt;userId&gt;/&lt;uniqueType&gt;，
 * 即 WithAttachmentModel 上传成功后删除的目录（uniqueType 取自最近打开附件界面时粘性发布的状态）。
 */
public class ToolImageOptimizer {
    /**
     * 300 KB, i.e. 307200 bytes; files at or below this size are returned unchanged.
     */
    private static final long MAX_BYTES = 300 * 1024;
    /**
     * Passed as both the requested width and height to the sampled decode.
     */
    private static final int MAX_SIDE = 1280;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 回调都在主线程
     */
    public interface OptimizerCallBack {
        void onComplete();

        void onError(String msg);

        void onProgress(int current, int total);
    }

    /**
     * 在后台逐个处理 keyToPath 的图片，把值换成压缩后文件的路径（不需压缩的保持原路径）
     */
    public static void optimizeImageAsync(final HashMap<String, Object> keyToPath, final OptimizerCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once before the loop, so every progress report carries the same total.
                final int total = keyToPath.size();
                int current = 0;
                try {
                    // The path combines the stored userId and the attachment state's uniqueType,
                    // e.g. cacheDir/42/default when no state was posted; the directory is only
                    // created when a file actually needs compressing.
                    File dir = new File(MApplication.gainContext().getCacheDir(), MApplication.gainData("userId") + "/" + uniqueType());
                    for (Map.Entry<String, Object> entry : keyToPath.entrySet()) {
                        // setValue on the iterated entry replaces the value without a structural
                        // change, so the iteration stays valid; passing current keeps file names
                        // apart within one millisecond.
                        entry.setValue(optimize(String.valueOf(entry.getValue()), dir, current));
                        // done is a final copy, so the posted Runnable reports this step's count
                        // (e.g. 1 of 3) and not a later value.
                        final int done = ++current;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(done, total);
                            }
                        });
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete();
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static String uniqueType() {
        WithAttachmentModel.WithAttacnmentState state = EventBus.getDefault().getStickyEvent(WithAttachmentModel.WithAttacnmentState.class);
        // getStickyEvent returns the last sticky state posted, or null if none was posted, hence
        // the fallback.
        return state == null ? "default" : state.uniqueType;
    }

    private static String optimize(String path, File dir, int index) throws IOException {
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("图片不存在：" + path);
        }
        String name = source.getName().toLowerCase();
        // Example: a 500 KB photo.JPG is lowercased for the check and compressed, while a 500 KB
        // .png or a 200 KB .jpg keeps its path.
        if (source.length() <= MAX_BYTES || !(name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
            return path;
        }
        Bitmap bitmap = ToolBitmap.decodeSampledBitmapFromFile(path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            throw new IOException("无法读取图片：" + path);
        }
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录：" + dir);
        }
        // The name is the current millis, an underscore and the index, e.g. <millis>_2.jpg for the
        // third entry.
        File target = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            // The stream is closed and the bitmap recycled even if compress throws; the source
            // file is left in place.
            out.close();
            bitmap.recycle();
        }
        return target.getAbsolutePath();
    }
}

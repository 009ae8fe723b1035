/*
 * Builds form parameters from a map and posts them through one shared AsyncHttpClient. When there
 * is no network or a file is missing, it reports through the handler's failure path instead of
 * sending. upload first turns string values that name existing files into File objects, then hands
 * the map to post.
 */
package asuper.yt.cn.supermarket.tools;

import android.content.Context;

import asuper.yt.cn.supermarket.MApplication;
import asuper.yt.cn.supermarket.https.BinaryHandler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求，全部经由同一个 AsyncHttpClient。
 */
public class ToolHTTP {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * POST 表单；参数值为 File 时以 multipart 上传，null 值不发送。
     * 无网络时不发请求，直接以状态码 -100 回调失败。
     */
    public static void post(Context context, String url, Map<String, Object> params, ResponseHandlerInterface handler) {
        if (!MApplication.isNetworkReady()) {
            // Goes through the handler's failure path, so callers handle being offline the same
            // way as a failed request.
            handler.sendFailureMessage(-100, null, null, new Exception("无网络连接"));
            return;
        }
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                try {
                    // Throws FileNotFoundException when the file is missing; the request is then
                    // abandoned with status -1 and nothing is sent.
                    requestParams.put(entry.getKey(), (File) value);
                } catch (FileNotFoundException e) {
                    handler.sendFailureMessage(-1, null, null, e);
                    return;
                }
            } else if (value != null) {
                // Non-file values are sent as their String.valueOf text, e.g. the Integer 5
                // becomes "5".
                requestParams.put(entry.getKey(), String.valueOf(value));
            }
        }
        client.post(context, url, requestParams, handler);
    }

    /**
     * 上传：值为已存在文件的路径时作为文件发送，其余作为普通字段
     */
    public static void upload(Context context, String url, HashMap<String, Object> params, BinaryHandler handler) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // isFile is false for directories and missing paths, so a value such as "abc" stays a
            // plain field.
            if (value instanceof String && new File((String) value).isFile()) {
                value = new File((String) value);
            }
            map.put(entry.getKey(), value);
        }
        // Because post receives File values here, those entries go out as multipart file parts.
        post(context, url, map, handler);
    }
}

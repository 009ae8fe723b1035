/*
 * Adapts the async HTTP client's callbacks to three abstract methods. progress, success and
 * failure receive the data the library delivers, except that success drops the status code and the
 * byte counts are narrowed to int.
 */
package asuper.yt.cn.supermarket.https;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 原样返回响应字节的处理器，用于文件上传：progress 报告已发送/总字节数。
 */
public abstract class BinaryHandler extends AsyncHttpResponseHandler {

    public abstract void progress(int bytesWritten, int totalSize);

    public abstract void success(Header[] headers, byte[] binaryData);

    public abstract void failure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // The long counts are cast to int, so a size above Integer.MAX_VALUE (about 2 GB) would
        // wrap to a wrong value.
        progress((int) bytesWritten, (int) totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        success(headers, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        failure(statusCode, headers, responseBody, error);
    }
}

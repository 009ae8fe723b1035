package asuper.yt.cn.supermarket.entity;

import java.util.List;
import java.util.Map;

/**
 * Answer of fileupload/multi.htm: each sent key ("key&index") with the stored path in a
 * one-element list.
 */
public class ImgUploading {
    /**
     * 200 when the files were stored.
     */
    private int responseCode;
    private Map<String, List<String>> fileUrls;
    private String errMsg;

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getFileUrls() {
        return fileUrls;
    }

    public String getErrMsg() {
        return errMsg;
    }
}

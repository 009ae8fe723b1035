package asuper.yt.cn.supermarket.entity;

/**
 * One appendix photo of a contract.
 */
public class AppendixOne {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}

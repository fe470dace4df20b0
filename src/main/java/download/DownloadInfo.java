package download;

// The offline-data answer: an empty url means nothing newer than the asked version
public class DownloadInfo {
    String url;
    int version;

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", version=" + version + "}";
    }
}

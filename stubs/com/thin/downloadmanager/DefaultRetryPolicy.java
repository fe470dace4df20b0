// Stand-in for ThinDownloadManager's DefaultRetryPolicy (not on Maven Central): the connect and read timeout.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int timeout = 5000;
}

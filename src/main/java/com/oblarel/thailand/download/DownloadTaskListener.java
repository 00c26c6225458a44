/*
 * Callbacks a DownloadTask makes on the main thread, start to finish.
 */
package com.oblarel.thailand.download;

public interface DownloadTaskListener
{
    void onStart();
    void onComplete(DownloadTask task);
    void onProgress(DownloadTask task);
    void onError(int errorCode);
}

/*
 * Reuses DownloadDateBaseService.download to fetch the package to update.apk, then opens it with
 * the installer. A failed download ends silently, with no broadcast or message.
 */
package com.oblarel.thailand.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.oblarel.thailand.util.PathUtility;

import java.io.File;

/**
 * Downloads the new version of the app named by "download_url" into the download folder and hands
 * it to the package installer.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File apk = PathUtility.getFile("update.apk");
        if (DownloadDateBaseService.download(intent.getStringExtra("download_url"), apk)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // This flag is required because the activity is started from a service, which has no
            // task of its own.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }
}

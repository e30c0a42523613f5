/*
 * Downloads a zip archive from the server when the service is created, unless the myscript/conf
 * directory under the storage root already has content. It unzips the archive into the storage
 * root, posts a named EventBus event and stops the service.
 */
package com.seldato.book.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.log.util.LogUtils;
import com.seldato.book.callback.FileProgressListener;
import com.seldato.book.holder.NamedValue;
import com.seldato.book.mgr.StoragePaths;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.net.HttpApi;
import com.seldato.book.utils.FileUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownMyscriptService extends Service {
    /**
     * Set in startDownload and read by onDownloadFinished as the archive to unpack.
     */
    private String downloadPath;

    @Override
    public void onCreate() {
        super.onCreate();
        startDownload();
    }

    private void startDownload() {
        // A non-empty conf directory means an earlier unpack succeeded, so this returns without
        // downloading or calling stopSelf.
        if (FileUtils.isDirectoryNotEmpty(StoragePaths.getPath("myscript/conf"))) {
            return;
        }

        downloadPath = StoragePaths.getPath("") + "myscript.zip";
        String downloadUrl = UserManager.getBaseUrl() + "storage/files/myscript.zip";
        HttpApi.downloadFile(downloadUrl, downloadPath, new FileProgressListener() {
            @Override
            public void onFile(File file) {
                onDownloadFinished();
            }

            @Override
            public void onFileProgress(long total, long current) {
                // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives
                // 100*512/2048 = 25%.
                LogUtils.info((int)(100 * current / total) + "%" + "    total:" + total + " current:" + current);
            }

            @Override
            public void onFail() {}
        });
    }

    private void onDownloadFinished() {
        // Unzipping before posting lets event listeners find the extracted files already present.
        FileUtils.unzip(downloadPath, StoragePaths.getPath(""));
        EventBus.getDefault().post(new NamedValue("eventbus_recognition_downloaded"));
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }
}

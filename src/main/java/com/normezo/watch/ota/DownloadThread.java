/*
 * Runs one download on a worker thread and turns its outcome into a state and handler messages.
 * run calls NetworkTool.download2File, which fills loadedSize and size on the shared BeanDownload.
 * A full transfer is then verified by comparing the file's md5 with the expected one. A partial
 * one is saved through BeanDownload.updateLastDownload for a later resume, and shut clears enable
 * so the copy loop stops at its next check.
 */
package com.normezo.watch.ota;

import android.content.Context;
import android.os.Handler;

import com.normezo.watch.ota.utils.HmdsLog;

import java.io.File;
import java.io.FileNotFoundException;

public class DownloadThread extends Thread{
    private BeanDownload download;
    private Context context;
    private Handler handler;

    DownloadThread(Context context, BeanDownload download, Handler handler) {
        this.download = download;
        this.handler = handler;
        this.context=context;
    }
    public boolean isRuning(){
        return download.enable ;
    }

    /**
     * Zeroing size makes the next download2File take the fresh-download branch instead of
     * resuming.
     */
    public void reload(){
        download.loadedSize = 0;
        download.size = 0;
        this.download.enable = true;
    }

    @Override
    public void run() {
        this.download.state = BeanDownload.STATE_LOADING;
        this.download.enable = true;
        NetworkTool.download2File(context, this.download, handler);

        HmdsLog.i("HmOta-DownloadThread","size:"+this.download.size+" loaded:"+this.download.loadedSize+" enable:"+this.download.enable);

        // here downloadFile have been completed
        if (this.download.size > 0 && this.download.loadedSize == this.download.size) {

            String downloadedMd5 = "";
            File file = new File(this.download.name);
            // Cleared before hashing so isRuning already reports false while the md5 check runs.
            this.download.enable = false;
            try {
                downloadedMd5 = UpdateUtils.getMd5ByFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            String expectedMd5 = this.download.md5;

            HmdsLog.d("HmOta-DownloadThread","checking file " +
                    file.getAbsolutePath()+" downloadFile = "+downloadedMd5
                    + " standFile = " + expectedMd5);
            // A null expected md5 makes this false, so the file is deleted as a failure.
            if (downloadedMd5.equals(expectedMd5)) {
                this.download.state = BeanDownload.STATE_COMPLETED;
                // finish
                handler.obtainMessage(200, 0, 0).sendToTarget();
            } else {
                // failure
                file.delete();
                this.download.state = BeanDownload.STATE_DOWNLOAD_FAIL;

                // failure
                handler.obtainMessage(300, 0, 0).sendToTarget();
            }
        } else {
            // update size
            handler.obtainMessage(400, download).sendToTarget();
            handler.obtainMessage(200, 1, -1).sendToTarget();
            // enable is false here after shut or after an exception in download2File, so both end
            // as interrupted; if it is still true, the server stopped early or did not answer 206
            // or 200.
            if( !this.download.enable ){
                this.download.state = BeanDownload.STATE_INTERRUPTED;
            }else{
                this.download.state = BeanDownload.STATE_DOWNLOAD_FAIL;
            }

            BeanDownload.updateLastDownload(context,this.download);
        }
        HmdsLog.d("HmOta-DownloadThread","Download stop state="+this.download.state);
    }

    public void shut() {
        this.download.enable = false;
    }

}

/*
 * Runs one DownloadManager download at background thread priority. It enqueues a Wi-Fi-only
 * request that saves into the app's external Downloads folder, then polls that download's row and
 * posts each status to the given Handler. A message's what is a DownloadManager STATUS constant,
 * and while running its obj is the percent. Polling continues through pending, running and paused
 * states and stops at success, failure, a vanished row or an exception.
 */
package cn.alvitec.chineseas.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;

class DownloadRunnable implements Runnable {
    private final Context mContext;
    private final String url;
    private final Handler handler;
    private final String mName;

    /**
     * Messages are posted from the thread that executes run(), through sendToTarget on this
     * handler.
     */
    public DownloadRunnable(Context context, String url, Handler handler, String name) {
        this.mContext = context;
        this.url = url;
        this.handler = handler;
        this.mName = name;
    }

    @Override
    public void run() {
        // This lowers the priority of whichever thread runs this, and the loop below blocks that
        // thread until the download ends.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);  //设置为后台线程优先级
        startDownload(mName);              //调用开始下载
    }

    /**
     * 开启下载
     *
     * @param title 名字
     * @return 下载任务id
     */
    private long startDownload(String title) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id filters the progress query; run() discards it.
        long downloadId = downloadManager.enqueue(createRequest(url, title));
        queryDownloadProgress(downloadId, downloadManager);

        return downloadId;
    }

    /**
     * 查询下载进度
     */
    private void queryDownloadProgress(long downloadId, DownloadManager downloadManager) {
        boolean downloading = true;
        DownloadManager.Query query = new DownloadManager.Query();
        // The filter makes each query return at most this download's single row.
        query.setFilterById(downloadId);
        // run() returns only on STATUS_SUCCESSFUL, STATUS_FAILED, a removed download or an
        // exception.
        while (downloading) {
            Cursor cursor = null;
            try {
                // Each pass issues a fresh query with no pause in between, so the handler gets one
                // message per pass, repeated while the status stays the same.
                cursor = downloadManager.query(query);

                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                            //等待下载
                            handler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            //正在下载
                            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long currentSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // Float division keeps the fraction: 512 of 2048 bytes gives 25. While
                            // the total is still unknown (-1 or 0) the percent is 0.
                            int percent = totalSize > 0 ? (int) ((float) currentSize / totalSize * 100) : 0;
                            // The percent is boxed into the message's obj as an Integer.
                            handler.obtainMessage(DownloadManager.STATUS_RUNNING, percent).sendToTarget();
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //下载完毕
                            handler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            downloading = false;
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            //下载停止
                            handler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            //下载失败
                            handler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            downloading = false;
                            break;
                        // Any other status value sends nothing and keeps polling.
                        default:
                            break;
                    }
                } else {
                    // A removed download has no row any more: polling ends.
                    downloading = false;
                }
            } catch (Exception e) {
                // An exception from the query ends polling without sending any message to the
                // handler.
                e.printStackTrace();
                break;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * @param url      下载的连接
     * @param fileName 文件名称
     * @return Request 返回下载的请求连接
     */
    private DownloadManager.Request createRequest(String url, String fileName) {
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  //下载中及完成后显示通知
        // Only Wi-Fi is allowed here, unlike DownloadUtil, which also allows mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);   //仅WIFI下载
        //自定义下载文件路径和名称
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        // The file name is relative to the app-specific external Downloads directory.
        return request;
    }
}

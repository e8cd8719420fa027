/*
 * Runs the same enqueue-and-poll flow as DownloadRunnable, but as a plain object. The constructor
 * looks up DownloadManager. startDownload enqueues a request allowed on mobile data or Wi-Fi,
 * remembers its id, then polls until the download ends and posts each status to the handler.
 * Because startDownload does not return before then, cancelDownload can act during a download only
 * when called from another thread. After a cancel, the next poll finds no row and stops.
 */
package cn.alvitec.chineseas.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

public class DownloadUtil {

    private final Context mContext;
    private final Handler mHandler;
    private final String mUrl;
    private final String mName;
    private final DownloadManager mManager;
    /**
     * Used by cancelDownload, so a cancel refers to a download only after startDownload has
     * enqueued one.
     */
    private long requestId;

    /**
     * 初始化下载工具类
     *
     * @param context 上下文
     * @param url     下载连接
     * @param handler 进度回调
     * @param title   名字
     */
    public DownloadUtil(Context context, String url, Handler handler, String title) {
        mContext = context;
        mUrl = url;
        mHandler = handler;
        mName = title;
        mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 开启下载
     *
     * @return 下载任务id
     */
    public long startDownload() {
        // The id is stored before the blocking poll begins, so cancelDownload can refer to this
        // download while the poll runs.
        requestId = mManager.enqueue(createRequest(mUrl, mName));
        queryDownloadProgress(requestId, mManager);
        return requestId;
    }

    /**
     * 取消下载
     */
    public int cancelDownload() {
        // Returns DownloadManager.remove's count of removed downloads; once the row is gone, the
        // polling loop stops.
        return mManager.remove(requestId);
    }

    /**
     * 查询下载进度
     */
    private void queryDownloadProgress(long downloadId, DownloadManager downloadManager) {
        boolean downloading = true;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        while (downloading) {
            Cursor cursor = null;
            try {
                // Each pass queries again with no pause, so the handler gets one message per pass
                // while a status holds.
                cursor = downloadManager.query(query);

                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_PENDING:
                            //等待下载
                            mHandler.obtainMessage(DownloadManager.STATUS_PENDING).sendToTarget();
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            //正在下载
                            long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            long currentSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            // 3 MB of 12 MB gives 25. An unknown total (-1 or 0) gives 0.
                            int percent = totalSize > 0 ? (int) ((float) currentSize / totalSize * 100) : 0;
                            mHandler.obtainMessage(DownloadManager.STATUS_RUNNING, percent).sendToTarget();
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            //下载完毕
                            mHandler.obtainMessage(DownloadManager.STATUS_SUCCESSFUL).sendToTarget();
                            downloading = false;
                            break;
                        case DownloadManager.STATUS_PAUSED:
                            //下载停止
                            mHandler.obtainMessage(DownloadManager.STATUS_PAUSED).sendToTarget();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            //下载失败
                            mHandler.obtainMessage(DownloadManager.STATUS_FAILED).sendToTarget();
                            downloading = false;
                            break;
                        // Any other status value sends nothing and keeps polling.
                        default:
                            break;
                    }
                } else {
                    // A cancelled download has no row any more: polling ends.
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
        // The OR combines both network flags, so either network may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);   //移动网络或者WIFI下载
        //自定义下载文件路径和名称
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        return request;
    }
}

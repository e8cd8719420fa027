package cn.alvitec.chineseas.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static logger that appends each call as one line to a file under the app's external files
 * directory. Calls made before init are dropped, with only a logcat error.
 */
public class LogToFileUtil {

    // log级别
    private static final char DEBUG = 'd';
    private static final char ERROR = 'e';
    private static final char VERBOSE = 'v';
    private static final char WARN = 'w';
    private static final char INFO = 'i';

    /**
     * Stamps each line; its date part names the file, so one file holds a day. For example, a
     * write at 10:15:30 on 2024-05-06 goes to log_2024-05-06.log.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static String logPath; // 日志路径
    private static String TAG = "❤Alex.Sample❤: ";

    /**
     * 初始化LogToFile
     *
     * @param context
     */
    public static void init(Context context) {
        // getPath has no trailing slash, so "/Logs" is appended as is.
        logPath = getFilePath(context) + "/Logs"; // 最后的 /Logs是文件夹名
    }

    /**
     * 获取应用的外部文件目录路径
     *
     * @return 外部文件目录路径，路径字符串后不带“/”
     */
    private static String getFilePath(Context context) {
        return context.getExternalFilesDir(null).getPath();
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    /**
     * 写入log文件
     *
     * @param logType log级别
     * @param tag     标签
     * @param msg     信息
     */
    private static synchronized void writeToFile(char logType, String tag, String msg) {
        if (null == logPath) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        // 按当前时间生成文件名
        String fileName = logPath + "/log_" + dateFormat.format(new Date()).substring(0, 10) + ".log";

        // The time is formatted a second time here, so across midnight the line's stamp can be a
        // day later than its file name.
        String log = dateFormat.format(new Date()) + " " + logType + " " + tag + " " + msg + "\n";

        File dir = new File(logPath);
        // 如果文件夹不存在，则创建新的的文件夹
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fos = null;
        BufferedWriter bw = null;

        try {
            // true opens in append mode, so writes of the same day share one file.
            fos = new FileOutputStream(fileName, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));

            bw.write(log);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing bw flushes the buffered line and also closes fos.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

package cn.alvitec.chineseas.utils.statusbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Clears Glide's caches: memory on the main thread, disk on a background thread.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * Clears the memory cache, then (on a new thread) the disk cache and what is left in Glide's
     * photo cache folder. May be called from any thread.
     */
    public void clearImageAllCache(Context context) {
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearMemory();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
                deleteContents(Glide.getPhotoCacheDir(appContext));
            }
        }).start();
    }

    private static void deleteContents(File dir) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}

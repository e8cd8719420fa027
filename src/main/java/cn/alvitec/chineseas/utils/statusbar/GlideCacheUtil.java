/*
 * Keeps one eagerly built instance whose clear call empties Glide's memory cache at once, then
 * hands disk clearing to a new thread and returns before the disk is done.
 */
package cn.alvitec.chineseas.utils.statusbar;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's caches: memory on the calling (main) thread, disk on a background thread.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public void clearImageAllCache(Context context) {
        // Uses the application context, so the thread holds no reference to the calling activity.
        final Context appContext = context.getApplicationContext();
        Glide.get(appContext).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
    }
}

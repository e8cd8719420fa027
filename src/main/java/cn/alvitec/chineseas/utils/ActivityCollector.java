/*
 * Keeps a static list of activities without duplicates: addActivity skips one already present, and
 * removeActivity drops it.
 */
package cn.alvitec.chineseas.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open BaseActivity screens.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        // Removing an activity that isn't listed does nothing.
        activities.remove(activity);
    }
}

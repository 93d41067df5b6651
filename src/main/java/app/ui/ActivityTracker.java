/*
 * Keeps one shared list of activities that callers add to and remove from. The instance is created
 * when the class loads. Both the instance field and the list are public, so any code can read or
 * replace them directly.
 */
package app.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    public static ActivityTracker instance;
    public List<Activity> activities;

    static {
        instance = new ActivityTracker();
    }

    private ActivityTracker() {
        activities = new ArrayList<>();
    }

    public static ActivityTracker getInstance() {
        return ActivityTracker.instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}

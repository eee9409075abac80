// Stand-in for the vendor SDK's task manager (com.a.b.c.TaskManager): it only logs the init; no task runs.
package com.a.b.c;

import android.content.Context;
import android.util.Log;

public class TaskManager {
    public static void init(Context context) {
        Log.i("TaskManager", "init " + context.getPackageName());
    }
}

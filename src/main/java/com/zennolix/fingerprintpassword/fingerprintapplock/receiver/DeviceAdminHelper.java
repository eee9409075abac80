/*
 * A device-admin receiver paired with static helpers that all use the same ComponentName for this
 * class. requestAdmin opens the system activation screen with an explanation string, removeAdmin
 * deactivates the admin, and isAdminActive queries its state. The enable and disable callbacks
 * only log an analytics event. Every helper swallows its exceptions, and isAdminActive reports
 * false when the query fails.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.analytics.events.EventLogger;
import com.zennolix.fingerprintpassword.fingerprintapplock.R;

import java.util.HashMap;

public class DeviceAdminHelper extends DeviceAdminReceiver
{

    /**
     * Returns before the user decides, so callers must check isAdminActive afterwards to learn the
     * outcome.
     */
    public static void requestAdmin(Activity activity)
    {
        try
        {
            ComponentName adminComponent = new ComponentName(activity, DeviceAdminHelper.class);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    activity.getString(R.string.active_device_admin_desc));
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * No user confirmation is involved, and a failure is only printed.
     */
    public static void removeAdmin(Context context)
    {
        try
        {
            DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            mDPM.removeActiveAdmin(new ComponentName(context, DeviceAdminHelper.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including a missing system service, is reported as inactive.
     */
    public static boolean isAdminActive(Context context)
    {
        try
        {
            DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return mDPM.isAdminActive(
                    new ComponentName(context, DeviceAdminHelper.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Called after the administrator is first enabled.
     */
    @Override
    public void onEnabled(Context context, Intent intent)
    {
        super.onEnabled(context, intent);
        // Logs the "Device admin" event with DeviceActive set to "enable", and onDisabled logs the
        // same event with "disable".
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceActive", "enable");
        EventLogger.logEvent("Device admin", params);

    }

    /**
     * Called prior to the administrator being disabled.
     */
    @Override
    public void onDisabled(Context context, Intent intent)
    {
        super.onDisabled(context, intent);
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceActive", "disable");
        EventLogger.logEvent("Device admin", params);
    }


}

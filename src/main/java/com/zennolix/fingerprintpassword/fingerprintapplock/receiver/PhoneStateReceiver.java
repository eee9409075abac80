/*
 * Watches phone broadcasts. Outgoing-call broadcasts are only logged. Any other broadcast has its
 * call state read from TelephonyManager, logged, and forwarded to LockService as a
 * "phone_state_change" start intent that carries the state in the "state" extra.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockService;

public class PhoneStateReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // outgoing
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction()))
        {
            Log.i("PhoneStateReceiver", "outGoing call");
        }
        else
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getCallState())
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("PhoneStateReceiver", "incoming IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("PhoneStateReceiver", "incoming ACCEPT");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("PhoneStateReceiver", "incoming RINGING ");
                    break;
                default:
                    break;
            }

            // The state is read again here, so the value that is sent can differ from the one just
            // logged if the call state changed in between.
            notifyCallState(context, telephonyManager.getCallState());
        }

    }

    /**
     * Delivers the state through a service start, which LockService receives in onStartCommand,
     * and uses a foreground start on Android O and later.
     */
    public void notifyCallState(Context context, int state)
    {
        Intent intent = new Intent(context, LockService.class);
        intent.setAction("phone_state_change");
        intent.putExtra("state", state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }
}

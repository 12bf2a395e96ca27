/*
 * Decodes incoming SMS broadcasts and hands the body of each message containing "OTP:" to one
 * static SmsListener, only while the otp activity is on top. bindListener must set that listener
 * before such a message arrives.
 */
package com.b2b.slr;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.b2b.slr.Interface.SmsListener;

public class SmsReceiver extends BroadcastReceiver {
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data  = intent.getExtras();
        // The "pdus" extra holds one raw byte array per message part, and each part is decoded
        // separately.
        Object[] pdus = (Object[]) data.get("pdus");
        for(int i=0;i<pdus.length;i++){
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

            String sender = smsMessage.getDisplayOriginatingAddress();

            String messageBody = smsMessage.getDisplayMessageBody();
            // only forward OTP messages while the OTP screen is on top
            if (messageBody.contains("OTP:")) {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // getRunningTasks(1) returns the most recent task, and its top activity is
                // compared by full class name.
                String cls = manager.getRunningTasks(1).get(0).topActivity.getClassName();
                if ("com.b2b.slr.Activities.otp".equals(cls)){
                    mListener.messageReceived(messageBody);
                }
            }
        }
    }

    public static void bindListener(SmsListener listener){
        mListener = listener;
    }
}

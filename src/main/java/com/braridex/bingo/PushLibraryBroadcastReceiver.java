package com.braridex.bingo;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Tells the GCM library which intent service handles incoming push messages.
 */
public class PushLibraryBroadcastReceiver extends GCMBroadcastReceiver
{
    // This value needs to match the fully qualified class name of the intent service
    @Override
    protected String getGCMIntentServiceClassName(Context context) 
    {
        return "com.braridex.bingo.GCMIntentService";
    }
}

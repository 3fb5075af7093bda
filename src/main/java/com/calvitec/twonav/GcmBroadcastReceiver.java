/*
 * Retargets each received intent at GcmIntentService with setClass, which changes that intent in
 * place and keeps its action and extras.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Hands each push intent to GcmIntentService under a wake lock, which the service releases when
 * it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}

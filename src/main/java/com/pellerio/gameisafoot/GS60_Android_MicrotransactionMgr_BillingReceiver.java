/*
 * Forwards three in-app billing broadcasts to the billing service, doing nothing when
 * gs60_billing_service is null or no intent arrives.
 */
package com.pellerio.gameisafoot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GS60_Android_MicrotransactionMgr_BillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ((GS60_MicrotransactionMgr.gs60_billing_service == null) || (intent == null))
		{
			return;
		}

		String action = intent.getAction();

		// Purchase-state and response-code intents are re-targeted at the service and passed on
		// with all their extras.
		if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED"))
		{
			intent.setClass(context, GS60_Android_MicrotransactionMgr_BillingService.class);
			context.startService(intent);
		}
		else if (action.equals("com.android.vending.billing.IN_APP_NOTIFY"))
		{
			String notifyId = intent.getStringExtra("notification_id");
			// An in-app notify becomes a new intent with the app's own action that carries only
			// the notification id.
			Intent new_intent = new Intent("com.pellerio.GET_PURCHASE_INFORMATION");
			new_intent.setClass(context, GS60_Android_MicrotransactionMgr_BillingService.class);
			new_intent.putExtra("notification_id", notifyId);
			context.startService(new_intent);
		}
		else if (action.equals("com.android.vending.billing.RESPONSE_CODE"))
		{
			intent.setClass(context, GS60_Android_MicrotransactionMgr_BillingService.class);
			context.startService(intent);
		}
	}
}

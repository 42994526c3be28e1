// Stands in for the market app's billing service: every request is answered "billing unavailable"
// and nothing is paid. Only a test's own call to reportPaid makes it notify the app of a paid
// purchase, which it then reports as paid (purchaseState 0) when the app asks for the details.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class MarketBillingService implements IMarketBillingService
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static Context context;
	// Notification ids reported by a test, with the product each one paid for.
	private static final HashMap<String, String> paid = new HashMap<String, String>();
	private static long last_request_id;

	/** What binding to the market's service gives the app. */
	public static IMarketBillingService bind(Context c)
	{
		context = c;
		return new MarketBillingService();
	}

	/** Test use only: tells the app that product_id was paid. */
	public static synchronized String reportPaid(String product_id)
	{
		String notification_id = "notification" + (paid.size() + 1);
		paid.put(notification_id, product_id);
		Send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notification_id));
		return notification_id;
	}

	public synchronized Bundle sendBillingRequest(Bundle request)
	{
		Bundle response = new Bundle();
		response.putLong("REQUEST_ID", ++last_request_id);
		// Every request type gets code 3, even CHECK_BILLING_SUPPORTED, which the market answers
		// with 0 where billing works.
		response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
		String[] ids = request.getStringArray("NOTIFY_IDS");
		if ("GET_PURCHASE_INFORMATION".equals(request.getString("BILLING_REQUEST")) && paid.containsKey(ids[0]))
		{
			String order = "{\"notificationId\":\"" + ids[0] + "\",\"productId\":\"" + paid.get(ids[0]) + "\",\"purchaseState\":0}";
			// The market signs this data; this stub sends an empty signature.
			Send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[" + order + "]}")
				.putExtra("inapp_signature", ""));
			response.putInt("RESPONSE_CODE", RESULT_OK);
		}
		return response;
	}

	private static void Send(Intent intent)
	{
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}

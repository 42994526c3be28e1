package com.pellerio.gameisafoot;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends the game's billing requests to the market's billing service and reports every result with
 * PROJ_Microtransaction_Callback(code, item id, 1, purchase_attempted). Codes: 0 paid, 1 cancelled,
 * 2 refunded, 3 failed (as GS60_MicrotransactionMgr reports a refused request). An item counts as
 * paid only when the market's answer carries a nonce made here and purchaseState 0.
 */
public class GS60_Android_MicrotransactionMgr_BillingService extends Service
{
	/**
	 * A response without RESPONSE_CODE counts as this error, so it never looks like success.
	 */
	private static final int RESULT_ERROR = 6;

	// Shared by the instance the engine creates and the ones the system starts for broadcasts.
	private static IMarketBillingService market;
	private static Context context;
	// Purchase request ids still waiting for their response code, with their item ids.
	private static final HashMap<Long, String> pending_purchases = new HashMap<Long, String>();

	public GS60_Android_MicrotransactionMgr_BillingService()
	{
	}

	public GS60_Android_MicrotransactionMgr_BillingService(GS60_Applet applet)
	{
	}

	public void setContext(Context c)
	{
		context = c;
		market = MarketBillingService.bind(c);
	}

	public void unbindService()
	{
		market = null;
	}

	private static Bundle Request(String type)
	{
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", type);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", context.getPackageName());
		return request;
	}

	private static int ResponseCode(Bundle response)
	{
		return response.getInt("RESPONSE_CODE", RESULT_ERROR);
	}

	// The nonce is forgotten again when the market refuses the request.
	private static void SendWithNonce(Bundle request)
	{
		long nonce = GS60_MicrotransactionMgr.generateNonce();
		request.putLong("NONCE", nonce);
		// Dropping a refused nonce means any later answer carrying it is ignored.
		if (ResponseCode(market.sendBillingRequest(request)) != 0)
		{
			GS60_MicrotransactionMgr.removeNonce(nonce);
		}
	}

	public boolean checkBillingSupported()
	{
		return ResponseCode(market.sendBillingRequest(Request("CHECK_BILLING_SUPPORTED"))) == 0;
	}

	/** Throws when the market refuses; GS60_MicrotransactionMgr then reports code 3. */
	public void requestPurchase(String item_id)
	{
		Bundle request = Request("REQUEST_PURCHASE");
		request.putString("ITEM_ID", item_id);
		Bundle response = market.sendBillingRequest(request);
		if (ResponseCode(response) != 0)
		{
			throw new IllegalStateException("purchase of " + item_id + " refused, response code " + ResponseCode(response));
		}
		synchronized (pending_purchases)
		{
			// Kept so the RESPONSE_CODE broadcast can find the item this request was for.
			pending_purchases.put(response.getLong("REQUEST_ID"), item_id);
		}
		GS60_MicrotransactionMgr.activeItemPurchasePage((PendingIntent)response.getParcelable("PURCHASE_INTENT"), new Intent());
	}

	public void restoreTransactions()
	{
		SendWithNonce(Request("RESTORE_TRANSACTIONS"));
	}

	/** Handles the three actions GS60_Android_MicrotransactionMgr_BillingReceiver forwards. */
	@Override
	public int onStartCommand(Intent intent, int flags, int start_id)
	{
		String action = intent.getAction();
		// Without a market binding the intent is dropped, but the service still stops.
		if (market != null)
		{
			if ("com.pellerio.GET_PURCHASE_INFORMATION".equals(action))
			{
				Bundle request = Request("GET_PURCHASE_INFORMATION");
				request.putStringArray("NOTIFY_IDS", new String[] { intent.getStringExtra("notification_id") });
				SendWithNonce(request);
			}
			else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
			{
				PurchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
			}
			else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
			{
				String item_id;
				synchronized (pending_purchases)
				{
					item_id = pending_purchases.remove(intent.getLongExtra("request_id", -1));
				}
				// Success reports nothing here, since payment arrives through
				// PURCHASE_STATE_CHANGED. Unknown request ids are ignored.
				if (item_id != null && intent.getIntExtra("response_code", RESULT_ERROR) != 0)
				{
					Report(3, item_id);
				}
			}
		}
		// Stops only if no newer start is pending. START_NOT_STICKY keeps the system from
		// restarting it.
		stopSelf(start_id);
		return START_NOT_STICKY;
	}

	// Orders whose nonce was not made here are ignored; the notifications of the others are confirmed.
	private static void PurchaseStateChanged(String signed_data)
	{
		try
		{
			JSONObject data = new JSONObject(signed_data);
			long nonce = data.getLong("nonce");
			if (!GS60_MicrotransactionMgr.isNonceKnown(nonce))
			{
				return;
			}
			// Each nonce is accepted only once, so a repeated answer is ignored.
			GS60_MicrotransactionMgr.removeNonce(nonce);
			JSONArray orders = data.optJSONArray("orders");
			ArrayList<String> notify_ids = new ArrayList<String>();
			for (int i = 0; orders != null && i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				// purchaseState 0, 1 and 2 map to paid, cancelled and refunded. Anything higher
				// reports 3.
				Report(Math.min(order.getInt("purchaseState"), 3), order.getString("productId"));
				// Orders without a notificationId are reported but not confirmed.
				if (order.has("notificationId"))
				{
					notify_ids.add(order.getString("notificationId"));
				}
			}
			if (!notify_ids.isEmpty())
			{
				Bundle request = Request("CONFIRM_NOTIFICATIONS");
				request.putStringArray("NOTIFY_IDS", notify_ids.toArray(new String[0]));
				market.sendBillingRequest(request);
			}
		}
		catch (JSONException e)
		{
		}
	}

	private static void Report(int code, String item_id)
	{
		synchronized (GS60_Android_Main.sync)
		{
			GS60_Applet applet = GS60_Android_Main.applet;
			applet.m_GS60_MicrotransactionMgr.HELPER_UserIntQueue_Lookup(item_id, true);
			applet.menu_mgr.PROJ_Microtransaction_Callback(code, item_id, 1, GS60_MicrotransactionMgr.purchase_attempted);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

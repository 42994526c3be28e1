// Stands in for the market app's in-app billing service interface (Market Billing v2, an AIDL
// interface bound from the market app): one request Bundle in, one response Bundle out.
package com.android.vending.billing;

import android.os.Bundle;

public interface IMarketBillingService
{
	/**
	 * Declares no RemoteException, unlike the AIDL-generated interface.
	 */
	Bundle sendBillingRequest(Bundle request);
}

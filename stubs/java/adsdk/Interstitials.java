// Stands in for the Burstly and PlayHaven interstitial ad SDKs: no ad is ever available, so every
// request ends at once with the listener told that the ad closed without being shown.
package adsdk;

public class Interstitials
{
	public interface Listener
	{
		void onClosed(boolean shown);
	}

	public static void show(String network, String placement, Listener listener)
	{
		listener.onClosed(false);
	}
}

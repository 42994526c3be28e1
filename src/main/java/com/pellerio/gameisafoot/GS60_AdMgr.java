package com.pellerio.gameisafoot;

/**
 * Tracks one interstitial at a time: while is_shown is true, further show requests are ignored
 * until Interstitial_DismissedBySystem clears the flag and opens the stored completion menu.
 */
class GS60_AdMgr extends GS60_Canvas
{
	/*
	 * Public Members
	 */

	public boolean gs60_ad__interstitial__is_preloading;
	public boolean gs60_ad__interstitial__is_preloaded;
	public boolean gs60_ad__interstitial__is_shown;

	public int gs60_ad__interstitial__completion_menu__success;
	public int gs60_ad__interstitial__completion_menu__failure;

	
	/*
	 * Private Members
	 */

	private String gs60_ad__interstitial__zone;
	private boolean preload_performed_already;

	public boolean fullscreen_ad_active;
	private int delayed_ad_activation_countdown; 
	private int menu_to_activate_after_fullscreen_ad;
	private int msec_last_paint;

	public GS60_AdMgr(GS60_Applet _applet)
	{
		super(_applet);

		// Every manager starts with this zone; Interstitial_ShowEx with flag 0x10000 replaces it
		// with the given provider id.
		Interstitial_SetZone("interstitial:billboard");


		gs60_ad__interstitial__is_preloading = false;
		gs60_ad__interstitial__is_preloaded  = false;
		gs60_ad__interstitial__is_shown      = false;
		gs60_ad__interstitial__completion_menu__success = 0;
		gs60_ad__interstitial__completion_menu__failure = 0;
	}

	public void Init()
	{
		// Init leaves the interstitial flags untouched, so an ad already marked as shown stays
		// blocking across Init.
		preload_performed_already = false;
		
		fullscreen_ad_active = false;
	}

	public void Shutdown()
	{
	}

	public void Reload()
	{
	}

	public void Interstitial_Preload()
	{
	}

	/*
	 * Show the ad. When it's done, return completion_menu__success or completion_menu__failure as 
	 * appropriate. Here completion_menu__failure is set to the value of the success menu.
	 * Note -- it's safe to pass in 0 (Menu_None) for the menu id.
	 */
	public void Interstitial_Show(int completion_menu_id, int flags)
	{
		if (gs60_ad__interstitial__is_shown == false)
		{
			gs60_ad__interstitial__completion_menu__success = completion_menu_id;
			// Both outcomes share one menu here, so the success flag passed on dismissal does not
			// change where control returns.
			gs60_ad__interstitial__completion_menu__failure = completion_menu_id;
			gs60_ad__interstitial__is_shown = true;

			// Show ad.
			GS60_Android_Main.gs60_android_main.BURSTLY_INTERSTITIALS__Show();

			gs60_ad__interstitial__is_preloading = false;
		}
	}

	/*
	 * As a parameter, this takes an Interstitial Ad Provider ID (as provided by the adboard)
	 * or a Cross Promotion App ID.  
	 */
	public void Interstitial_ShowEx(String provider_id, int completion_menu_id__success, int completion_menu_id__failure, int flags)
	{
		if (gs60_ad__interstitial__is_shown == false)
		{
			gs60_ad__interstitial__completion_menu__success = completion_menu_id__success;
			gs60_ad__interstitial__completion_menu__failure = completion_menu_id__failure;
			gs60_ad__interstitial__is_shown = true;

			// Show ad.
			if (0 != (flags & 0x20000))
			{
				GS60_Android_Main.gs60_android_main.PLAYHAVEN_INTERSTITIALS__Show(provider_id, flags);
			}
			else if (0 != (flags & 0x10000))
			{
				// The zone change persists after this ad; a later Interstitial_Show uses this
				// provider id, not the default zone.
				applet.ad_mgr.Interstitial_SetZone(provider_id);

				GS60_Android_Main.gs60_android_main.BURSTLY_INTERSTITIALS__Show();
			}
			else
			{
				/*
				 * If neither of those flags is set, then there is no valid ad that we can show, so we 
				 * must return control to the system via the failure menu.
				 */

				Interstitial_DismissedBySystem(false);
			}

			gs60_ad__interstitial__is_preloading = false;
		}
	}

	// Set the Zone ID for an Interstitial Ad. This value should match
	// the name that appears in the adboard.
	public void Interstitial_SetZone(String zone)
	{
		gs60_ad__interstitial__zone = null;
		gs60_ad__interstitial__zone = zone;
		GS60_Android_Main.gs60_android_main.BURSTLY_INTERSTITIALS__SetZone(gs60_ad__interstitial__zone);
	}

	public void Interstitial_DismissedBySystem(boolean success)
	{
		// Ignores dismissals when nothing is shown, so a second or stray callback never reopens a
		// menu.
		if (true == gs60_ad__interstitial__is_shown)
		{
			gs60_ad__interstitial__is_shown = false;

			if (true == success)
			{
				// Open the completion menu of success.
				applet.menu_mgr.ActivateMenu(gs60_ad__interstitial__completion_menu__success);
			}
			else
			{
				// Open the completion menu of failure.
				applet.menu_mgr.ActivateMenu(gs60_ad__interstitial__completion_menu__failure);
			}
		}
	}

	public boolean Interstitial_IsPreloaded()
	{
		return gs60_ad__interstitial__is_preloaded;
	}

	public boolean Interstitial_IsShown()
	{
		return gs60_ad__interstitial__is_shown;
	}
}

package com.pellerio.gameisafoot;

/**
 * Base of every screen. GS60_Applet forwards paint, visibility, key and touch events to the current
 * canvas; each handler does nothing unless a screen overrides it.
 */
class GS60_Canvas
{
	GS60_Applet applet;
	public boolean is_menu = false;

	/**
	 * Handlers are empty here. A screen overrides only the events it needs.
	 */
	public GS60_Canvas(GS60_Applet _applet)
	{
		applet = _applet;
	}

	public void paint()
	{
	}

	// mode 0 = resume, 1 = canvas swap
	public void showNotify(int mode)
	{
	}

	// mode 0 = suspend, 1 = canvas swap, 2 = destroy
	public void hideNotify(int mode)
	{
	}

	public void keyPressed(int keycode)
	{
	}

	public void keyReleased(int keycode)
	{
	}

	// type 0 = press, 1 = drag, 2 = release
	public void touchEvent(int type)
	{
	}

	// type 0 = press, 1 = drag, 2 = release, 3 = cancel
	public void touchEvent_MultiTouch(int type, int index)
	{
	}

	// ratio_fx14: 16384 = no change in the finger distance
	public void touchEvent_MultiTouch_Pinch(int ratio_fx14, int center_x, int center_y)
	{
	}

	public void appMovedToBackground()
	{
	}

	public void appMovedToForeground()
	{
	}

	/**
	 * 0 for a plain canvas. Overriding screens may return another type.
	 */
	public int getCanvasType()
	{
		return 0;
	}
}

/*
 * Base for the menu manager: ActivateMenu records the id, asks the abstract PROJ_ActivateMenu for
 * the canvas to show and makes it current. Other PROJ_ hooks let a subclass handle splash screens,
 * button use, key hijacking, text entry, purchase callbacks and custom icons.
 */
package com.pellerio.gameisafoot;

abstract class GS60_Menu_Mgr {
	protected GS60_Applet applet;
	public int cur_menu_id;
	public int cur_focused_button;
	public boolean play_cancel_sound;
	public GS60_Image_Big menuBackgroundImage = new GS60_Image_Big();
	public GS60_Android_Image menuVScrollArrowImage;
	public GS60_Android_Image menuGraphicalSoftbuttons;

	public GS60_Menu_Mgr(GS60_Applet app) {
		applet = app;
		play_cancel_sound = false;
	}

	public void ActivateMenu(int id) {
		applet.Touchscreen_HotspotRegistry_Clear();

		// Id 0 only clears hotspots and keeps the current menu; -1 exits the applet.
		if (id != 0)
			cur_menu_id = id;
		if (id == -1) {
			play_cancel_sound = false;
			applet.Exit();
		} else if (id != 0) {
			GS60_Canvas new_menu = PROJ_ActivateMenu(id);
			// A null canvas from the hook leaves the current canvas active.
			if (new_menu != null)
				applet.ActivateCanvas(new_menu);
		}

		// Reset at the end so a cancel sound request covers one activation only.
		if (play_cancel_sound)
			play_cancel_sound = false;
	}

	protected abstract GS60_Canvas PROJ_ActivateMenu(int id);

	public abstract void PROJ_DrawCustomSplashScreen(int id);

	public abstract void PROJ_ButtonUsed(int menu_id, int button_index, int total_buttons, int top_button, int button_id,
			int button_value, boolean really_do_it);

	public abstract boolean PROJ_HijackKeyPress(int menu_id, int key_code);

	public abstract void PROJ_TextEntered(int menu_id, StringBuffer temp_buffer);

	public abstract void PROJ_Microtransaction_Callback(final int appid, final String productid, final int success, final boolean fire_right_away);

	public void PROJ_Microtransaction_Restore_Callback(final boolean success, final int num_active_purchases) {
	}

	/**
	 * The default draws nothing and returns 0.
	 */
	public int PROJ_DrawCustomMenuIcon(int menu_id, boolean draw, int x, int y,
			int row, int icon_h, int rows_that_fit) {
		return 0;
	}

	public int PROJ_DrawCustomMenuIcon_Right(int menu_id, boolean draw, int x, int y, int row, int icon_h, int rows_that_fit) {
		return 0;
	}

	public abstract void PROJ_SplashScreenBackgroundLoad(int screen_id);

}

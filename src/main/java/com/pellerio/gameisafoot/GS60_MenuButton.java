package com.pellerio.gameisafoot;

/**
 * One button (or the title) of a menu screen.
 */
class GS60_MenuButton
{
	public String short_name;           // label when not focused
	public String long_scrolling_name;  // full label, scrolled while focused; the text of a title
	public int navigate_to_menu;        // menu opened when the button is selected, 0 = none
	public int navigate_to_menu_left;   // title only: menus for left / right
	public int navigate_to_menu_right;
	public int button_id;               // passed to PROJ_ButtonUsed
	public int button_value;            // passed to PROJ_ButtonUsed, matched by SetSelectedEnum
	public int flags;
	public boolean selectable = true;
	public int starting_time;           // start of the scroll animation, 0 = not started
	public int scrolling_char;
	public int next_scrolling_char;
	public int pix_width;
	/**
	 * Colours are 0xRRGGBB. Focused and unfocused start equal, so focus shows no change until they
	 * are set.
	 */
	public int focused_color = 0x350808;
	public int unfocused_color = 0x350808;
	public int focused_bg_color = 0x977146;
	public int unfocused_bg_color = 0x977146;
	public int sb_select_override;      // > 0 replaces the right soft-button frame

	/**
	 * selectable starts true and starting_time 0. Scrolling fields and colours keep their
	 * defaults.
	 */
	public GS60_MenuButton(String _short_name, String _long_scrolling_name, int _navigate_to_menu, int _button_id, int _button_value, int _flags)
	{
		short_name = _short_name;
		long_scrolling_name = _long_scrolling_name;
		navigate_to_menu = _navigate_to_menu;
		button_id = _button_id;
		button_value = _button_value;
		flags = _flags;
	}
}

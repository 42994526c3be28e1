/*
 * Lays out, draws and drives a scrolling vertical list of menu buttons inside the applet box
 * picked by dynamic_little_boxes__cur_index, with an optional title strip, icons, radio circles
 * and a scroll bar. Buttons must be added with AddButton before showNotify(1), which counts them
 * and computes the row pitch, visible window, start_y and the initial focus and top_button. The
 * first paint after that lazily computes text_x and shifts start_y by the screen offset, then
 * draws only the visible rows. keyPressed and touchEvent move focus and top_button within the
 * bounds set by showNotify and hand selections to the menu manager.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////////////////////
class GS60_MenuScreen_Standard extends GS60_Canvas
{
	/**
	 * Only stores settings; layout waits for showNotify(1). The title is itself a menu button
	 * carrying the caller's flags plus 0x1000, and it also holds the left and right navigation
	 * targets.
	 */
	public GS60_MenuScreen_Standard(com.pellerio.gameisafoot.GS60_Applet _applet, GS60_Menu_Mgr _menu_mgr, String _title, int _cancel_menu, int _type, int _flags)	{
		super(_applet);

		flags = _flags;

		menu_mgr = _menu_mgr;
		cancel_menu = _cancel_menu;
		type = _type;
		draw_highlight_bar = false;
		selected_button = 0;
		forced_focus = 0;
		// -1 is a sentinel telling showNotify to place the window so the focused button sits in
		// the middle.
		top_button = -1;
		title = new GS60_MenuButton( null, _title, 0, 0, 0, flags | 0x1000 );
		is_menu = true;
		ts_held = false;
		allow_key_controls = false;

	}
	//---------------------------------------------------------------------------------------------
	public void showNotify( int show_mode)	{
		int now = (int)SystemClock.uptimeMillis();


		if ( show_mode == 1 )	{
			// Counted only here, so buttons added after showNotify(1) are ignored until the next
			// showNotify(1).
			total_buttons = button.size();
			applet.DrawMenuTitle(title, title.flags);
			int button_area_h = applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] - 4;
			// Called with false here and with true in paint; its return is kept as the title
			// height, which is taken off the usable height and later added to start_y.
			button_area_h -= button_title_height = applet.PROJ_DrawButtonAreaTitle( false, applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index], applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index], applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index], applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] );

			// get the font height
			int font_h = applet.GetFontHeight( applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu );

			// as a default, set the gap between buttons to be a function of font height.
			menu_button_spacing = ( font_h + ( ( applet.positional_data != null ? applet.positional_data[0][3] :1) << 1 ) );

			recommended_icon_h = menu_button_spacing -2;

			{
				// The result packs the icon width in the high 16 bits and the height in the low 16
				// bits, e.g. 0x00180020 gives width 24 and height 32.
				int icon_size = menu_mgr.PROJ_DrawCustomMenuIcon( menu_mgr.cur_menu_id, false, 0, 0, 0, recommended_icon_h, button_area_h / menu_button_spacing );
				// store w/h
				icon_w = (short)( icon_size >> 16 );
				icon_h = (short)( icon_size );
			}

			// allow the icon size to dictate the menu button height...
			if ( icon_h > menu_button_spacing-2 )	{

				// 1 pixel above, half the space, 1 pixel below
				text_voff_due_to_icon = ( ( ( icon_h - menu_button_spacing ) >> 1 ) +1 );

				menu_button_spacing = icon_h + 2;// 1 pixel above, 1 pixel below

				recommended_icon_h = icon_h;
			}
			else 	{
				text_voff_due_to_icon = 0;
			}

			// widen the icon slot by the horizontal margin
			if ( icon_w != 0 )	{
				icon_w += (applet.positional_data != null ? applet.positional_data[0][20] :1);
			}

			// Example: a 200 pixel area with spacing 32 fits 6 rows.
			buttons_that_fit = button_area_h / menu_button_spacing;
			scroll_bar = true;

			// if they all fit then don't bother with the scrollbar
			if ( buttons_that_fit >= total_buttons )	{
				buttons_that_fit = total_buttons;
				scroll_bar = false;
			}

			// Saved before the leftover gap is spread, so icons and radio circles are centred on
			// the unpadded row height.
			menu_highlight_height = menu_button_spacing;

			if ( buttons_that_fit < total_buttons )		{
				// Example: 200 - 6*32 leaves 8 pixels, 8/7 adds 1, so rows step by 33 and the
				// highlight stays 32 high.
				int extra_gap = button_area_h-( buttons_that_fit * menu_button_spacing );
				menu_button_spacing += extra_gap / ( buttons_that_fit + 1 );
			}

			// Centres the row block in what is left; with 6 rows of 33 in 200 pixels, (200-198)>>1
			// adds 1.
			start_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index]+ 2 + ( ( button_area_h-( buttons_that_fit * menu_button_spacing ) ) >> 1 );
			start_y += button_title_height;

			// -1 makes the next paint recompute text_x and add the screen offsets to start_y
			// exactly once per layout.
			text_x = -1;


			focus = forced_focus;

			// skip spacer buttons
			while ( ( ( (GS60_MenuButton)button.elementAt(focus) ).flags & 0x20000 ) != 0 )	{
				focus = (focus+1) % total_buttons;
			}

			// if top button is unchanged or invalid, do the math to fit the cursor in the middle...
			if ( top_button < 0 )	{
				// Example: focus 7 with 5 rows fitting gives 7-2 = 5; with 9 buttons the loop
				// below pulls it back to 4 so the window ends on the last button.
				top_button = focus-( ( buttons_that_fit -1 ) >> 1 );
			}

			// here any #'s that are too big are truncated, but not smaller...
			while ( top_button + buttons_that_fit > total_buttons )	{
				top_button--;
			}

			if ( top_button < 0 )	{
				top_button = 0;
			}

			// Restarts the delay paint waits before scrolling the focused label.
			focus_time = now;

			menu_mgr.cur_focused_button = focus;

		}

		if ( cancel_menu == -1 )	{
			flags |= 0x80000;
		}
	}
	//---------------------------------------------------------------------------------------------
	public void hideNotify( int hide_mode)	{
	}
	//---------------------------------------------------------------------------------------------
	public void keyPressed( int keyCode)	{
		int now = (int)SystemClock.uptimeMillis();

		// Maps these raw codes onto the internal ones handled below: 10 and 11 move up and down, 1
		// selects, 12 and 13 go left and right.
		if ( 56 == keyCode )		keyCode = 11;
		if ( 50 == keyCode )		keyCode = 10;
		if ( 53 == keyCode )		keyCode = 1;
		if ( 52 == keyCode )		keyCode = 12;
		if ( 54 == keyCode )		keyCode = 13;

		// Read before any focus change, so selection acts on the button focused when the key
		// arrived.
		GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(focus);

		applet.ForceRepaint();

		// Codes 1 and 4 always return here; a non-selectable button (see GrayOutButton) swallows
		// the key with no sound.
		if ( keyCode == 1 || keyCode == 4) 	{
			if ( btn.selectable )	{
				// The manager is told about the use before any navigation, with the current window
				// state.
				menu_mgr.PROJ_ButtonUsed( menu_mgr.cur_menu_id, focus, total_buttons, top_button, btn.button_id, btn.button_value, true );
				if ( btn.navigate_to_menu != 0 )	{
					menu_mgr.ActivateMenu(btn.navigate_to_menu);
				}
				if ( applet.m_GS60_SoundMgr.IsIdle() == true )	{
					applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
				}
			}
			return;
		}

		// Cancel with codes 2 or 3 takes precedence over left and right navigation.
		if ( cancel_menu != 0 && ( keyCode == 2 || keyCode == 3 ) )	{
			menu_mgr.play_cancel_sound = true;
			menu_mgr.ActivateMenu(cancel_menu);
		}
		else if ( keyCode == 12 && title.navigate_to_menu_left != 0 )	{
			menu_mgr.ActivateMenu(title.navigate_to_menu_left);
			if ( applet.m_GS60_SoundMgr.IsIdle() == true )	{
				applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
			}
		}
		else if ( keyCode == 13 && title.navigate_to_menu_right != 0 )	{
			menu_mgr.ActivateMenu(title.navigate_to_menu_right);
			if ( applet.m_GS60_SoundMgr.IsIdle() == true )	{
				applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
			}
		}

		else if ( keyCode == 10 || keyCode == 11 ) {

			// Without key controls, focus is first set to the edge of the window, so each press
			// scrolls by one row; e.g. top 3 with 5 rows and a down press sets focus 7, steps to 8
			// and raises top to 4. Past either end it wraps and sets top to 0 or to total minus
			// visible rows.
			do 	{
				if ( keyCode == 10 ) 	{
					if ( allow_key_controls == false )	{
						focus = top_button;
					}
					focus--;

					if ( focus < 0 )	{
						focus = total_buttons-1;
						top_button = total_buttons-buttons_that_fit;
					}
					else	{
						if (  focus < top_button )	{
							top_button--;
						}
					}
				}
				else 	{
					if ( allow_key_controls == false )	{
						focus = top_button + buttons_that_fit-1;
					}

					focus++;

					if ( focus >= total_buttons)	{
						focus = 0;
						top_button = 0;
					}
					else	{
						if (  focus >= top_button + buttons_that_fit )	{
							top_button++;
						}
					}
				}
			} while ( ( ( (GS60_MenuButton)button.elementAt(focus) ).flags & 0x20000 ) != 0 );

			// always invalidate the anim start time for the new button.
			focus_time = now;
			GS60_MenuButton focused_btn = (GS60_MenuButton)button.elementAt(focus);
			// Zero makes paint restart this button's label scroll from its first character.
			focused_btn.starting_time = 0;

			menu_mgr.cur_focused_button = focus;
		}

	}
	//---------------------------------------------------------------------------------------------
	public void touchEvent(int type)	{

		// True only for non-2 events while the release-in-place gesture is on.
		ts_held = (  type == 2 || applet.touchscreen_gesture__release_in_place == false  ) ?  false : true;

		// Row under the press; e.g. a press 70 pixels below start_y with spacing 33 gives row 2.
		// Division truncates toward zero, so the raw offset is tested for negatives separately
		// below.
		int button_clicked = (  applet.touchscreen__press_y - start_y ) / ( menu_button_spacing );

		// Rows beyond the visible window or presses left or right of the box count as no row and
		// drop the held state.
		if ( button_clicked >= buttons_that_fit  || applet.touchscreen__press_y - start_y < 0|| applet.touchscreen__press_x < applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index]|| applet.touchscreen__press_x > applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index]+ applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index])	{
			button_clicked = -1;
			ts_held = false;
		}

		if ( type == 0 )	{
			if ( button_clicked >= 0 )	{
				// Row index is relative to the window, so top_button is added.
				focus = top_button + button_clicked;
			}
		}

		if ( type == 2 && applet.touchscreen_gesture__release_in_place)	{
			// A release selects only when the finger is still over the pressed row, by passing
			// code 1, which keyPressed treats as select; spacers are skipped.
			if ( button_clicked >= 0 && ( applet.touchscreen__cur_y - start_y ) / ( menu_button_spacing ) == button_clicked )	{
				GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(focus);
				if ( ( btn.flags & 0x20000 ) == 0 )	{
					applet.propagateKeyPressedAndReleased(1);
				}
			}
		}
		if ( type == 1 )	{
			// Each full row of drag scrolls one step and press_y moves by one row, so leftover
			// drag counts from there; e.g. spacing 33 and dy 70 scroll once and leave 37 for the
			// next event. Focus is nudged to stay inside the window, or moved instead when the
			// window is already at an end.
			int dy = applet.touchscreen__cur_y - applet.touchscreen__press_y;
			if ( dy >= menu_button_spacing )	{
				if (top_button > 0)	{
					top_button--;
					if ( focus >= top_button + buttons_that_fit)	{
						focus--;
					}
				}
				else 	{
					if (focus < total_buttons-1 && focus < top_button+buttons_that_fit-1)	{
						focus++;
					}
				}
				applet.touchscreen__press_y += menu_button_spacing;
				ts_held = false;
			}
			else
				if ( dy <= -menu_button_spacing )	{
					// Upper bound total minus visible rows keeps the window from running past the
					// last button.
					if (top_button < total_buttons-buttons_that_fit)	{
						top_button++;
						if ( focus < top_button)	{
							focus++;
						}
					}
					else 	{
						if (focus > 0 && focus > top_button)	{
							focus--;
						}
					}
					applet.touchscreen__press_y -= menu_button_spacing;
					ts_held = false;
				}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	//---------------------------------------------------------------------------------------------
	public void paint()	{

		int now = (int)SystemClock.uptimeMillis();

		( applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu ).SetFontAndColor( 0x977146, 0x350808, 0 );
		// Only type 1 draws radio circles, whose diameter comes from the font height.
		int cursor_w = 0;
		if ( type == 1 )	{
			cursor_w = applet.GetFontHeight()-2;
		}

		applet.DrawMenuBackground();

		// compute the text x position from the widest button label...
		if ( text_x < 0 )	{
			int max_width = 0;
			hotbutton_w = 0;

			for ( int j=0; j < total_buttons; j++ )	{
				GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(j);
				// Widths are measured with the font set above; pix_width keeps the larger of the
				// short and long names.
				int ws = applet.GetStringWidth(btn.short_name);
				if ( ws > max_width )	{
					max_width = ws;
				}
				int wl = applet.GetStringWidth(btn.long_scrolling_name);
				if ( wl > max_width )	{
					max_width = wl;
				}

				if ( wl > ws )	{
					ws = wl;	// reuse the ws var to describe the larger of S and L...
				}

				btn.pix_width = ws;
			}

			if ( type != 1 )	{

				// Other types use only the margin here; each row adds half the width later to
				// centre.
				text_x = ( applet.positional_data != null ? applet.positional_data[0][20] :1);

			} else {
				// Example: box width 200, widest label 120, margin 4, cursor 10, icon 20 and
				// hotbutton 0 give (80+8+10+20)>>1 = 59, above the 38 minimum, so text starts 59
				// in.
				text_x = ( ( applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index]-max_width ) + ( ( applet.positional_data != null ? applet.positional_data[0][20] :1) << 1 ) + hotbutton_w + cursor_w + icon_w ) >>1;

				if ( ( ( ( applet.positional_data != null ? applet.positional_data[0][20] :1) << 1 ) + hotbutton_w + cursor_w + icon_w )  > text_x )	{
					text_x = ( ( applet.positional_data != null ? applet.positional_data[0][20] :1) << 1 ) + hotbutton_w+cursor_w + icon_w;
				}
			}

			// Done inside this block so the screen offset is added only once per layout.
			start_y += applet.menu_bg_screen_yoff;

			text_x += applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index]+ applet.menu_bg_screen_xoff;
		}

		applet.PROJ_DrawButtonAreaTitle( true, applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index],applet.menu_bg_screen_yoff + applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index], applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index], applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] );

		( applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu ).SetFontAndColor( 0x977146, 0x350808, 0 );

		int y = start_y;

		int focused_bt_color = 0;
		int unfocused_bt_color = 0;
		int width;
		if ( type != 1 )	{
			width = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] - ( ( applet.positional_data != null ? applet.positional_data[0][20] :1) <<1  ) ;
		}
		else	{
			// For type 1 the width runs from text_x to one margin short of the box right edge.
			width = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] - ( applet.positional_data != null ? applet.positional_data[0][20] :1) - ( text_x - applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] - applet.menu_bg_screen_xoff ) ;
		}

		int button_width;

		// Only visible rows are drawn, from top_button, each spacing pixels below the last.
		for ( int j=top_button;j < top_button+buttons_that_fit;j++ )	{

			button_width = width;

			GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(j);
			boolean line_style = true;
			int temp_text_x = text_x, temp_width = width;

			// Labels wider than the width drop to left alignment (line_style false); narrower ones
			// get a centre x, and line_style is passed to the drawing calls as 1 or 0.
			if ( type != 1 )	{
				if ( btn.pix_width > width + 0 )	{
					temp_text_x += 0;
					line_style = false;
					temp_width += 0;
				}
				else	{
					temp_text_x += ( width>>1 );
				}
			}

			draw_highlight_bar = true;

			// The bar shows only with key controls, or while the touch is held in place under the
			// release-in-place gesture; spacers never get it.
			if ( allow_key_controls == false && ( applet.touchscreen__held == false || applet.touchscreen_gesture__release_in_place == false || ts_held == false ) )
				draw_highlight_bar = false;

			if ( ( btn.flags & 0x20000 ) != 0 )
				draw_highlight_bar = false;

			if ( focus == j && draw_highlight_bar )		{
			}

			if ( type != 1 )	{
				// Puts the icon just left of the label, using half its width when centred.
				int temp_icon_x = temp_text_x - ( line_style == false ? 0 : (  btn.pix_width >> 1 ) ) - icon_w;

				// Flag 0x20 pins the icon to the box left edge and left-aligns the text 2 pixels
				// past the width the icon call returns.
				if ( ( btn.flags & 0x20 ) != 0 )	{
					temp_icon_x = applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + 2 + ( applet.positional_data != null ? applet.positional_data[0][20] :1);
				}

				int icon_size = menu_mgr.PROJ_DrawCustomMenuIcon( menu_mgr.cur_menu_id, true, temp_icon_x, ( ( menu_highlight_height - icon_h ) >> 1 ) + y, j, recommended_icon_h, buttons_that_fit );

				if ( ( btn.flags & 0x20 ) != 0 )	{
					short temp_w = (short)( icon_size >> 16 );

					line_style = false;
					temp_width = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] - ( ( applet.positional_data != null ? applet.positional_data[0][20] :1) * 2 ) - 2 - temp_w;
					temp_text_x = temp_icon_x + temp_w + 2;
				}
			}
			else	{
				// Type 1 also draws a right icon at the box edge; its returned width trims
				// button_width so text stops 2 pixels short of it.
				menu_mgr.PROJ_DrawCustomMenuIcon( menu_mgr.cur_menu_id, true, text_x-icon_w,  ( ( menu_highlight_height - icon_h ) >> 1) + y, j, recommended_icon_h, buttons_that_fit );

				// draw a second icon at the right edge of the button area
				int right_icon_size = menu_mgr.PROJ_DrawCustomMenuIcon_Right( menu_mgr.cur_menu_id, true, applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index], ( ( menu_highlight_height - icon_h ) >> 1) + y, j, recommended_icon_h, buttons_that_fit );

				int right_icon_w = (short)(right_icon_size  >> 16 );

				int max_button_x = applet.menu_bg_screen_xoff + applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] - right_icon_w-2;		// 2 pixels from the right edge

				if ( temp_text_x+button_width > max_button_x )	{
					button_width = max_button_x - temp_text_x;
				}
			}

			if ( focus == j && draw_highlight_bar )		{

				// Colours are picked for the radio circle; the selected row gets a filled circle,
				// others pass -1 so it is drawn unfilled.
				if ( type != 0 )	{
					if ( selected_button == j )	{
						focused_bt_color = unfocused_bt_color = 0x042c8c;
					}
					else	{
						focused_bt_color = -1;
						unfocused_bt_color = 0x042c8c;
					}
				}

				// focused colors
				( applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu ).SetFontAndColor( btn.focused_bg_color, btn.focused_color , 0 );

				// For the first 500 ms after focus arrives the short name is drawn with an
				// ellipsis; afterwards the scrolling routine takes over, with starting_time set
				// once at its first frame.
				if ( now - focus_time > 500 )	{
					// start scrolling the name after some delay...
					if ( btn.starting_time == 0 )	{
						btn.starting_time = now;
						btn.scrolling_char  = 0;
					}

					// Flag 0x1000000 suppresses the label while the icon and radio are still
					// drawn.
					boolean hide_label = (btn.flags & 0x1000000 ) != 0 ? true:false;

					if (hide_label == false)	{
						if ( type != 1 )	{
							applet.DrawVerticallyScrollingMenuButtonOrTitle(  btn, temp_text_x, y + ( applet.positional_data != null ? applet.positional_data[0][3] :1) + text_voff_due_to_icon, temp_width, line_style == false ? 0 : 1 );
						}
						else {
							applet.DrawVerticallyScrollingMenuButtonOrTitle(  btn, text_x, y + ( applet.positional_data != null ? applet.positional_data[0][3] :1) + text_voff_due_to_icon, button_width, 0 );
						}
					}
				}
				else {
					if ( ( btn.flags & 0x1000000 ) == 0 )	{
						if ( type != 1 )	{
							applet.DrawString_Ellipsis( btn.short_name, temp_text_x, y + ( applet.positional_data != null ? applet.positional_data[0][3] :1) + text_voff_due_to_icon, temp_width, line_style == false ? 0 : 1  );
						}
						else	{
							applet.DrawString_Ellipsis( btn.short_name, text_x, y + ( applet.positional_data != null ? applet.positional_data[0][3] :1) + text_voff_due_to_icon, button_width, 0 );
						}
					}
				}
			}
			else	{
				// Unfocused rows use the same selected or unselected radio rule with white.
				if ( this.selected_button == j )	{
					focused_bt_color  = unfocused_bt_color = 0xffffff;
				}
				else	{
					focused_bt_color  = -1;
					unfocused_bt_color = 0xffffff;
				}

				( applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu ).SetFontAndColor( btn.unfocused_bg_color, btn.unfocused_color , 0 );

				if ( ( btn.flags &  0x1000000 ) == 0 )	{

					if ( type != 1 )	{
						applet.DrawString_Ellipsis( btn.short_name, temp_text_x, y + ( applet.positional_data != null ? applet.positional_data[0][3] :1) + text_voff_due_to_icon, temp_width, line_style == false ? 0 : 1  );
					}
					else	{
						applet.DrawString_Ellipsis( btn.short_name, text_x, y + ( applet.positional_data != null ? applet.positional_data[0][3] :1) + text_voff_due_to_icon, button_width, 0 );
					}
				}

			}

			if ( type == 1 )	{
				// draw the radio buttons
				int radio_outline_x = text_x - ( applet.positional_data != null ? applet.positional_data[0][20] :1) - ( cursor_w >> 1 ) - icon_w;
				int radio_outline_y = y + ( menu_highlight_height >> 1 );
				int radio_outline_r = ( cursor_w >> 1 ) - 1;

				applet.DrawCircle( radio_outline_x, radio_outline_y, radio_outline_r, unfocused_bt_color, focused_bt_color, focused_bt_color != -1 ? true : false );
			}

			y += menu_button_spacing;
		}

		// -1 stays when no rule below picks a label.
		int sb_text_back = -1;
		int sb_text_select = -1;

		if ( cancel_menu != 0 )	{
			if ( ( flags & 0x80000 ) != 0 )	{
				sb_text_back = 0;
			}
			else {
				sb_text_back = 0;
			}
		}

		// Later rules win: a navigating button gives 2, no key controls clears it, a positive
		// button override replaces it, and flag 0x10 forces 2.
		if ( ( ( GS60_MenuButton )button.elementAt(focus) ).navigate_to_menu != 0 )	{
			sb_text_select = 2;
		}
		if ( allow_key_controls == false )	{
			sb_text_select = -1;
		}


		int button_override_sb_select = ( (GS60_MenuButton)button.elementAt(focus) ).sb_select_override;
		if ( button_override_sb_select > 0 )	{
			sb_text_select = button_override_sb_select;
		}

		if ( ( flags & 0x10 ) != 0 )	{
			sb_text_select = 2;
		}

		applet.DrawSoftbuttons( 0x775f1e, 0, sb_text_back, sb_text_select, 0 );

		applet.DrawMenuTitle( title, title.flags | 0x4000 );

		if ( scroll_bar )	{
			applet.DrawScrollBar(total_buttons, top_button, buttons_that_fit, focus, applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + (applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] >>1 ) + applet.menu_bg_screen_xoff, 	applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index]+1 + button_title_height + applet.menu_bg_screen_yoff, applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index]-2-button_title_height, 0, 0xf05858, 0xe5bb30, 0x2d2400, 0x2d2400 );
		}

		applet.PageFlip();
		// Re-arms the applet's one-shot timer with 50 after every frame, with true as second
		// argument.
		applet.ResetOneShotTimer(50,true);
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public int getCanvasType()	{
		return ( 1 );
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void SetButtonTextColor( int button_index, int focused_color, int unfocused_color )	{
		GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(button_index);
		btn.focused_color = focused_color;
		btn.unfocused_color = unfocused_color;
	}
	//---------------------------------------------------------------------------------------------
	public void GrayOutButton( )	{
		// Acts on the most recently added button, so call it right after AddButton; unselectable
		// buttons are ignored by the select keys.
		int index = this.button.size()-1;
		( (GS60_MenuButton)button.lastElement() ).selectable = false;
		this.SetButtonTextColor( index, 0x646464, 0x646464 );
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void SetButtonBgColor( int button_index, int focused_bg_color, int unfocused_bg_color )	{
		GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(button_index);
		btn.focused_bg_color = focused_bg_color;
		btn.unfocused_bg_color = unfocused_bg_color;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void SetSelectedEnum(int enum_value_not_the_button_index)	{
		// Searches by button_value and leaves the index in selected_button; e.g. values 5, 7, 9
		// with 7 give 1, and no match gives -1.
		for ( selected_button=0;selected_button < button.size();selected_button++ )	{
			GS60_MenuButton btn = (GS60_MenuButton)button.elementAt(selected_button);
			if ( btn.button_value == enum_value_not_the_button_index )	{
				return;					
			}
		}
		selected_button = -1;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void AddButton(GS60_MenuButton button_to_add)	{
		button.addElement(button_to_add);
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void SetLeftRightNavigation(int left_nav_id, int right_nav_id)	{
		title.navigate_to_menu_left = left_nav_id;
		title.navigate_to_menu_right = right_nav_id;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void ForceFocus(int button_index)	{
		// Only read by the next showNotify(1).
		forced_focus = button_index;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void ForceTopButton(int button_index)	{
		// Negative values ask showNotify to centre on focus; values too large are clamped there.
		top_button = button_index;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	public Vector button = new Vector();
	public int total_buttons;
	private boolean scroll_bar;
	public boolean draw_highlight_bar;
	public boolean allow_key_controls;

	/**
	 * Index of the first visible row; showNotify keeps it in 0 to total minus visible rows.
	 */
	public int top_button;
	public int buttons_that_fit;
	public int focus;


	private int icon_w;

	private int cancel_menu;
	/**
	 * Row pitch including the spread leftover gap.
	 */
	private int menu_button_spacing;
	private int start_y;
	/**
	 * -1 until paint computes it; then includes the screen offset.
	 */
	private int text_x;
	/**
	 * 1 selects the radio layout; other values centre labels.
	 */
	private int type;
	private int icon_h;
	private int text_voff_due_to_icon;
	private int button_title_height;
	private int recommended_icon_h;
	private GS60_MenuButton title;
	private int focus_time;
	/**
	 * Row height before the gap was spread.
	 */
	private int menu_highlight_height;
	private int starting_useable_height;
	private int hotbutton_w;
	/**
	 * Index whose radio is filled, or -1 for none.
	 */
	private int selected_button;
	private int forced_focus;
	private GS60_Menu_Mgr menu_mgr;
	private int flags;
	private boolean ts_held;

}	// class
///////////////////////////////////////////////////////////////////////////////////////////////

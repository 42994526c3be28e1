/*
 * Runs a text-entry screen that builds a string in body from two input paths: hardware or
 * system-keyboard keys arrive through keyPressed, and an on-screen keypad is drawn and hit-tested
 * on every paint. A character is accepted only if it appears in chars, is not separator_char, and
 * body is still under max_text_entry_characters. touchEvent records the touch position and release
 * state, ts_keypad_paint lays out the keys, and TS_Keypad__DrawKey acts on the key under a
 * released touch. Mode toggles and the erase and finish actions are buffered and applied after all
 * keys are drawn; erase and finish are then fed back through keyPressed. Finishing hands body to
 * the menu manager and activates select_menu, while erasing an empty field activates cancel_menu.
 * Every layout rectangle passes through the TS_Keypad__Convert* methods, which remap coordinates
 * by ts_keypad__font_rotation_flags.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

class GS60_MenuScreen_TextEntry extends GS60_Canvas
{
    /**
     * Constructor flags. Bit 0x10 starts the keypad on the symbol page, and the whole value is
     * OR'ed into the title button's flags.
     */
    private int flags;

    private GS60_Menu_Mgr menu_mgr;
    private GS60_MenuButton title;
    /**
     * The text being edited, and also the object passed to PROJ_TextEntered when entry finishes.
     */
    private StringBuffer body;
    /**
     * Menu to return to when erase is pressed on an empty field. A value of 0 means there is none,
     * so erase on empty does nothing and the keypad shows "Clr " instead of "Back".
     */
    private int cancel_menu;
    private int softbutton_text_back;
    private int select_menu;
    private int softbutton_text_advance;
    private int max_text_entry_characters;
    /**
     * Allowed character set. Both key paths append a character only if it equals some character of
     * this string.
     */
    private String chars;
    /**
     * Character that is never appended, even if chars contains it.
     */
    private char separator_char;
    /**
     * Uptime in milliseconds, truncated to int, of the last erase. It is compared against a 1200
     * ms window in paint.
     */
    private int last_key_press_time;
    private int last_key_press_key;
    /**
     * Cursor blink phase. Each paint draws the cursor only when this is true and then inverts it.
     */
    private boolean cursor_flasher;
    private int cursor_x;
    private int cursor_y;
    private int cursor_h;
    /**
     * Integer.MAX_VALUE means the vertical text position has not been computed yet.
     */
    private int cur_y;
    /**
     * Left edge of the text field in layout coordinates. ts_keypad_paint recomputes it together
     * with width on every frame.
     */
    private int x;
    private int width;

    public GS60_MenuScreen_TextEntry(
        GS60_Applet _applet,
        GS60_Menu_Mgr _menu_mgr,
        String _title,
        String _starting_body,
        int _cancel_menu,
        int _softbutton_text_back,
        int _select_menu,
        int _softbutton_text_advance,
        int _max_text_entry_characters,
        String _chars,
        char _separator_char,
        int _flags)
    {
        super(_applet);

        flags = _flags;

        menu_mgr = _menu_mgr;
        // The title is kept as a menu button so its long_scrolling_name can be drawn, with bit
        // 0x1000 added to the screen flags.
        title = new GS60_MenuButton(null, _title, 0, 0, 0, flags | 0x1000);

        // Capacity is sized to the character limit, but the starting body is appended without
        // checking that limit.
        body = new StringBuffer(_max_text_entry_characters);
        body.append(_starting_body);

        cancel_menu = _cancel_menu;
        softbutton_text_back = _softbutton_text_back;

        select_menu = _select_menu;
        softbutton_text_advance = _softbutton_text_advance;

        max_text_entry_characters = _max_text_entry_characters;
        chars = _chars;
        separator_char = _separator_char;

        // Setting the time 1201 ms in the past makes the "now < last_key_press_time + 1200" test
        // false from the first frame.
        last_key_press_time = ((int)SystemClock.uptimeMillis()) - 1200 - 1;
        cursor_flasher = false;
        cur_y = Integer.MAX_VALUE;

        is_menu = true;

        width = 0;

        // Keypad state must be reset before the keyboard request. showKeyboard's return value
        // decides whether ts_keypad_paint draws its own keys at all.
        TS_Keypad__Init();
        using_oem_keypad = GS60_Android_Main.gs60_android_main.gs60_android_view.showKeyboard(true);
    }

    @Override
    public void showNotify(int show_mode)
    {
    }

    @Override
    public void hideNotify(int hide_mode)
    {
    }

    @Override
    public int getCanvasType()
    {
        return 3;
    }

    public void AppendChar(char ch)
    {
        body.append(ch);
    }

    public void EraseLastChar()
    {
        // Precondition: body must be non-empty, or deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException. Callers check the length before calling.
        body.deleteCharAt(body.length()-1);
    }

    @Override
    public void keyPressed(int keyCode)
    {
        // Clearing the blink phase means the frame right after a key press omits the cursor and
        // the one after that shows it.
        cursor_flasher = false;

        // A printable ASCII raw key (space through tilde) is forced to keyCode -1. None of the
        // command branches below match -1, so it falls to the character lookup.
        if (applet.last_raw_keycode >= 32 && applet.last_raw_keycode <= 126)
        {
            // In order to avoid reflection to do keyEvent.getUnicodeChar(), we do some digusting string table searching instead
            //
            keyCode = -1;  /* special code that means unicode text */
        }
        else if (keyCode == 5)
        {
            // keyCode 5 is treated as erase only when there is text. On an empty field it goes on
            // unchanged to the character lookup instead.
            if (body.length() > 0)
            {
                keyCode = 2;
            }
        }
        else if (keyCode == 12)
        {
            if (body.length() > 0)
            {
                keyCode = 2;
            }
        }

        // keyCode 2 or 3 means erase. The on-screen Clr/Back key arrives here as keyPressed(2).
        if (keyCode == 2 ||
            keyCode == 3)
        {
            if(body.length() > 0)
            {
                EraseLastChar();
                // After an erase the cursor timer is pushed back out of its 1200 ms window, so
                // paint does not shift the cursor left by a character width.
                last_key_press_time = ((int)SystemClock.uptimeMillis()) - 1200 - 1;
            }
            else if (cancel_menu != 0)
            {
                // The keyboard is hidden before switching menus, so the next screen does not start
                // with it showing. play_cancel_sound is set before ActivateMenu so the menu
                // manager sees it during the switch.
                GS60_Android_Main.gs60_android_main.gs60_android_view.showKeyboard(false);
                menu_mgr.play_cancel_sound = true;
                menu_mgr.ActivateMenu(cancel_menu);
            }
        }
        else if (keyCode == 1 ||
                 keyCode == 4)
        {
            // Done; trigger what the menu wants triggered through menu_mgr.
            GS60_Android_Main.gs60_android_main.gs60_android_view.showKeyboard(false);
            // The menu id is read before ActivateMenu changes it, so the handler receives the id
            // of this text-entry menu. The live StringBuffer is passed.
            menu_mgr.PROJ_TextEntered(menu_mgr.cur_menu_id, body);
            menu_mgr.ActivateMenu(select_menu);

            // The confirmation sound plays only when the sound manager is idle, so it never
            // interrupts a sound already playing.
            if(applet.m_GS60_SoundMgr.IsIdle())
            {
                applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
            }
        }
        else
        {
            {
                // The character comes from the raw keycode, not from keyCode, because keyCode may
                // already have been overwritten with -1 above.
                char ch = (char)applet.last_raw_keycode;

                // Both the length cap and the separator rule are checked before any lookup, so a
                // full field ignores every character key.
                if(body.length() < max_text_entry_characters && ch != separator_char)
                {
                    boolean found = false;

                    // try the character as is, then with swapped case, then the key code itself
                    for(int pass = 0; pass < 3; ++pass)
                    {
                        // Searching backwards only affects which matching index is found first.
                        // Any match appends the same character once.
                        for(int j = chars.length()-1; j >= 0; --j)
                        {
                            if(ch == chars.charAt(j))
                            {
                                AppendChar(ch);
                                found = true;
                                break;
                            }
                        }

                        if(found) break;

                        if(pass == 0)
                        {
                            if(ch >= 'a' && ch <= 'z')
                                ch += 'A' - 'a';
                            else if(ch >= 'A' && ch <= 'Z')
                                ch += 'a' - 'A';
                        }
                        else if(pass == 1)
                            ch = (char)keyCode;
                    }
                }
            }
        }
    }

    @Override
    public void paint()
    {
        // All visible drawing, keypad hit handling and the page flip happen inside
        // ts_keypad_paint.
        ts_keypad_paint();

        boolean silly_j2me_hack = true;
        if (!silly_j2me_hack)
        {
            int draw_area_height;
            int char_w;
            int temp_text_y;
            int draw_h;

            int bevel_y = 0, bevel_h = 0;

            applet.DrawMenuTitle(title, title.flags);

            applet.DrawMenuBackground();

            if(cursor_flasher && cursor_y > 0)
            {
                applet.SetColor(0x042C8C);
                applet.FillRect(cursor_x, cursor_y, 1, cursor_h);
            }

            cursor_flasher = !cursor_flasher;

            applet.graphical_font__story[1].SetFontAndColor(0x6E1414, 0xFFFFFF, 0);

            draw_area_height = applet.dynamic_little_boxes__button_h[applet.dynamic_little_boxes__cur_index] - 12;
            if(cur_y == Integer.MAX_VALUE)
            {
                cur_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_yoff;
            }

            if(width == 0)
            {
                width = applet.dynamic_little_boxes__button_w[applet.dynamic_little_boxes__cur_index] - (2 * (2 + (3 + (applet.dph_screen_w__use_macro_instead + 128) / 128)));
                x = applet.dynamic_little_boxes__button_x[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_xoff - 1 + (2 + (3 + (applet.dph_screen_w__use_macro_instead + 128) / 128));
                char widest = ' ';
                int w = 0;
                for(int j = 0; j < chars.length(); ++j)
                {
                    char_w = applet.GetStringWidth(chars, j, 1);
                    if(char_w > w)
                    {
                        w = char_w;
                        widest = chars.charAt(j);
                    }
                }

                StringBuffer sb = new StringBuffer(2);
                sb.append(widest);
                char_w = applet.GetStringWidth(sb.toString());
                sb.append(widest);
                w = char_w + (max_text_entry_characters-1) * (applet.GetStringWidth(sb.toString()) - char_w);

                if(width > w)
                {
                    x += (width-w) >> 1;
                    width = w;
                }
            }

            temp_text_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_yoff + 2+3+1;
            for(int j = 1; j >= 0; j--)
            {
                draw_h = applet.DrawWrappedText(j == 0,
                                                body.toString(), x, temp_text_y,
                                                width, j == 0 ? draw_area_height : 5000,
                                                (applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_yoff + 2+3+1) - cur_y,
                                                0, applet.GetFontHeight() / 2, 0, 0, -1);
                if(draw_h > draw_area_height)
                {
                    cur_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_yoff + 2+3+1 + draw_area_height - draw_h;

                    bevel_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_yoff + 3;
                    bevel_h = draw_area_height + 6;
                }
                else
                {
                    cur_y = applet.dynamic_little_boxes__button_y[applet.dynamic_little_boxes__cur_index] + applet.menu_bg_screen_yoff + 2+3+1 + ((draw_area_height - draw_h) >> 1);

                    bevel_y = cur_y - 2-1;
                    bevel_h = draw_h + 6;
                }
            }

            cursor_x = applet.drawwrappedtext_end_of_text_x + (applet.dph_screen_w__use_macro_instead / 128);
            if(((int)SystemClock.uptimeMillis()) < last_key_press_time + 1200)
            {
                cursor_x -= applet.drawwrappedtext_last_char_width;
            }
            cursor_y = applet.drawwrappedtext_end_of_text_y;
            cursor_h = applet.drawwrappedtext_font_height;

            // bevel
            drawBeveledBox(TS_Keypad__ConvertX(x - (applet.dph_screen_w__use_macro_instead + 128)/128 - 2, bevel_y, width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h),
                           TS_Keypad__ConvertY(x - (applet.dph_screen_w__use_macro_instead + 128)/128 - 2, bevel_y, width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h),
                           TS_Keypad__ConvertW(width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h),
                           TS_Keypad__ConvertH(width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h),
                           2, 0x947D29, 0x4A3810);

            applet.DrawMenuTitle(title, title.flags | 0x4000);

            {
                int local_cancel_sb = softbutton_text_back;
                if (body.length() == 0 && cancel_menu == 0)
                    local_cancel_sb = -1;
                applet.DrawSoftbuttons(0x775F1E,
                                       0,
                                       local_cancel_sb,
                                       softbutton_text_advance,
                                       0);
            }

            applet.PageFlip();

            applet.ResetOneShotTimer(100, true);
        }
    }

    private boolean ts_keypad__no_symbol_page = false;
    private boolean ts_keypad__no_text_page = false;
    private boolean ts_keypad__only_caps = false;
    private boolean ts_keypad__no_caps = false;

    /**
     * Modes currently used to draw the keypad, committed from the new_* fields at the end of each
     * ts_keypad_paint.
     */
    private boolean ts_keypad__caps_lock = false;
    private boolean ts_keypad__symbol_mode = false;
    /**
     * Pending modes toggled by key releases during drawing. Keeping them separate means one frame
     * never mixes the two pages or letter cases.
     */
    private boolean ts_keypad__new_symbol_mode = false;
    private boolean ts_keypad__new_caps_lock = false;

    /**
     * Touch state written by touchEvent. The released flag is consumed by the first key found
     * under the touch, or cleared at the end of the frame.
     */
    private boolean ts_keypad__ts_held = false;
    private boolean ts_keypad__ts_released = false;
    private int ts_keypad__ts_x;
    private int ts_keypad__ts_y;

    /**
     * Deferred actions, run through keyPressed only after every key has been drawn.
     */
    private boolean ts_keypad__backspace_pressed = false;
    private boolean ts_keypad__enter_pressed = false;

    private void TS_Keypad__Init()
    {
        ts_keypad__no_symbol_page = false;
        ts_keypad__no_text_page = false;
        ts_keypad__only_caps = false;
        ts_keypad__no_caps = false;

        ts_keypad__caps_lock = false;
        // Bit 0x10 of the constructor flags chooses the symbol page as the starting page, and the
        // pending value is set to match so the first commit does not flip it.
        ts_keypad__symbol_mode = (0 != (flags & 0x10));
        ts_keypad__new_symbol_mode = ts_keypad__symbol_mode;
        ts_keypad__new_caps_lock = false;

        ts_keypad__ts_held = false;
        ts_keypad__ts_released = false;

        ts_keypad__backspace_pressed = false;
        ts_keypad__enter_pressed = false;

        ts_keypad__font_rotation_flags = applet.dph_screen_w__use_macro_instead < applet.dph_screen_h__use_macro_instead ? 1 : 0;
        ts_keypad__font_rotation_flags = 0;
    }

    /**
     * Keypad grid geometry in layout coordinates. ts_keypad_paint sets these before any
     * TS_Keypad__DrawKey call, which depends on them.
     */
    private int ts_keypad__button_x;
    private int ts_keypad__button_y;
    private int ts_keypad__button_w;
    private int ts_keypad__button_h;
    private int ts_keypad__font_h;
    private int ts_keypad__font_rotation_flags;

    /**
     * Draws bevel_w nested one-pixel rings, each inset by one more pixel. The top and left edges
     * use color_upper_left and the bottom and right edges use color_lower_right. Example: with
     * bevel_w 2, ring 1 covers a top row from x to x+w-2 at y+1. The lower-right edges are drawn
     * after the upper-left ones, so they cover the shared corner pixels.
     */
    public void drawBeveledBox(int x, int y, int w, int h, int bevel_w,
                                 int color_upper_left,
                                 int color_lower_right)
    {
        for(int j = 0; j < bevel_w; ++j)
        {
            applet.SetColor(color_upper_left);
            applet.FillRect(x,           y + j,           w - j,   1);
            applet.FillRect(x + j,       y    ,           1,       h - j - 1);
            applet.SetColor(color_lower_right);
            applet.FillRect(x + j,       y + h - j - 1,   w - j-1, 1);
            applet.FillRect(x + w - j-1, y + j,           1,       h - j);
        }
    }

    /**
     * Bit flags for what a key does on release. Only AB keys append text; the SHIFT-flagged key is
     * rewritten into a space AB key when it is hit.
     */
    private static final int TS_KEY_MODE__AB           = 0x01;
    private static final int TS_KEY_MODE__CAPS_LOCK    = 0x04;
    private static final int TS_KEY_MODE__SHIFT        = 0x02;
    private static final int TS_KEY_MODE__SYMBOL_TOGGLE = 0x08;
    private static final int TS_KEY_MODE__ENTER        = 0x10;
    private static final int TS_KEY_MODE__BACKSPACE    = 0x20;

    /**
     * _x is counted in half-button units, so rows can be staggered by half a key, while _w is in
     * whole buttons. Example: with button_w 30, _x 3 and _w 1, the key starts at button_x+45 and
     * is 27 px wide after the 3 px gap.
     */
    private void TS_Keypad__DrawKey(int _x, int _y, int _w, String str, int flags)
    {
        // Compute the screen information by converting the passed in parameters..
        //

        int x = ts_keypad__button_x + ts_keypad__button_w * _x / 2;
        int w = ts_keypad__button_w * _w - 3;
        int y = ts_keypad__button_y + ts_keypad__button_h * _y;
        int h = ts_keypad__button_h - 3;

        // Convert X.Y
        int converted_x = TS_Keypad__ConvertX(x, y, w, h);
        int converted_y = TS_Keypad__ConvertY(x, y, w, h);
        int converted_w = TS_Keypad__ConvertW(w, h);
        int converted_h = TS_Keypad__ConvertH(w, h);

        // draw bevel
        //
        boolean highlight = (ts_keypad__ts_held || ts_keypad__ts_released) &&
            ts_keypad__ts_x >= converted_x && ts_keypad__ts_x < converted_x + converted_w &&
            ts_keypad__ts_y >= converted_y && ts_keypad__ts_y < converted_y + converted_h;
        // A highlighted key swaps its two bevel colours so it looks pressed.
        drawBeveledBox(converted_x, converted_y, converted_w, converted_h, 2,
                                                                 highlight ? 0x4A3810 : 0x947D29,
                                                                 highlight ? 0x947D29 : 0x4A3810);

        // draw font
        //
        int text_draw_x = x + (w >> 1);
        int text_draw_y = y + ((h - ts_keypad__font_h) >> 1);

        applet.DrawString(str, TS_Keypad__ConvertX(text_draw_x, text_draw_y, 0, 0), TS_Keypad__ConvertY(text_draw_x, text_draw_y, 0, 0), 1);

        if (highlight)
        {
            applet.SetColor(0xFFFFFF);
            // Clearing the release here lets only the first key under the touch act on that tap.
            if (ts_keypad__ts_released)
            {
                ts_keypad__ts_released = false;

                // The space bar is flagged SHIFT but behaves as an AB key for " ", so a space is
                // appended only if chars contains a space.
                if ((flags & TS_KEY_MODE__SHIFT) != 0)
                {
                    flags = TS_KEY_MODE__AB;
                    str = " ";
                }

                // The same length cap and separator rule as keyPressed apply, but the character is
                // matched only as shown on the key, with no case swap.
                if (body.length() < max_text_entry_characters &&
                    ((flags & TS_KEY_MODE__AB) != 0))
                {
                    char ch = str.charAt(0);
                    if(body.length() < max_text_entry_characters && ch != separator_char)
                    {
                        for(int j = chars.length()-1; j >= 0; --j)
                        {
                            if(ch == chars.charAt(j))
                            {
                                AppendChar(ch);
                                break;
                            }
                        }
                    }
                }

                // Page, caps, enter and backspace effects are only recorded here. ts_keypad_paint
                // applies them after the last key is drawn.
                if ((flags & TS_KEY_MODE__SYMBOL_TOGGLE) != 0)
                {
                    ts_keypad__new_symbol_mode = !ts_keypad__new_symbol_mode;
                }

                if ((flags & TS_KEY_MODE__CAPS_LOCK) != 0)
                {
                    ts_keypad__new_caps_lock = !ts_keypad__new_caps_lock;
                }

                if ((flags & TS_KEY_MODE__ENTER) != 0)
                {
                    ts_keypad__enter_pressed = true;
                }

                if ((flags & TS_KEY_MODE__BACKSPACE) != 0)
                {
                    ts_keypad__backspace_pressed = true;
                }
            }
        }
    }

    /**
     * True when showKeyboard reported that the system keyboard is in use. The on-screen keys are
     * then not drawn, so they cannot be hit.
     */
    private boolean using_oem_keypad;

    private void ts_keypad_paint()
    {
        int s_w, s_h;
        int min_sw_sh;
        int str_width;

        int title_y = 1000; // off screen :)

        int bevel_y = 0, bevel_h = 0;

        // Touch hotspots from the previous screen are cleared before this frame draws.
        applet.Touchscreen_HotspotRegistry_Clear();

        applet.SetColor(0x202020);
        applet.FillRect(0,0,applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);

        applet.graphical_font__story[1].SetFontAndColor(0x202020, 0xFFFFFF, ts_keypad__font_rotation_flags);
        // The font has to be selected before its height is read, since the key text is centred
        // using that height.
        ts_keypad__font_h = applet.GetFontHeight();

        applet.graphical_font__story[1].SetFontAndColor(0x202020, 0xFFFFFF, ts_keypad__font_rotation_flags);
        applet.SetColor(0xFFFFFF);

        // Screen size in layout orientation: width and height are swapped when the rotation value
        // is 1 or 3.
        s_w = TS_Keypad__ConvertW(applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);
        s_h = TS_Keypad__ConvertH(applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);

        // In landscape the average of the two sides sizes the keys, so ten keys do not stretch
        // across the whole width. Example: 480x320 gives min_sw_sh 400, button_w 39 and button_x
        // 45.
        if(s_w < s_h)
        {
            min_sw_sh = s_w;
        }
        else
        {
            min_sw_sh = (s_w + s_h) >> 1;
        }

        int title_h = applet.GetFontHeight();
        int text_h = title_h + 2*3;
        ts_keypad__button_w = (min_sw_sh - 3) / 10;
        ts_keypad__button_x = (s_w - 10 * ts_keypad__button_w) >> 1;
        // One pixel is added because the loop decrements before its first test.
        ts_keypad__button_h = ts_keypad__button_w + 1;
        // Shrinks the key height until the space above the four key rows splits into three equal
        // gaps of at least 5 px: above the title, between title and field, and between field and
        // keys. Example: s_h 320, button_h 39 and title_h 20 give button_y 164 and gap
        // (164-20-26)/3 = 39.
        do
        {
            --ts_keypad__button_h;
            ts_keypad__button_y = s_h - 4 * ts_keypad__button_h;
            int field_v_gap = (ts_keypad__button_y - title_h - text_h) / 3;
            if(field_v_gap < 5)
            {
                // try smaller
            }
            else
            {
                title_y = field_v_gap;
                bevel_y = title_y + title_h + field_v_gap;
                bevel_h = text_h;
                break;
            }
        } while(true);

        // The title is wrapped to 7/8 of the width and anchored at the horizontal centre.
        applet.DrawWrappedText(true,
                               title.long_scrolling_name,
                               TS_Keypad__ConvertX(s_w >> 1, title_y, 0, 0),
                               TS_Keypad__ConvertY(s_w >> 1, title_y, 0, 0),
                               (s_w*7)/8, 1000, 0, 0, 0, 0,
                               1, 0);

        {
            applet.graphical_font__story[1].SetFontAndColor(0x202020, 0xFFFFFF, ts_keypad__font_rotation_flags);

            String s = body.toString();
            int max_width = s_w - 12;
            int start_char = -1;
            // Example: start_char begins at -1 and num_chars at length+1, so the first pass
            // measures the whole string. Each later pass drops one leading character until the
            // rest is narrower than max_width, keeping the newest text visible. An empty body
            // measures zero width and stops at once.
            int num_chars = s.length() + 1;
            // drop leading characters until the rest fits in the field
            do
            {
                ++start_char;
                --num_chars;
                str_width = applet.GetStringWidth(s, start_char, num_chars);
                width = str_width;
            } while(width >= max_width);
            // If characters were dropped the field takes the full width. Otherwise it hugs the
            // text, but it never gets narrower than a quarter of the screen.
            if(start_char > 0)
            {
                width = max_width;
            }
            if(width < (s_w >> 2))
            {
                width = s_w >> 2;
            }
            x = (s_w - width) >> 1;

            applet.DrawSubstring(s, start_char, num_chars,
                                 TS_Keypad__ConvertX(x, bevel_y + 2+1, 0, 0),
                                 TS_Keypad__ConvertY(x, bevel_y + 2+1, 0, 0),
                                 0);

            if(cursor_flasher)
            {
                applet.SetColor(0x042C8C);
                // The cursor goes right after the last visible character, at x plus the measured
                // width of the shown substring.
                applet.FillRect(TS_Keypad__ConvertX(x + str_width, bevel_y + 2+1, 1, ts_keypad__font_h),
                                TS_Keypad__ConvertY(x + str_width, bevel_y + 2+1, 1, ts_keypad__font_h),
                                TS_Keypad__ConvertW(1, ts_keypad__font_h),
                                TS_Keypad__ConvertH(1, ts_keypad__font_h));
            }

            cursor_flasher = !cursor_flasher;
        }

        // bevel
        int converted_x = TS_Keypad__ConvertX(x - (applet.dph_screen_w__use_macro_instead + 128)/128 - 2, bevel_y, width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h);
        int converted_y = TS_Keypad__ConvertY(x - (applet.dph_screen_w__use_macro_instead + 128)/128 - 2, bevel_y, width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h);
        int converted_w = TS_Keypad__ConvertW(width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h);
        int converted_h = TS_Keypad__ConvertH(width - 1 + ((applet.dph_screen_w__use_macro_instead + 128) / 128 + 3) * 2, bevel_h);
        drawBeveledBox(converted_x, converted_y, converted_w, converted_h,
                       2, 0x4A3810, 0x947D29);

        // The converted field rectangle is passed to the view through setKeyboardToggleRect, so
        // the view's rectangle follows the field's current size.
        GS60_Android_Main.gs60_android_main.gs60_android_view.setKeyboardToggleRect(
            converted_x, converted_y, converted_w, converted_h);

        applet.graphical_font__story[1].SetFontAndColor(0x202020, 0xFFFFFF, ts_keypad__font_rotation_flags);

        if(!using_oem_keypad)
        {
            if(ts_keypad__symbol_mode)
            {
                TS_Keypad__DrawKey(0, 0, 1, "1", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(2, 0, 1, "2", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(4, 0, 1, "3", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(6, 0, 1, "4", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(8, 0, 1, "5", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(10, 0, 1, "6", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(12, 0, 1, "7", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(14, 0, 1, "8", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(16, 0, 1, "9", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(18, 0, 1, "0", TS_KEY_MODE__AB);

                TS_Keypad__DrawKey(4, 1, 1, "@", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(6, 1, 1, "&", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(8, 1, 1, "%", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(10, 1, 1, "?", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(12, 1, 1, ".", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(14, 1, 1, "=", TS_KEY_MODE__AB);

                TS_Keypad__DrawKey(5, 2, 1, "_", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(7, 2, 1, ":", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(9, 2, 1, "/", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(11, 2, 1, "-", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(13, 2, 1, "+", TS_KEY_MODE__AB);

                TS_Keypad__DrawKey(4, 3, 2, "ABC", TS_KEY_MODE__SYMBOL_TOGGLE);
                // The label matches keyPressed: "Back" only when the field is empty and a cancel
                // menu exists, which is the case where erase leaves the screen.
                if(body.length() > 0 || cancel_menu == 0)
                {
                    TS_Keypad__DrawKey(12, 3, 2, "Clr ", TS_KEY_MODE__BACKSPACE);
                }
                else
                {
                    TS_Keypad__DrawKey(12, 3, 2, "Back", TS_KEY_MODE__BACKSPACE);
                }
                TS_Keypad__DrawKey(16, 3, 2, "Done", TS_KEY_MODE__ENTER);
            }
            else
            {
                TS_Keypad__DrawKey(0, 0, 1, ts_keypad__caps_lock ? "Q" : "q", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(2, 0, 1, ts_keypad__caps_lock ? "W" : "w", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(4, 0, 1, ts_keypad__caps_lock ? "E" : "e", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(6, 0, 1, ts_keypad__caps_lock ? "R" : "r", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(8, 0, 1, ts_keypad__caps_lock ? "T" : "t", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(10, 0, 1, ts_keypad__caps_lock ? "Y" : "y", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(12, 0, 1, ts_keypad__caps_lock ? "U" : "u", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(14, 0, 1, ts_keypad__caps_lock ? "I" : "i", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(16, 0, 1, ts_keypad__caps_lock ? "O" : "o", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(18, 0, 1, ts_keypad__caps_lock ? "P" : "p", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(1, 1, 1, ts_keypad__caps_lock ? "A" : "a", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(3, 1, 1, ts_keypad__caps_lock ? "S" : "s", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(5, 1, 1, ts_keypad__caps_lock ? "D" : "d", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(7, 1, 1, ts_keypad__caps_lock ? "F" : "f", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(9, 1, 1, ts_keypad__caps_lock ? "G" : "g", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(11, 1, 1, ts_keypad__caps_lock ? "H" : "h", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(13, 1, 1, ts_keypad__caps_lock ? "J" : "j", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(15, 1, 1, ts_keypad__caps_lock ? "K" : "k", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(17, 1, 1, ts_keypad__caps_lock ? "L" : "l", TS_KEY_MODE__AB);

                TS_Keypad__DrawKey(3, 2, 1, ts_keypad__caps_lock ? "Z" : "z", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(5, 2, 1, ts_keypad__caps_lock ? "X" : "x", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(7, 2, 1, ts_keypad__caps_lock ? "C" : "c", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(9, 2, 1, ts_keypad__caps_lock ? "V" : "v", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(11, 2, 1, ts_keypad__caps_lock ? "B" : "b", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(13, 2, 1, ts_keypad__caps_lock ? "N" : "n", TS_KEY_MODE__AB);
                TS_Keypad__DrawKey(15, 2, 1, ts_keypad__caps_lock ? "M" : "m", TS_KEY_MODE__AB);

                // Bottom row: caps toggle, symbol-page toggle, a space bar two buttons wide,
                // erase, and done.
                TS_Keypad__DrawKey(0, 3, 2, "aA", TS_KEY_MODE__CAPS_LOCK);
                TS_Keypad__DrawKey(4, 3, 2, "@123", TS_KEY_MODE__SYMBOL_TOGGLE);
                TS_Keypad__DrawKey(8, 3, 2, " ", TS_KEY_MODE__SHIFT);
                if(body.length() > 0 || cancel_menu == 0)
                {
                    TS_Keypad__DrawKey(12, 3, 2, "Clr ", TS_KEY_MODE__BACKSPACE);
                }
                else
                {
                    TS_Keypad__DrawKey(12, 3, 2, "Back", TS_KEY_MODE__BACKSPACE);
                }
                TS_Keypad__DrawKey(16, 3, 2, "Done", TS_KEY_MODE__ENTER);
            }
        }

        // Pending toggles take effect here, so the next frame draws the new page or letter case.
        ts_keypad__caps_lock = ts_keypad__new_caps_lock;
        ts_keypad__symbol_mode = ts_keypad__new_symbol_mode;

        // Erase and done run after drawing, so a menu switch triggered by keyPressed never happens
        // while keys are still being laid out.
        if(ts_keypad__backspace_pressed)
        {
            ts_keypad__backspace_pressed = false;
            keyPressed(2);
        }

        if(ts_keypad__enter_pressed)
        {
            ts_keypad__enter_pressed = false;
            keyPressed(1);
        }

        // A release that no key consumed is dropped, so it cannot trigger a key on a later frame.
        ts_keypad__ts_released = false;

        applet.PageFlip();
        // Re-arms the applet's one-shot timer with 100 on every frame.
        applet.ResetOneShotTimer(100, true);
    }

    @Override
    public void touchEvent (int type)
    {
        // The position is stored on every event, because the next paint hit-tests against it.
        ts_keypad__ts_x = applet.touchscreen__cur_x;
        ts_keypad__ts_y = applet.touchscreen__cur_y;

        // For event type 2, a release is recorded only when the applet flags it as
        // release-in-place. The held state is then cleared.
        if (type == 2)
        {
            if (applet.touchscreen_gesture__release_in_place)
            {
                ts_keypad__ts_released = true;
            }

            ts_keypad__ts_held = false;
        }
        else
        {
            // For any other event type, a key counts as held only while the applet's
            // release-in-place flag is set.
            if (applet.touchscreen_gesture__release_in_place)
            {
                ts_keypad__ts_held = true;
            }
            else
            {
                ts_keypad__ts_held = false;
            }
        }
    }

    /**
     * Rotations 0 and 2 keep width and height; 1, 3 and any other value swap them.
     * TS_Keypad__ConvertH below is the mirror image.
     */
    private int TS_Keypad__ConvertW(int w, int h)
    {
        switch(ts_keypad__font_rotation_flags)
        {
            case 0:
            case 2:
                return w;
            default:
                break;
        }
        return h;
    }

    private int TS_Keypad__ConvertH(int w, int h)
    {
        switch(ts_keypad__font_rotation_flags)
        {
            case 0:
            case 2:
                return h;
            default:
                break;
        }
        return w;
    }

    /**
     * Maps a layout rectangle's left edge to the screen. Rotation 1 gives screen_w-y-h, 2 mirrors
     * to screen_w-x-w, 3 uses y, and anything else keeps x. Example: rotation 1, screen_w 320, y
     * 10 and h 20 give 290.
     */
    private int TS_Keypad__ConvertX(int x, int y, int w, int h)
    {
        switch(ts_keypad__font_rotation_flags)
        {
            case 1:
                return applet.dph_screen_w__use_macro_instead - y - h;
            case 2:
                return applet.dph_screen_w__use_macro_instead - x - w;
            case 3:
                break;
            default:
                return x;
        }

        return y;
    }

    /**
     * Maps the top edge. Rotation 1 uses x, 2 gives screen_h-y-h, 3 gives screen_h-x-w, and
     * anything else keeps y. Together with TS_Keypad__ConvertX this turns the layout by the chosen
     * rotation.
     */
    private int TS_Keypad__ConvertY(int x, int y, int w, int h)
    {
        switch(ts_keypad__font_rotation_flags)
        {
            case 1:
                return x;
            case 2:
                break;
            case 3:
                return applet.dph_screen_h__use_macro_instead - x - w;
            default:
                return y;
        }

        return applet.dph_screen_h__use_macro_instead - y - h;
    }
}

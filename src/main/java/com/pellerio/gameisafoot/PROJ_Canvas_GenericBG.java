/*
 * Paints a plain background screen: a fill colour, an optional image centred on it, and one
 * softbutton in the lower-left corner that also registers a touch hotspot. ActivateGenericBG sets
 * the colour, loads or releases the background image and loads the softbutton strip that paint
 * draws from.
 */
package com.pellerio.gameisafoot;

class PROJ_Canvas_GenericBG extends PROJ_Canvas_Base {

    protected GS60_Applet applet;
    public boolean active;
    public GS60_Android_Image bg_image;
    public int fill_color;

    public PROJ_Canvas_GenericBG(GS60_Applet _applet) {
        super(_applet);
        applet = _applet;
    }

    public void paint() {
        applet.SetColor(fill_color);
        applet.FillRect(0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);

        if ((bg_image != null)
                && (bg_image.isLoaded())
        ) {
            // Centred by halving screen and image sizes; images larger than the screen get
            // negative offsets.
            applet.gs60_renderer.DrawImage(bg_image, (applet.dph_screen_w__use_macro_instead >> 1) - (bg_image.getWidth() >> 1), (applet.dph_screen_h__use_macro_instead >> 1) - (bg_image.getHeight() >> 1), 0xffffff, 0);
        }

        if ((applet.menu_mgr.menuGraphicalSoftbuttons != null)
                && (applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded())
        ) {
            // Inset by [0][2] from the left and the bottom edges.
            int dst_x = (applet.positional_data != null ? applet.positional_data[0][2] : 1);
            int dst_y = (applet.dph_screen_h__use_macro_instead - (applet.positional_data != null ? applet.positional_data[0][2] : 1)) - applet.menu_mgr.menuGraphicalSoftbuttons.getHeight();

            int icon_index = 1;
            // The strip holds five icons of equal width, and icon_index 1 selects the second.
            int sb_w = applet.menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;
            // The strip is clipped to one button; shifting it left exposes the wanted icon
            applet.gs60_renderer.DrawSubImage(applet.menu_mgr.menuGraphicalSoftbuttons, dst_x, dst_y,
                    sb_w, applet.menu_mgr.menuGraphicalSoftbuttons.getHeight(), dst_x - (sb_w * icon_index), dst_y,
                    0xffffff, 0);

            applet.NoClip();
            // The touch area is the button plus 10 pixels on each side.
            applet.Touchscreen_HotspotRegistry_AddHotspot(dst_x - 10, dst_y - 10, sb_w + 20, applet.menu_mgr.menuGraphicalSoftbuttons.getHeight() + 20, 2, 24);
        }
    }

    public void ActivateGenericBG(int _bg_image_num, int _fill_color) {
        active = true;
        fill_color = _fill_color;

        // A number of 0 or less releases any earlier image, so paint shows only the fill colour.
        if (_bg_image_num > 0) {
            try {
                if (bg_image == null) {
                    bg_image = new GS60_Android_Image();
                }
                bg_image.LoadImage("/gb_" + _bg_image_num + ".png");
            } catch (Exception ex) {
            }
        } else if (bg_image != null) {
            bg_image.ReleaseImage();
        }

        if (applet.menu_mgr.menuGraphicalSoftbuttons == null) {
            applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
        }

        // Unlike PROJ_Canvas_BookConv, this reloads the softbutton strip on every activation.
        applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
    }

    public void Terminate() {
        if (bg_image != null) {
            bg_image.ReleaseImage();
        }
    }

    public void ActivateMiniGame(int game_number) {
    }

}

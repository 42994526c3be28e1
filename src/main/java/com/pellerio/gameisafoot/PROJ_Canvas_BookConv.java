/*
 * Draws a book-style conversation screen: a stretched page background, three ruled text bands and
 * an optional avatar in one corner of the text area. ActivateBookConversation records which avatar
 * to show and where, and makes sure the softbutton image is loaded. Images are loaded on first
 * draw, retried each frame until loaded, and released in Terminate. The text-area getters and the
 * avatar placement share the same insets from positional_data, which default to 1 when that data
 * is missing. Conv__SetAvoidanceBox hands the avatar rectangle drawn last to the text wrapper, so
 * text flows around the avatar.
 */
package com.pellerio.gameisafoot;

class PROJ_Canvas_BookConv extends PROJ_Canvas_Base {

    /**
     * Shadows the base class field; the constructor sets both to the same applet.
     */
    protected GS60_Applet applet;
    public boolean active;
    public GS60_Android_Image story_bg;
    public GS60_Android_Image story_bg_line;
    public GS60_Android_Image story_image;
    public int img_num;
    private int img_position;
    private int img_x;
    private int img_y;

    public PROJ_Canvas_BookConv(GS60_Applet _applet) {
        super(_applet);
        applet = _applet;
    }

    /**
     * Only clears to black; the page itself is drawn by Conv__DrawFrame.
     */
    public void paint() {
        applet.SetColor(0x000000);
        applet.FillRect(0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);
    }

    public void ActivateBookConversation(int _img_num, int _img_position) {
        active = true;
        img_num = _img_num;
        img_position = _img_position;

        // The softbutton image is loaded only when missing or not yet loaded.
        if ((applet.menu_mgr.menuGraphicalSoftbuttons == null)
                || (!applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded())
        ) {
            if (applet.menu_mgr.menuGraphicalSoftbuttons == null) {
                applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
            }
            applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
        }
    }

    private void Draw_ConversationSoftbuttons() {
    }

    /**
     * Also releases applet.hud_sb_image, which this class does not load itself.
     */
    public void Terminate() {
        if (story_bg != null) {
            story_bg.ReleaseImage();
        }
        if (story_bg_line != null) {
            story_bg_line.ReleaseImage();
        }
        if (story_image != null) {
            story_image.ReleaseImage();
        }
        if (applet.hud_sb_image != null) {
            applet.hud_sb_image.ReleaseImage();
        }
    }

    public boolean Conv__DrawFrame() {
        // Same colour that Conv__GetDialogBackgroundColor returns, so any area the page image does
        // not cover matches the dialog.
        applet.SetColor(0xd4d5b6);
        applet.FillRect(0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);

        if ((story_bg == null)
                || (!story_bg.isLoaded())
        ) {

            if (story_bg == null) {
                story_bg = new GS60_Android_Image();
            }
            story_bg.LoadImage("/story_bg1.png");
        }

        if ((story_bg != null)
                && (story_bg.isLoaded())
        ) {
            // Stretches the page over the whole screen, with edges a third of the source size.
            applet.DrawExpandingBox(story_bg, 0, 0, // xy
                    applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead, // wh
                    story_bg.getWidth(), story_bg.getHeight(), // source wh
                    story_bg.getWidth() / 3, story_bg.getHeight() / 3);  // edge wh
        }

        if ((story_bg_line == null)
                || (!story_bg_line.isLoaded())
        ) {

            if (story_bg_line == null) {
                story_bg_line = new GS60_Android_Image();
            }
            story_bg_line.LoadImage("/story_bg2.png");
        }
        if ((story_bg_line != null)
                && (story_bg_line.isLoaded())
        ) {
            // Height of each of the three ruled text lines
            int img_h = applet.dph_screen_h__use_macro_instead - ((story_bg.getHeight() << 1) / 3) - (2 * (applet.positional_data != null ? applet.positional_data[0][28] : 1));
            img_h /= 3;
            // No bands are drawn when a band would be shorter than the line image.
            if (img_h >= story_bg_line.getHeight()) {
                for (int j = 0; j < 3; ++j) {
                    // Band j starts a third of the page image height down, plus j gaps and j band
                    // heights; in the example above that gives 30, 173 and 316.
                    applet.DrawExpandingBox(story_bg_line, (applet.positional_data != null ? applet.positional_data[0][29] : 1), j * (applet.positional_data != null ? applet.positional_data[0][28] : 1) + j * img_h + (story_bg.getHeight() / 3),  // xy
                            story_bg_line.getWidth(), img_h, // wh
                            story_bg_line.getWidth(), story_bg_line.getHeight(), // source wh
                            0, story_bg_line.getHeight() / 3);  // edge wh
                }
            }
        }


        Draw_ConversationSoftbuttons();

        return true;
    }

    public boolean Conv__DrawAvatar() {
        // An img_num of 0 or less means no avatar, and the ImageExists check avoids load attempts
        // for an avatar file that is absent.
        if (img_num > 0) {
            if (((story_image == null)
                    || (!story_image.isLoaded())
            )
                    && (GS60_Android_Image.ImageExists("/a_" + img_num + ".png"))
            ) {
                if (story_image == null) {
                    story_image = new GS60_Android_Image();
                }
                story_image.LoadImage("/a_" + img_num + ".png");
            }

            if (
                    (story_image != null)
                            && (story_image.isLoaded())
            ) {
                // The scale is a percentage; sizes are multiplied by it and then divided by 100.
                int scale_factor = ((applet.positional_data != null ? applet.positional_data[0][117] : 100));
                // Place the avatar in one of the four corners of the text area
                switch (img_position) {
                    // Top-left of the text area.
                    case 0:
                        img_x = (applet.positional_data != null ? applet.positional_data[0][25] : 1);
                        img_y = (applet.positional_data != null ? applet.positional_data[0][23] : 1);
                        break;

                    // Top-right: the left inset plus the text width, minus the scaled width. With
                    // screen width 320, insets of 20 and 20, image width 100 and scale 50: 20 +
                    // 280 - 50 = 250, so the right edge lands at 300.
                    case 1:
                        img_x = (applet.positional_data != null ? applet.positional_data[0][25] : 1) + (applet.dph_screen_w__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][25] : 1) + (applet.positional_data != null ? applet.positional_data[0][26] : 1))) - (story_image.getWidth() * scale_factor / 100);
                        img_y = (applet.positional_data != null ? applet.positional_data[0][23] : 1);
                        break;

                    // Bottom-right.
                    case 2:
                        img_x = (applet.positional_data != null ? applet.positional_data[0][25] : 1) + (applet.dph_screen_w__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][25] : 1) + (applet.positional_data != null ? applet.positional_data[0][26] : 1))) - (story_image.getWidth() * scale_factor / 100);
                        img_y = (applet.positional_data != null ? applet.positional_data[0][23] : 1) + (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][23] : 1) + (applet.positional_data != null ? applet.positional_data[0][24] : 1))) - (story_image.getHeight() * scale_factor / 100);
                        break;

                    // Bottom-left; any other position keeps the previous img_x and img_y.
                    case 3:
                        img_x = (applet.positional_data != null ? applet.positional_data[0][25] : 1);
                        img_y = (applet.positional_data != null ? applet.positional_data[0][23] : 1) + (applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][23] : 1) + (applet.positional_data != null ? applet.positional_data[0][24] : 1))) - (story_image.getHeight() * scale_factor / 100);
                        break;
                }

                // The renderer takes coordinates shifted left by 14 bits, with destination corners
                // given top-left, top-right, bottom-left, bottom-right, and the whole image as the
                // source.
                applet.gs60_renderer.DrawScaledSubImage(story_image, img_x << 14, img_y << 14, (img_x + (story_image.getWidth() * scale_factor / 100)) << 14, img_y << 14, img_x << 14, (img_y + (story_image.getHeight() * scale_factor / 100)) << 14, (img_x + (story_image.getWidth() * scale_factor / 100)) << 14, (img_y + (story_image.getHeight() * scale_factor / 100)) << 14,
                        0, 0, story_image.getWidth() << 14, story_image.getHeight() << 14, 0xffffff, 0);
            }
        }

        return true;
    }

    /**
     * The text-area getters ignore the default; width and height are the screen size minus both
     * insets on that axis.
     */
    public int Conv__GetTextX(int _default) {
        return (applet.positional_data != null ? applet.positional_data[0][25] : 1);
    }

    public int Conv__GetTextY(int _default) {
        return (applet.positional_data != null ? applet.positional_data[0][23] : 1);
    }

    public int Conv__GetTextW(int _default) {
        return applet.dph_screen_w__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][25] : 1) + (applet.positional_data != null ? applet.positional_data[0][26] : 1));
    }

    public int Conv__GetTextH(int _default) {
        return applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null ? applet.positional_data[0][23] : 1) + (applet.positional_data != null ? applet.positional_data[0][24] : 1));
    }

    /**
     * Fixed values for this view, whatever default the caller passes.
     */
    public int Conv__GetFadeInRemainingTime(int _default) {
        return 300;
    }

    public int Conv__GetSoundEffectID(int _default) {
        return 3;
    }

    public GS60_GraphicalFont Conv__GetFont(GS60_GraphicalFont _default) {
        return applet.graphical_font__story[1];
    }

    public int Conv__GetDialogBackgroundColor(int _default) {
        return 0xd4d5b6;
    }

    public int Conv__GetDialogFontColor(int _default) {
        return 0x000000;
    }


    /**
     * Uses img_x and img_y from the last Conv__DrawAvatar, so it only matches what is on screen
     * after a draw.
     */
    public void Conv__SetAvoidanceBox() {
        if ((img_num > 0)
                && (story_image != null)
                && (story_image.isLoaded())
        ) {
            int scale_factor = ((applet.positional_data != null ? applet.positional_data[0][117] : 100));
            applet.DrawWrappedText_SetAvoidanceBox(img_x, img_y, story_image.getWidth() * scale_factor / 100, story_image.getHeight() * scale_factor / 100);
        }
    }

    public void ActivateMiniGame(int game_number) {
    }

}

package com.pellerio.gameisafoot;

class GS60_Applet {
private GS60_Applet applet;
    public boolean dph_draw_softbuttons;
    public int dph_softbutton_bar_height;
    public int dynamic_little_boxes__cur_index;
    public PROJ_Menu_Mgr menu_mgr;
int[] dynamic_little_boxes__title_x = new int[5];
    int[] dynamic_little_boxes__title_y = new int[5];
    int[] dynamic_little_boxes__title_w = new int[5];
    int[] dynamic_little_boxes__title_h = new int[5];
    int[] dynamic_little_boxes__button_x = new int[5];
    int[] dynamic_little_boxes__button_y = new int[5];
    int[] dynamic_little_boxes__button_w = new int[5];
    int[] dynamic_little_boxes__button_h = new int[5];

    public void startApp_Helper__DelayedAssetInitialization(){

		// The file must be loaded and reloaded before the box maths below. Every positional_data
		// read falls back to 1 when the table is null, so a missing load still produces layouts
		// made from 1s instead of throwing.
		PositionalData_LoadFile__Dont_Call_Directly__Use_Macro("/positional_data__general.bin",0);
		PositionalData_ReloadPossiblyNewFile__EngineUseOnly();
		// Selection starts at box 0. Box slots are indices 0 to 4, because each array holds 5
		// entries.
		dynamic_little_boxes__cur_index = 0;

		// box 0
		dynamic_little_boxes__title_x[0] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][16]:1);
        dynamic_little_boxes__title_y[0] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][11]:1) - (applet.positional_data != null ? applet.positional_data[0][13]:1) - (applet.positional_data != null ? applet.positional_data[0][15]:1);
		dynamic_little_boxes__title_w[0] = (applet.positional_data != null ? applet.positional_data[0][14]:1);
		dynamic_little_boxes__title_h[0] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[0] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][8]:1);
		dynamic_little_boxes__button_y[0] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][11]:1);
		dynamic_little_boxes__button_w[0] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) - ( (applet.positional_data != null ? applet.positional_data[0][8]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
// Box 0 height is the screen height minus (pd[5]+pd[2]), minus the top offset pd[6], minus
// (pd[11]+pd[12]). With small screens or large data values the result can go negative, and nothing
// clamps it.
dynamic_little_boxes__button_h[0] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][11]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) );

		// box 1
		dynamic_little_boxes__title_x[1] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][16]:1);
// Box 1 has no visible title. The -999 puts it far above any screen row, while x, w and h are
// still filled in like box 0.
dynamic_little_boxes__title_y[1] = -999;
        dynamic_little_boxes__title_w[1] = (applet.positional_data != null ? applet.positional_data[0][14]:1);
        dynamic_little_boxes__title_h[1] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[1] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][8]:1);
		dynamic_little_boxes__button_y[1] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][10]:1);
		dynamic_little_boxes__button_w[1] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) - ( (applet.positional_data != null ? applet.positional_data[0][8]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
dynamic_little_boxes__button_h[1] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][10]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) );

		// box 2
		dynamic_little_boxes__title_x[2] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][9]:1);
        dynamic_little_boxes__title_y[2] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][17]:1) - (applet.positional_data != null ? applet.positional_data[0][13]:1) - (applet.positional_data != null ? applet.positional_data[0][15]:1);
        // Box 2's title width subtracts pd[9] twice. It uses the same inset on both sides, not
        // pd[8]+pd[9] as in boxes 0 and 1.
        dynamic_little_boxes__title_w[2] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1)  << 1) - ( (applet.positional_data != null ? applet.positional_data[0][9]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
        dynamic_little_boxes__title_h[2] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[2] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][9]:1);
		dynamic_little_boxes__button_y[2] = (applet.positional_data != null ? applet.positional_data[0][6]:1) + (applet.positional_data != null ? applet.positional_data[0][17]:1);
		dynamic_little_boxes__button_w[2] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1)  << 1) - ( (applet.positional_data != null ? applet.positional_data[0][9]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
dynamic_little_boxes__button_h[2] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][17]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) );

		// box 3
		dynamic_little_boxes__title_x[3] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) +  (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][16]:1);
		// Like box 1, box 3's title is moved off-screen with -999.
		dynamic_little_boxes__title_y[3] = -999;
        dynamic_little_boxes__title_w[3] = (applet.positional_data != null ? applet.positional_data[0][14]:1);
		dynamic_little_boxes__title_h[3] = (applet.positional_data != null ? applet.positional_data[0][15]:1);

		dynamic_little_boxes__button_x[3] = ( applet.dph_screen_w__use_macro_instead - ( applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) ) >> 1) + (applet.positional_data != null ? applet.positional_data[0][9]:1);
		// Box 3's button starts where box 2's title would start (pd[6] + pd[17] - pd[13] -
		// pd[15]). So the button takes over the title band, which matches title_y[3] being moved
		// off-screen.
		dynamic_little_boxes__button_y[3] = (applet.positional_data != null ? applet.positional_data[0][6]:1) - (applet.positional_data != null ? applet.positional_data[0][13]:1) - (applet.positional_data != null ? applet.positional_data[0][15]:1) + (applet.positional_data != null ? applet.positional_data[0][17]:1);
		dynamic_little_boxes__button_w[3] = applet.dph_screen_w__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][4]:1) + (applet.positional_data != null ? applet.positional_data[0][7]:1) << 1) - ( (applet.positional_data != null ? applet.positional_data[0][9]:1) + (applet.positional_data != null ? applet.positional_data[0][9]:1) );
dynamic_little_boxes__button_h[3] = applet.dph_screen_h__use_macro_instead - ( (applet.positional_data != null ? applet.positional_data[0][5]:1) + (applet.positional_data != null ? applet.positional_data[0][2]:1) ) - (applet.positional_data != null ? applet.positional_data[0][6]:1) - ( (applet.positional_data != null ? applet.positional_data[0][17]:1) + (applet.positional_data != null ? applet.positional_data[0][12]:1) ) + (applet.positional_data != null ? applet.positional_data[0][15]:1);
// After the row-17 terms, box 3 gets pd[15] and pd[13] added back and a fixed 41 taken off. The 41
// comes only from this line, not from the data file.
dynamic_little_boxes__button_h[3] += (applet.positional_data != null ? applet.positional_data[0][13]:1) - 41;

		// box 4: full screen width
		dynamic_little_boxes__title_x[4] = 0;
		// Box 4 spans the full screen width at x 0. Its vertical placement comes only from rows 97
		// to 100 of the data, with no margin maths.
		dynamic_little_boxes__title_y[4] = (applet.positional_data != null ? applet.positional_data[0][99]:1);
        dynamic_little_boxes__title_w[4] = applet.dph_screen_w__use_macro_instead;
        dynamic_little_boxes__title_h[4] = (applet.positional_data != null ? applet.positional_data[0][100]:1);

		dynamic_little_boxes__button_x[4] = 0;
		dynamic_little_boxes__button_y[4] = (applet.positional_data != null ? applet.positional_data[0][97]:1);
        dynamic_little_boxes__button_w[4] = applet.dph_screen_w__use_macro_instead;
        dynamic_little_boxes__button_h[4] = (applet.positional_data != null ? applet.positional_data[0][98]:1);

		if(!dph_draw_softbuttons){
			// With softbuttons off, the bar takes no height.
			dph_softbutton_bar_height = 0;
		}else{
			// BUTTON BAR
			if(menu_mgr.menuGraphicalSoftbuttons == null){
				menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			}
			menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
			// The bar height is the image height plus pd[0][2] plus 3 pixels. pd[0][2] is also
			// subtracted from every button_h above, but those heights are computed earlier and are
			// not recomputed from this value.
			dph_softbutton_bar_height = menu_mgr.menuGraphicalSoftbuttons.getHeight() + 1 + (applet.positional_data!=null?applet.positional_data[0][2]:1) + 2;
		}

		// This runs last so the screen dimensions are recalculated after the softbutton bar height
		// is known.
		applet.forceRecalcScreenDimensions_DontCallDirectly_UseMacroInstead(false);
	}

}

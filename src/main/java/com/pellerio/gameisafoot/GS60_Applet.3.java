package com.pellerio.gameisafoot;
import android.util.Log;

class GS60_Applet
{


	/**
	 * Holds the quarter sine wave copied in startApp: 129 entries, from index 0 (0 degrees) to
	 * index 128 (90 degrees), with 1.0 scaled to 16384, so 128 steps split the quarter turn.
	 */
	public short []    sin_table = new short[129];



	public GS60_ExternalText     external_text_mgr = new GS60_ExternalText();

	//our renderer
	public GS60_Renderer_OpenGL          gs60_renderer = new GS60_Renderer_OpenGL();


	/**
	 * Both words are set to 0 in startApp.
	 */
	private int 	NetworkingSWID_word1, NetworkingSWID_word0;

	int dynamic_little_boxes__title_x   [] = new int [5];
	int dynamic_little_boxes__title_y   [] = new int [5];
	int dynamic_little_boxes__title_w   [] = new int [5];
	int dynamic_little_boxes__title_h   [] = new int [5];
	int dynamic_little_boxes__button_x  [] = new int [5];
	int dynamic_little_boxes__button_y  [] = new int [5];
	int dynamic_little_boxes__button_w  [] = new int [5];
	int dynamic_little_boxes__button_h  [] = new int [5];

	public int  dynamic_little_boxes__cur_index;

	/**
	 * This is cleared in startApp.
	 */
	public boolean need_to_restart_timer;

	public PROJ_Menu_Mgr menu_mgr;

	/**
	 * This is reset to false in startApp, so a fresh start never inherits an earlier termination
	 * save.
	 */
	public boolean termination_save_performed;


	public GS60_SoundMgr  m_GS60_SoundMgr;


	static GS60_Applet                static_applet;


	public GS60_MicrotransactionMgr m_GS60_MicrotransactionMgr;


	public void startApp ()
	{

		Log.d("GS60", "Build Created: %s, %s Jan 15 2013 16:20:29");

		applet  = this;

		// This must be cleared before UsageTracking_Timeline__LoadState runs, because the load may
		// set it.
		gs60_save_data_loaded = false; //needs to go before UsageTracking_Timeline__LoadState
		
		
		UsageTracking_Timeline__LoadState ();


		//for gs60 activity indicator. set to a large off-screen position.
		gs60_activity_indicator__like_iphones__portrait_x  = (1<<13);
		gs60_activity_indicator__like_iphones__portrait_y  = (1<<13);
		gs60_activity_indicator__like_iphones__landscape_x = (1<<13);
		gs60_activity_indicator__like_iphones__landscape_y = (1<<13);
		gs60_activity_indicator__like_iphones__enable      = false; //default to disabled

		consume_all_user_input__be_careful_with_this = false;

			NetworkingSWID_word1 = 0;
			NetworkingSWID_word0 = 0;

		// This publishes this instance through the static reference; code that reads it earlier
		// would see null or a previous instance.
		static_applet = this;


	//---------------------------------------------------------------------------

		drawwrappedtext_avoidance_box_active = false;

		need_to_restart_timer = false;

		

		termination_save_performed = false;

		
	
		suspend_flag = false;

	
		background_flag = false;
		


	//---------------------------------------------------------------------------

	
		ad_mgr = new GS60_AdMgr (this);
		ad_mgr.Init ();



		// The GS60 settings are computed before the PROJ settings, so the project-level settings
		// can build on the general ones.
		GS60_CalculateCustomSettings ();
		PROJ_CalculateCustomSettings ();


		m_GS60_Net  = null;


		//quarter sine wave, 129 steps from 0 to 90 degrees, scaled so that 1.0 = 16384
		short [] quarter_sine = {
			0, 201, 402, 603, 804, 1005, 1205, 1406, 1606, 1806, 2006, 2205, 2404, 2603, 2801, 2999,
			3196, 3393, 3590, 3786, 3981, 4176, 4370, 4563, 4756, 4948, 5139, 5330, 5520, 5708, 5897, 6084,
			6270, 6455, 6639, 6823, 7005, 7186, 7366, 7545, 7723, 7900, 8076, 8250, 8423, 8595, 8765, 8935,
			9102, 9269, 9434, 9598, 9760, 9921, 10080, 10238, 10394, 10549, 10702, 10853, 11003, 11151, 11297, 11442,
			11585, 11727, 11866, 12004, 12140, 12274, 12406, 12537, 12665, 12792, 12916, 13039, 13160, 13279, 13395, 13510,
			13623, 13733, 13842, 13949, 14053, 14155, 14256, 14354, 14449, 14543, 14635, 14724, 14811, 14896, 14978, 15059,
			15137, 15213, 15286, 15357, 15426, 15493, 15557, 15619, 15679, 15736, 15791, 15843, 15893, 15941, 15986, 16029,
			16069, 16107, 16143, 16176, 16207, 16235, 16261, 16284, 16305, 16324, 16340, 16353, 16364, 16373, 16379, 16383,
			16384
		};
		// Copies the whole quarter_sine literal, which has exactly 129 entries; if the literal
		// ever grows past the length of sin_table, this loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<quarter_sine.length; i++)
		{
			sin_table [i] = quarter_sine [i];
		}


		{

			// A null size category means the screen size matched no known category. An exit alert
			// is shown, but startup still continues past this point.
			if (GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name () == null)
			{

				java.lang.String device_not_supported_message;
				device_not_supported_message = "Sorry, your device is not currently supported by this application. Please contact customercare@publisher.example and let us know what device you have. (" + dph_screen_w__use_macro_instead + " x " + dph_screen_h__use_macro_instead + ")"; 

				GS60_Android_Main.gs60_android_main.createAlert (
								0,     
								"Error", //title
								device_not_supported_message, //message
								"Exit", 
								0, 0, -1,
								null,
								0, 0, 0,
								null,
								0, 0, 0
								);


			}

		}

			

		// The text manager must be initialized before SetLanguage is called; English is always
		// chosen here at startup.
		external_text_mgr.Init (this);
		
	
		//the default is always english
		String temp_lang = "eng";
	
		external_text_mgr.SetLanguage (temp_lang);



		LaunchBackgroundThread ();


		m_GS60_SoundMgr = new GS60_SoundMgr (this);


		gs60_renderer.Init (this);



		menu_mgr = new PROJ_Menu_Mgr (this);

		// This runs after the renderer, sound and menu managers exist, since delayed asset setup
		// may rely on them.
		startApp_Helper__DelayedAssetInitialization ();

		PROJ_startApp ();




	// ---------------- [Begin Dynamic Little Boxes] ------------------------
	{
		// The layout below must be done before ActivateMenu(1), so the menu finds every box
		// already filled in.
		dynamic_little_boxes__cur_index  = 0;

		// Each box is stored as a title rectangle and a button rectangle in parallel arrays
		// indexed 0..4, and all five must be filled before any menu is activated. Every
		// positional_data read falls back to 1 when the table is null, so the layout still
		// computes, though with near-meaningless sizes. The x term works out to (w - (w -
		// 2*(p4+p7))) >> 1, which reduces to p4+p7: with p4=10 and p7=6 it gives 16, before the
		// per-box offset is added.
		dynamic_little_boxes__title_x  [0] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][16] : 1);
		dynamic_little_boxes__title_y  [0] = ((((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][11] : 1)))-(positional_data != null ? positional_data [0][13] : 1))-(positional_data != null ? positional_data [0][15] : 1);
		dynamic_little_boxes__title_w  [0] = (positional_data != null ? positional_data [0][14] : 1);
		dynamic_little_boxes__title_h  [0] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [0] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][8] : 1);
		dynamic_little_boxes__button_y [0] = ((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][11] : 1));
		// The width is the screen width minus both side margins, 2*(p4+p7), minus the inner left
		// and right insets p8 and p9. With w=320, p4=10, p7=6, p8=4 and p9=4, that gives 320 - 32
		// - 8 = 280.
		dynamic_little_boxes__button_w [0] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][8] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [0] = ((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][11] : 1))+((positional_data != null ? positional_data [0][12] : 1)));

		dynamic_little_boxes__title_x  [1] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][16] : 1);
		// A title y of -999 places this box's title far above the screen, so it does not show in
		// the visible area.
		dynamic_little_boxes__title_y  [1] = -999;
		dynamic_little_boxes__title_w  [1] = (positional_data != null ? positional_data [0][14] : 1);
		dynamic_little_boxes__title_h  [1] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [1] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][8] : 1);
		dynamic_little_boxes__button_y [1] = ((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][10] : 1));
		dynamic_little_boxes__button_w [1] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][8] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [1] = ((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][10] : 1))+((positional_data != null ? positional_data [0][12] : 1)));

		dynamic_little_boxes__title_x  [2] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][9] : 1);
		dynamic_little_boxes__title_y  [2] = ((((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][17] : 1)))-(positional_data != null ? positional_data [0][13] : 1))-(positional_data != null ? positional_data [0][15] : 1);
		// Box 2 uses p9 as the inset on both sides, so its title and button are centered with
		// equal margins.
		dynamic_little_boxes__title_w  [2] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][9] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__title_h  [2] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [2] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][9] : 1);
		dynamic_little_boxes__button_y [2] = ((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][17] : 1));
		dynamic_little_boxes__button_w [2] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][9] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		dynamic_little_boxes__button_h [2] = ((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][17] : 1))+((positional_data != null ? positional_data [0][12] : 1)));

		dynamic_little_boxes__title_x  [3] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][16] : 1);
		dynamic_little_boxes__title_y  [3] = -999;
		dynamic_little_boxes__title_w  [3] = (positional_data != null ? positional_data [0][14] : 1);
		dynamic_little_boxes__title_h  [3] = (positional_data != null ? positional_data [0][15] : 1);

		dynamic_little_boxes__button_x [3] = ((((dph_screen_w__use_macro_instead)-((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))) >> 1))+ (positional_data != null ? positional_data [0][9] : 1);
		dynamic_little_boxes__button_y [3] = ((((positional_data != null ? positional_data [0][6] : 1))+((positional_data != null ? positional_data [0][17] : 1)))-(positional_data != null ? positional_data [0][15] : 1))-(positional_data != null ? positional_data [0][13] : 1);
		dynamic_little_boxes__button_w [3] = ((dph_screen_w__use_macro_instead)-((((positional_data != null ? positional_data [0][4] : 1))+((positional_data != null ? positional_data [0][7] : 1))) << 1))-(((positional_data != null ? positional_data [0][9] : 1))+((positional_data != null ? positional_data [0][9] : 1)));
		// This button is extended by the title height and the gap (p15 + p13) because the title is
		// shifted upward. The final -41 is a fixed pixel reduction kept as it stands.
		dynamic_little_boxes__button_h [3] = ((((dph_screen_h__use_macro_instead)-(((positional_data != null ? positional_data [0][5] : 1))+((positional_data != null ? positional_data [0][2] : 1))))-((positional_data != null ? positional_data [0][6] : 1))-(((positional_data != null ? positional_data [0][17] : 1))+((positional_data != null ? positional_data [0][12] : 1)))+(positional_data != null ? positional_data [0][15] : 1))+(positional_data != null ? positional_data [0][13] : 1))-41;

		// Box 4 spans the full screen width from x=0, and its y and height come straight from row
		// 0, entries 97 to 100.
		dynamic_little_boxes__title_x  [4] = 0;
		dynamic_little_boxes__title_y  [4] = (positional_data != null ? positional_data [0][99] : 1);
		dynamic_little_boxes__title_w  [4] = dph_screen_w__use_macro_instead;
		dynamic_little_boxes__title_h  [4] = (positional_data != null ? positional_data [0][100] : 1);

		dynamic_little_boxes__button_x [4] = 0;
		dynamic_little_boxes__button_y [4] = (positional_data != null ? positional_data [0][97] : 1);
		dynamic_little_boxes__button_w [4] = dph_screen_w__use_macro_instead;
		dynamic_little_boxes__button_h [4] = (positional_data != null ? positional_data [0][98] : 1);
	}
	// ---------------- [End Dynamic Little Boxes] ------------------------
	menu_mgr.ActivateMenu(1);
	{
		// The true argument asks for the canvas to be swapped straight away once the first menu is
		// active.
		this.ConsiderSwappingTheCanvas (true);


	}







		m_GS60_MicrotransactionMgr = null;
		{
			m_GS60_MicrotransactionMgr = new GS60_MicrotransactionMgr ();
			// A new object is never null, so Init always runs here.
			if (m_GS60_MicrotransactionMgr != null)
			{
				m_GS60_MicrotransactionMgr.Init (this);
			}

		}

	}


	public GS60_AdMgr           ad_mgr;

	private GS60_Applet             applet;


	public GS60_Net        m_GS60_Net;


	public boolean drawwrappedtext_avoidance_box_active;


	public boolean  background_flag;
	

	public boolean suspend_flag;


	public boolean gs60_save_data_loaded;



	boolean gs60_activity_indicator__like_iphones__enable;
	int gs60_activity_indicator__like_iphones__landscape_x, gs60_activity_indicator__like_iphones__landscape_y;
	int gs60_activity_indicator__like_iphones__portrait_x, gs60_activity_indicator__like_iphones__portrait_y;


	/**
	 * While this is true, user input is meant to be swallowed; startApp resets it to false so
	 * input is never blocked at launch.
	 */
	public boolean consume_all_user_input__be_careful_with_this;




}

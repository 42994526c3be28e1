package com.pellerio.gameisafoot;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Holds the project's save and load, menu asset release and network loading bar drawing. LoadGame
 * reads fields in one fixed order, so the file's writer must use exactly the same order.
 */
class GS60_Applet {

	private GS60_Applet                      applet;

////////////////////////////////////////////////////////////////////////////////
// Net
////////////////////////////////////////////////////////////////////////////////
	public GS60_Net                          m_GS60_Net;
	public int                               get_more_games__last_version_seen;
	public int                               get_more_games__cur_available_version;
	public String                            get_more_games__url;

	// For Episode & Scene Downloads
	public boolean                           network_updates__auto_check;
	public int                               network_updates__userid, network_updates__next_check_time;
	public int                               network_updates__cur_mktg_version_downloaded, network_updates__cur_epilist_version_downloaded, network_updates__cur_storylist_version_downloaded;
	public String                            network_updates__scene_dl_msg, network_updates__episode_dl_msg;

////////////////////////////////////////////////////////////////////////////////
// PROJ Specific
////////////////////////////////////////////////////////////////////////////////
    public PROJ_Menu_Mgr                     menu_mgr;

    // Save + Load
    public boolean                           rating_dialog_shown;
    public boolean                           quit_from_game_play;
    public int                               epilist_total_num;

    // Episode Controller
    public PROJ_EpisodeController            episode_controller;
    public int                               num_builtin_episodes;

public int count__complete_episodes;

    public int                               load_game__version_number;

    public String[]                          epilist_names;
    public boolean[]                         unlockedEpisodes = new boolean[100];
	public boolean[]                         purchasedEpisodes = new boolean[100];
	public boolean[]                         completedEpisodes = new boolean[100];
    public String[]                          Ad_Type_Per_Episode_Array = new String[100];
public byte[]                           episode__total_time_min;
public byte[]                           episode__total_hints;
public byte[]                           episode__best_completion_time_min;
public byte[]                           episode__best_completion_time_sec;
public byte[]                           episode__best_hints_usage;

public boolean                          global_save_data_loaded, gs60_save_data_loaded;

public boolean                           sound_enabled;
public boolean                           vibrate_enabled;

// Notifications
public boolean                           allEbooksPurchased;
public boolean                           purchasedAllEpisodes;
public String                            notification_1_day_between_text;
public String                            notification_1_day_during_text;
public String                            notification_3_day_text;
public String                            notification_7_day_text;
public String                            notification_14_day_text;
public String                            notification_30_day_text;
public boolean                           notificationsOff;

// Volumes
public int                               storylist_total_num;
public String[]                          storylist_names;
public boolean[]                         mask_volume_unlocked;
public String[]                          upsell_volume_msg;
public boolean[]                         mask_episode_seen;
public boolean[]                         mask_episode_complete;

// EBook
public PROJ_Canvas_eBook                 proj_canvas_ebook;

// GS60 sound controller
public GS60_SoundMgr                    m_GS60_SoundMgr;
// Base resources
public GS60_Android_Image               menu_bg, menu_frame, menu_title, menu_locked;

public GS60_Android_Image               menu_splash; // unload after splash

GS60_Android_Image[] menu_button_bg;

private int   net_load_bar__x, net_load_bar__y, net_load_bar__w, net_load_bar__h;

public void PROJ_UnloadCustomMenuAssets()
{
}

/**
 * Releases the menu images that are present. menu_button_bg must be non-null and hold at least 4
 * entries, because all four slots are indexed.
 */
public void UnloadMenuAssets()
{
	if(menu_bg != null)
		menu_bg.ReleaseImage();
	if(menu_frame != null)
		menu_frame.ReleaseImage();
	if(menu_title != null)
		menu_title.ReleaseImage();
	if(menu_locked != null)
		menu_locked.ReleaseImage();
	for(int i = 0; i < 4; i++)
		if(menu_button_bg[i] != null)
			menu_button_bg[i].ReleaseImage();
}

private int PROJ_DrawMenuTitle(GS60_MenuButton title, boolean draw_please)
{
    return 0;
}

/**
 * Fills the bar background first, then draws the progress part over it in a second colour. The
 * progress part is drawn only while m_GS60_Net is set.
 */
public void PROJ_DrawNetworkLoadingBar(int total_bytes_read_already, int total_bytes_to_read)
{
	SetColor(0x310000);
	FillRect( net_load_bar__x, net_load_bar__y, net_load_bar__w, net_load_bar__h);

	if(m_GS60_Net != null)
	{
		if(total_bytes_to_read > 0)
		{
			// Clamps the bytes read so the bar never grows past the full width. For example, w=200
			// with 50 of 100 bytes read gives w=100.
			if(total_bytes_read_already > total_bytes_to_read)
				total_bytes_read_already = total_bytes_to_read;
			net_load_bar__w = (net_load_bar__w * total_bytes_read_already) / total_bytes_to_read;
		}
		else
		{
			// With no known total, progress is measured against 1024 bytes. For example, 512 bytes
			// read halves the width, and 1024 or more keeps the full width.
			if(total_bytes_read_already > 0)
			{
    			if(total_bytes_read_already < 1024)
    				net_load_bar__w = (net_load_bar__w * total_bytes_read_already) / 1024;
			}
			else
				net_load_bar__w = 0;
		}

		if(net_load_bar__w > 0)
		{
			SetColor(0xC67F37);
			FillRect( net_load_bar__x, net_load_bar__y, net_load_bar__w, net_load_bar__h);
		}
	}
}

public void LoadPermanentAssets()
{
}

/**
 * The splash image is released here instead of with the menu assets, since it is meant to be
 * unloaded after the splash.
 */
public void UnloadPermanentAssets()
{
	if(menu_splash != null)
		menu_splash.ReleaseImage();
}

/**
 * Returns the height of the drawn text, or 0 for menus that have no title. Pass
 * actually_draw=false to measure the height without drawing.
 */
public int PROJ_DrawButtonAreaTitle(boolean actually_draw,  int button_area_x, int button_area_y, int button_area_w, int button_area_h)
{
	int text_height = 0;

	switch(applet.menu_mgr.cur_menu_id)
	{
	case 14:  if(applet.menu_mgr.sound__back_menu_id == 20) // prepare selected story
													{
														applet.graphical_font__story[1].SetFontAndColor(0x6E1414, 0xFFFFFF, 0x000000);
														applet.menu_mgr.sb_large.setLength(0);
														applet.external_text_mgr.AppendStringBuffer(applet.menu_mgr.sb_large, 0, 11);
														// The margins are 1/20 of the screen size. For
														// example, a 480-pixel-wide screen gives 24 pixels
														// on each side, so the wrap width shrinks by 48.
														int border_size = applet.dph_screen_w__use_macro_instead/20;
														int button_area_buffer = applet.dph_screen_h__use_macro_instead/20;
														text_height = this.DrawWrappedText(actually_draw, applet.menu_mgr.sb_large.toString(), button_area_x + border_size, button_area_y + button_area_buffer, button_area_w - border_size * 2, button_area_h, 0, 0, 0, 0, 0, -1);
													}
													break;
	}

	return text_height;
}



/**
 * Loads the save file into these fields. If the file is missing, has another version byte, or any
 * read throws, the remaining reads are skipped or run with a null handle. The load flags are set
 * at the end in every case.
 */
public void LoadGame()
{
	InputStream handle = null;

	try
	{
		handle = new BufferedInputStream(GS60_Android_Main.gs60_android_main.openFileInput("gs60sherlock.sav"));
		if(handle != null)
		{
			int num_elements = applet.LoadSave_ReadU8(handle);
			// Only file version 10 is accepted. Any other version is closed and treated as no
			// save.
			if(num_elements != 10 /*FILE VERSION*/)
			{
				try
				{
					handle.close();
				}
				catch (Exception e) {}
				handle = null;
			}
		}
	}
	catch (Exception e)
	{
		handle = null;
	}

	try
	{
    byte temp_byte = applet.LoadSave_ReadS8(handle);

	load_game__version_number = 0;
	// A leading byte of 2 marks a save that also stores a version number. The byte that follows it
	// is the sound byte.
	if(temp_byte == 2)
	{
		load_game__version_number = applet.LoadSave_ReadS32(handle); // 0,1,2,...
		temp_byte = applet.LoadSave_ReadS8(handle);
	}

	// A stored 0 means sound is on, and the vibrate flag is stored inverted.
	sound_enabled = (temp_byte == 0);
	m_GS60_SoundMgr.EnableSound(true);

	vibrate_enabled = !applet.LoadSave_ReadBool(handle);

	quit_from_game_play = applet.LoadSave_ReadBool(handle);

num_builtin_episodes = applet.LoadSave_ReadS32(handle);
// Without a save file, the built-in episode count is worked out instead of read.
if(handle == null)
{
    CountNumber_Builtin_Episodes();
}
episode_controller.LoadGame(handle);

epilist_total_num = applet.LoadSave_ReadS32(handle);
// Always reads 100 name slots, whatever epilist_total_num says. Each name is a 32-bit length
// followed by that many 16-bit chars. Zero chars are dropped, and an empty name leaves the
// existing entry as it is.
for(int i = 0; i < 100; i++)
{
	int name_len = applet.LoadSave_ReadS32(handle);

	menu_mgr.sb_small.setLength(0);
	menu_mgr.sb_small.setLength(0);
	for(int temp__ = 0; temp__ < name_len; temp__++)
	{
		char ch = (char)applet.LoadSave_ReadU16(handle);
		if(ch != 0)
			menu_mgr.sb_small.append(ch);
	}
	if(menu_mgr.sb_small.length() != 0)
		epilist_names[i] = menu_mgr.sb_small.toString();
}


for(int i = 0; i < 100; i++)
{
	mask_episode_seen[i] = applet.LoadSave_ReadBool(handle);
	mask_episode_complete[i] = applet.LoadSave_ReadBool(handle);
}

applet.LoadSave_ReadArray8(handle, episode__total_time_min, 100);
applet.LoadSave_ReadArray8(handle, episode__total_hints, 100);
applet.LoadSave_ReadArray8(handle, episode__best_completion_time_min, 100);
applet.LoadSave_ReadArray8(handle, episode__best_completion_time_sec, 100);
applet.LoadSave_ReadArray8(handle, episode__best_hints_usage, 100);

count__complete_episodes = applet.LoadSave_ReadS32(handle);


////////////////////////////////////////
// Network Flag
////////////////////////////////////////
network_updates__auto_check = applet.LoadSave_ReadBool(handle);
// The stored value must still be read above to keep the following fields aligned, even though it
// is then overridden.
network_updates__auto_check = true; // ignore saved user setting; network_updates__auto_check is used for all downloads (menu_updates, episodes, and updates)
network_updates__userid = applet.LoadSave_ReadS32(handle);
// Saves without a version number (version 0) lose their stored user id.
if(load_game__version_number == 0) // reset for saves without a version number
	network_updates__userid = 0;
network_updates__next_check_time = applet.LoadSave_ReadS32(handle);
// A zero next-check time is set to one day ahead: now in seconds plus 86400.
if(network_updates__next_check_time == 0)
	network_updates__next_check_time = (int)(System.currentTimeMillis()/1000) + 86400;
network_updates__cur_mktg_version_downloaded = applet.LoadSave_ReadS32(handle);
network_updates__cur_epilist_version_downloaded = applet.LoadSave_ReadS32(handle);
network_updates__cur_storylist_version_downloaded = applet.LoadSave_ReadS32(handle);

int save_spot_number = applet.LoadSave_ReadS32(handle);
// When this flag is set, the three kinds of downloaded updates are removed and usage counter 1102
// is moved to save_spot_number by adding the difference.
if(applet.LoadSave_ReadBool(handle))
{
	FileDownload_RemoveUpdates(1);
	FileDownload_RemoveUpdates(2);
	FileDownload_RemoveUpdates(3);
	applet.UsageTracking_Increment(0, 1100, 1);
	applet.UsageTracking_Increment(0, 1102, save_spot_number - applet.UsageTracking_GetVal(0, 1102));
}

// scene downloads
int len = applet.LoadSave_ReadS32(handle);
menu_mgr.sb_large.setLength(0);
menu_mgr.sb_large.setLength(0);
for(int temp__ = 0; temp__ < len; temp__++)
{
	char ch = (char)applet.LoadSave_ReadU16(handle);
	if(ch != 0)
		menu_mgr.sb_large.append(ch);
}
if(menu_mgr.sb_large.length() != 0)
{
	network_updates__scene_dl_msg = menu_mgr.sb_large.toString();
}

// episode downloads
len = applet.LoadSave_ReadS32(handle);
menu_mgr.sb_large.setLength(0);
menu_mgr.sb_large.setLength(0);
for(int temp__ = 0; temp__ < len; temp__++)
{
	char ch = (char)applet.LoadSave_ReadU16(handle);
	if(ch != 0)
		menu_mgr.sb_large.append(ch);
}
if(menu_mgr.sb_large.length() != 0)
{
	network_updates__episode_dl_msg = menu_mgr.sb_large.toString();
}


////////////////////////////////////////
// Get More Games Flag
////////////////////////////////////////
get_more_games__last_version_seen = applet.LoadSave_ReadS16(handle);
get_more_games__cur_available_version = applet.LoadSave_ReadS16(handle);

len = applet.LoadSave_ReadS32(handle);
menu_mgr.sb_small.setLength(0);
menu_mgr.sb_small.setLength(0);
for(int temp__ = 0; temp__ < len; temp__++)
{
	char ch = (char)applet.LoadSave_ReadU16(handle);
	if(ch != 0)
		menu_mgr.sb_small.append(ch);
}
if(menu_mgr.sb_small.length() != 0)
	get_more_games__url = menu_mgr.sb_small.toString();



/////////////////
// ebook List
/////////////////
proj_canvas_ebook.LoadStory(handle);


/////////////////
// storylist List
/////////////////
storylist_total_num = applet.LoadSave_ReadS32(handle);
// Same layout as the episode name list: 100 slots, each prefixed with its length.
for(int i = 0; i < 100; i++)
{
	int name_len = applet.LoadSave_ReadS32(handle);

	menu_mgr.sb_small.setLength(0);
	menu_mgr.sb_small.setLength(0);
	for(int temp__ = 0; temp__ < name_len; temp__++)
	{
		char ch = (char)applet.LoadSave_ReadU16(handle);
		if(ch != 0)
			menu_mgr.sb_small.append(ch);
	}
	if(menu_mgr.sb_small.length() != 0)
		storylist_names[i] = menu_mgr.sb_small.toString();
}

////////////////////////////
// Volume Unlock Data
////////////////////////////
for(int i = 0; i <= 8; i++)
{
	mask_volume_unlocked[i] = applet.LoadSave_ReadBool(handle);
	len = applet.LoadSave_ReadS32(handle);
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	for(int temp__ = 0; temp__ < len; temp__++)
	{
		char ch = (char)applet.LoadSave_ReadU16(handle);
		if(ch != 0)
			menu_mgr.sb_large.append(ch);
	}
	if(menu_mgr.sb_large.length() != 0)
		upsell_volume_msg[i] = menu_mgr.sb_large.toString();
}

UsageTracking_Load(handle);

 for(int i = 0; i < 100; i++)
 	unlockedEpisodes[i] = applet.LoadSave_ReadBool(handle);

// First two episodes are always unlocked.
unlockedEpisodes[0] = true;
// These overrides come after the read, so the saved values for the first two episodes are ignored.
unlockedEpisodes[1] = true;


rating_dialog_shown = applet.LoadSave_ReadBool(handle);

//////////////////////////////
// Notifications Flags
//////////////////////////////

for(int i = 0; i < 100; i++)
 	purchasedEpisodes[i] = applet.LoadSave_ReadBool(handle);

allEbooksPurchased = applet.LoadSave_ReadBool(handle);
purchasedAllEpisodes = applet.LoadSave_ReadBool(handle);

for(int i = 0; i < 100; i++)
	completedEpisodes[i] = applet.LoadSave_ReadBool(handle);

// Clear old text before reading:

if(notification_1_day_between_text != null)
	 notification_1_day_between_text = null;
// Notification texts use a different layout from the names above: a presence flag, then 16-bit
// chars up to a terminating 0. The field is cleared first so that an absent text leaves it null.
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_1_day_between_text = menu_mgr.sb_large.toString();
}

if(notification_1_day_during_text != null)
	notification_1_day_during_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_1_day_during_text = menu_mgr.sb_large.toString();
}
if(notification_3_day_text != null)
	notification_3_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_3_day_text = menu_mgr.sb_large.toString();
}
if(notification_7_day_text != null)
	notification_7_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_7_day_text = menu_mgr.sb_large.toString();
}
if(notification_14_day_text != null)
	notification_14_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_14_day_text = menu_mgr.sb_large.toString();
}
if(notification_30_day_text != null)
	notification_30_day_text = null;
if(applet.LoadSave_ReadBool(handle))
{
	char _ch__;
	menu_mgr.sb_large.setLength(0);
	menu_mgr.sb_large.setLength(0);
	while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
		menu_mgr.sb_large.append(_ch__);
	notification_30_day_text = menu_mgr.sb_large.toString();
}

// Each of the 100 slots uses the same flag-then-zero-terminated layout. A slot that is absent or
// left unread gets the default string below.
for(int event = 0; event < 100; event++)
{
    if(Ad_Type_Per_Episode_Array[event] != null)
	    {
	    	Ad_Type_Per_Episode_Array[event] = null;
	    }
	if(applet.LoadSave_ReadBool(handle))
	{
		char _ch__;
		menu_mgr.sb_large.setLength(0);
		menu_mgr.sb_large.setLength(0);
		while((_ch__ = (char)applet.LoadSave_ReadU16(handle)) != 0)
			menu_mgr.sb_large.append(_ch__);
		Ad_Type_Per_Episode_Array[event] = menu_mgr.sb_large.toString();
	}

    // Safety default
    if(Ad_Type_Per_Episode_Array[event] == null)
    {
        Ad_Type_Per_Episode_Array[event] = new String("2121212");
    }
}

menu_mgr.selected_episode = applet.LoadSave_ReadS32(handle);

notificationsOff = applet.LoadSave_ReadBool(handle);

	}
	catch(Exception e) {}




	// The handle is closed only here, after all reads are done or an exception has stopped them.
	if(handle != null)
	{
		try
		{
			handle.close();
		}
		catch (Exception e) {}
	}
	// no default... fail silently...
	global_save_data_loaded = true;
	gs60_save_data_loaded = true;
}


}

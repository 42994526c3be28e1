package com.pellerio.gameisafoot;

import android.content.Context;
import android.os.SystemClock;
import java.io.BufferedOutputStream;
import java.io.OutputStream;

class GS60_Applet {

	public boolean allEbooksPurchased;
	private GS60_Applet applet;
	public boolean corrupted_save_possibility__dont_save;
	public int count__complete_episodes;
	public int epilist_total_num;
	public PROJ_EpisodeController episode_controller;
	public int get_more_games__cur_available_version;
	public int get_more_games__last_version_seen;
	public String get_more_games__url;
	public boolean gs60_save_data_loaded;
	public GS60_SoundMgr m_GS60_SoundMgr;
	public PROJ_Menu_Mgr menu_mgr;
	public boolean need_to_display_save_fail_dialog;
	public boolean network_updates__auto_check;
	public int network_updates__cur_epilist_version_downloaded;
	public int network_updates__cur_mktg_version_downloaded;
	public int network_updates__cur_storylist_version_downloaded;
	public String network_updates__episode_dl_msg;
	public int network_updates__next_check_time;
	public String network_updates__scene_dl_msg;
	public int network_updates__userid;
	public String notification_14_day_text;
	public String notification_1_day_between_text;
	public String notification_1_day_during_text;
	public String notification_30_day_text;
	public String notification_3_day_text;
	public String notification_7_day_text;
	public boolean notificationsOff;
	public int num_builtin_episodes;
	public PROJ_Canvas_eBook proj_canvas_ebook;
	public boolean purchasedAllEpisodes;
	public boolean quit_from_game_play;
	public boolean rating_dialog_shown;
	public boolean sound_enabled;
	public int storylist_total_num;
	public boolean vibrate_enabled;
	public boolean[] unlockedEpisodes = new boolean[100];
	public boolean[] purchasedEpisodes = new boolean[100];
	public boolean[] completedEpisodes = new boolean[100];
	public String[] Ad_Type_Per_Episode_Array = new String[100];
	public byte[] episode__total_time_min;
	public byte[] episode__total_hints;
	public byte[] episode__best_completion_time_min;
	public byte[] episode__best_completion_time_sec;
	public byte[] episode__best_hints_usage;
	public String[] epilist_names;
	public String[] storylist_names;
	public boolean[] mask_episode_seen;
	public boolean[] mask_episode_complete;
	public boolean[] mask_volume_unlocked;
	public String[] upsell_volume_msg;

	public GS60_Android_Image menu_bg;                          // custom background image
    public int dph_screen_w__use_macro_instead;
    public int dph_screen_h__use_macro_instead;
    
	/**
	 * Writes the game state to the save file.
	 * @return true when saving is skipped or finishes, false when it failed
	 */
	public boolean SaveGame(  boolean program_running, int save_spot_number )
	{
		if( !gs60_save_data_loaded ) 
		{
			// nothing loaded yet, so nothing is saved
			return true;
		}
		
		if( corrupted_save_possibility__dont_save )
		{
			return true;
		}
		
		OutputStream handle = null;
		
		// The first byte written is the game version, 10. It comes before the file version and
		// magic number below, so a reader must consume it first.
		try					{	handle  				=	new BufferedOutputStream(GS60_Android_Main.gs60_android_main.openFileOutput("gs60sherlock.sav", Context.MODE_PRIVATE));
								applet.LoadSave_Write8( handle, 10   );	}	   // writes the game version
		catch( Exception e )	{	handle = null;																		}		
		
		try {
		
			int i;
			
			applet.LoadSave_Write8        ( handle, 2 );  // file version
            applet.LoadSave_Write32       ( handle, 0x02000000 );  // identifying magic number for game play file
            // The flag is stored inverted, so true means sound is off.
            applet.LoadSave_WriteBool     ( handle, !m_GS60_SoundMgr.IsSoundEnabled() );
           
            // Also inverted, so true means vibration is off.
            applet.LoadSave_WriteBool     ( handle, !vibrate_enabled );
            applet.LoadSave_WriteBool     ( handle, quit_from_game_play );
            applet.LoadSave_Write32       ( handle, num_builtin_episodes );

            // the most important part, saving the current play state
            episode_controller.SaveGame( handle );

            // save the menu settings
            applet.LoadSave_Write32       ( handle, epilist_total_num );
			
            // All 100 slots are always written, whatever epilist_total_num is. A null name is
            // written as length 0 with no characters.
            for(i=0; i<100; i++)
            {
            	// save the string length
            	menu_mgr.sb_small.setLength(0);
            	if( epilist_names[ i ] != null )
            	{
            		menu_mgr.sb_small.append( epilist_names[ i ] );
            	}
            	
            	// Each string is a 32-bit character count followed by one 16-bit unit per char.
            	// For example, "Ab" takes the count 2, then two 16-bit units.
            	applet.LoadSave_Write32( handle, menu_mgr.sb_small.length() );
            	
            	int temp__;
            	for( temp__=0; temp__<menu_mgr.sb_small.length(); temp__++ )
            	{
                    char temp__2;
                    
                    if( menu_mgr.sb_small.length() > temp__ )
                    {
                    	temp__2 = menu_mgr.sb_small.charAt(temp__);
                    }
                    else
                    {
                    	temp__2 = 0;                  		
                    }
            		
            		applet.LoadSave_Write16( handle, (short)temp__2 );
            	}
            }

            // The seen and complete flags are interleaved per episode, not written as two separate
            // blocks.
            for(i=0; i< 100; i++)
            {
                applet.LoadSave_WriteBool( handle, mask_episode_seen[i] );
                applet.LoadSave_WriteBool( handle, mask_episode_complete[i] );
            }
            
            // Each stats array is written as exactly 100 bytes, so each array must hold at least
            // 100 entries.
            applet.LoadSave_WriteArray8( handle, episode__total_time_min, 100 );
            applet.LoadSave_WriteArray8( handle, episode__total_hints,    100 );
            
            applet.LoadSave_WriteArray8( handle, episode__best_completion_time_min, 100 );
            applet.LoadSave_WriteArray8( handle, episode__best_completion_time_sec, 100 );

            applet.LoadSave_WriteArray8( handle, episode__best_hints_usage,         100 );
            applet.LoadSave_Write32( handle, count__complete_episodes );
            
            applet.LoadSave_WriteBool( handle, network_updates__auto_check );
            applet.LoadSave_Write32( handle, network_updates__userid );
            applet.LoadSave_Write32( handle, network_updates__next_check_time );
            applet.LoadSave_Write32( handle, network_updates__cur_mktg_version_downloaded );
            applet.LoadSave_Write32( handle, network_updates__cur_epilist_version_downloaded );
            applet.LoadSave_Write32( handle, network_updates__cur_storylist_version_downloaded );
            
            // The save spot and the running flag come after the network fields. A reader must keep
            // this order.
            applet.LoadSave_Write32( handle, save_spot_number );
            
            applet.LoadSave_WriteBool( handle, program_running );

            
            // save the string length
        	menu_mgr.sb_large.setLength(0);
        	if( network_updates__scene_dl_msg != null )
        	{
        		menu_mgr.sb_large.append( network_updates__scene_dl_msg );
        	}
        	
			
        	applet.LoadSave_Write32( handle, menu_mgr.sb_large.length() );
        	
        	int temp__;
        	for( temp__=0; temp__<menu_mgr.sb_large.length(); temp__++ )
        	{
        	    char temp__2;
                
                if( menu_mgr.sb_large.length() > temp__ )
                {
                	temp__2 = menu_mgr.sb_large.charAt(temp__);
                }
                else
                {
                	temp__2 = 0;                  		
                }
        		
        		applet.LoadSave_Write16( handle, (short)temp__2 );
        	}

            
            // save the string length
        	menu_mgr.sb_large.setLength(0);
        	if( network_updates__episode_dl_msg != null )
        	{
        		menu_mgr.sb_large.append( network_updates__episode_dl_msg );
        	}
        	
			
        	applet.LoadSave_Write32( handle, menu_mgr.sb_large.length() );
        	
        	for( temp__=0; temp__<menu_mgr.sb_large.length(); temp__++ )
        	{
        	    char temp__2;
                
                if( menu_mgr.sb_large.length() > temp__ )
                {
                	temp__2 = menu_mgr.sb_large.charAt(temp__);
                }
                else
                {
                	temp__2 = 0;                  		
                }
        		
        		applet.LoadSave_Write16( handle, (short)temp__2 );
        	}
			
			
            // get more games data
            applet.LoadSave_Write16( handle, (short)get_more_games__last_version_seen );
            
            applet.LoadSave_Write16( handle, (short)get_more_games__cur_available_version );
            
            // This adjustment happens after the write. A 0 can therefore land in the file while
            // memory now holds 1.
            if( get_more_games__cur_available_version == 0 )
            {
            	get_more_games__cur_available_version = 1;
            }
            
            // save the string length
        	menu_mgr.sb_small.setLength(0);
        	if( get_more_games__url != null )
        	{
        		menu_mgr.sb_small.append( get_more_games__url );
        	}
        	
			
        	applet.LoadSave_Write32( handle, menu_mgr.sb_small.length() );

        	for( temp__=0; temp__<menu_mgr.sb_small.length(); temp__++ )
        	{
        	    char temp__2;
                
                if( menu_mgr.sb_small.length() > temp__ )
                {
                	temp__2 = menu_mgr.sb_small.charAt(temp__);
                }
                else
                {
                	temp__2 = 0;                  		
                }
        		
        		applet.LoadSave_Write16( handle, (short)temp__2 );
        	}
        	

            // saves the ebook story state
            proj_canvas_ebook.SaveStory(handle);
            
            // save the total number
            applet.LoadSave_Write32(handle, storylist_total_num );
            
            // As with episodes, all 100 story slots are written, including index 0, which the
            // default list never fills.
            for(i=0; i< 100; i++)
            {
            	// save the string length
            	menu_mgr.sb_small.setLength(0);
            	if( storylist_names[ i ] != null )
            	{
            		menu_mgr.sb_small.append( storylist_names[ i ] );
            	}
            	
            	applet.LoadSave_Write32( handle, menu_mgr.sb_small.length() );

            	for( temp__=0; temp__<menu_mgr.sb_small.length(); temp__++ )
            	{
                    char temp__2;
                    
                    if( menu_mgr.sb_small.length() > temp__ )
                    {
                    	temp__2 = menu_mgr.sb_small.charAt(temp__);
                    }
                    else
                    {
                    	temp__2 = 0;                  		
                    }
            		
            		applet.LoadSave_Write16( handle, (short)temp__2 );
            	}
            }
            
            // i runs 0 to 8, giving 9 volumes. Each volume writes its unlock flag first, then its
            // length-prefixed message.
            for( i=0; i<=8; i++ )
            {	
            	applet.LoadSave_WriteBool( handle, mask_volume_unlocked[i] );
                // save the string length
            	menu_mgr.sb_large.setLength(0);
            	if( upsell_volume_msg[i] != null )
            	{
            		menu_mgr.sb_large.append( upsell_volume_msg[i] );
            	}
            	
            	applet.LoadSave_Write32( handle, menu_mgr.sb_large.length() );
				
            	for( temp__=0; temp__<menu_mgr.sb_large.length(); temp__++ )
            	{
                    char temp__2;
                    
                    if( menu_mgr.sb_large.length() > temp__ )
                    {
                    	temp__2 = menu_mgr.sb_large.charAt(temp__);
                    }
                    else
                    {
                    	temp__2 = 0;                  		
                    }
            		
            		applet.LoadSave_Write16( handle, (short)temp__2 );
            	}
            }
            
            
			// Usage tracking data goes in the middle of the file, before the per-episode unlock
			// flags.
			UsageTracking_Save(handle);
            
            // save unlock flags for all possible episodes
            for( i=0; i < 100; i++ )
            {
                applet.LoadSave_WriteBool( handle, unlockedEpisodes[i] );    
            }

            // save the request for a rating
		    applet.LoadSave_WriteBool( handle, rating_dialog_shown );
            
            // save purchase flags for all possible episodes
            for( i=0; i < 100; i++ )
            {
                applet.LoadSave_WriteBool( handle, purchasedEpisodes[i] );
            }
            
            applet.LoadSave_WriteBool( handle, allEbooksPurchased );
            applet.LoadSave_WriteBool( handle, purchasedAllEpisodes );
             
            // save completion flags for all possible episodes
            for( i=0; i < 100; i++ )
            {
                applet.LoadSave_WriteBool( handle, completedEpisodes[i] );           
            }

            //save one day between string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_1_day_between_text != null);
			if (notification_1_day_between_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_1_day_between_text);
				for (temp__ = 0; temp__<menu_mgr.sb_large.length(); temp__++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save one day during class string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_1_day_during_text != null);
			if (notification_1_day_during_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_1_day_during_text);
				for (temp__ = 0; temp__<menu_mgr.sb_large.length(); temp__++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}


			//save 3 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_3_day_text != null);
			if (notification_3_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_3_day_text);
				for (temp__ = 0; temp__<menu_mgr.sb_large.length(); temp__++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save 7 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_7_day_text != null);
			if (notification_7_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_7_day_text);
				for (temp__ = 0; temp__<menu_mgr.sb_large.length(); temp__++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save 14 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_14_day_text != null);
			if (notification_14_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_14_day_text);
				for (temp__ = 0; temp__<menu_mgr.sb_large.length(); temp__++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}

			//save 30 day string
			// save bool depending on if text is null or not
			applet.LoadSave_WriteBool(handle,notification_30_day_text != null);
			if (notification_30_day_text != null)
			{
				menu_mgr.sb_large.setLength(0);
				menu_mgr.sb_large.append(notification_30_day_text);
				for (temp__ = 0; temp__<menu_mgr.sb_large.length(); temp__++)
				{
					applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				}
				//null string ender
				applet.LoadSave_Write16(handle,(short)0);
			}


			// ad type per episode
		    for (int index = 0; index < 100; index++)
		    {
			    //save booleans that tell us null or not
			    applet.LoadSave_WriteBool(handle, Ad_Type_Per_Episode_Array[index] != null);
			    if (Ad_Type_Per_Episode_Array[index] != null)
			    {

				    menu_mgr.sb_large.setLength(0);
				    menu_mgr.sb_large.append(Ad_Type_Per_Episode_Array[index]);
				    for (temp__ = 0; temp__ < menu_mgr.sb_large.length(); temp__++)
				    {
					    applet.LoadSave_Write16(handle, (short)menu_mgr.sb_large.charAt(temp__));
				    }
				    //null string ender
				    applet.LoadSave_Write16(handle, (short)0);
			    }
		    }
				
			applet.LoadSave_Write32(handle,menu_mgr.selected_episode);
			
			applet.LoadSave_WriteBool(handle,notificationsOff);

        } // top level try/catch block
        
        catch( Exception e )
        {
        } // top level catch block
        
        boolean save_fail = false;
        
		// Closing the buffered stream flushes any bytes still held in its buffer to the file.
		if( handle != null )
		{
        	try                                            	{	handle.close();                                     	}
        	catch( Exception f )                           	{                                                           }
		}
        
        if( save_fail )
        {
        	try {	GS60_Android_Main.gs60_android_main.deleteFile( "gs60sherlock.sav" );                      }
        	catch( Exception f )				   		{	                                       }
        }
        
        need_to_display_save_fail_dialog = save_fail;
        return !save_fail;
	}
	
	
	/**
	 * @param remove_which_content__enum defines which update file to remove (1, 2 or 3)
	 */
	public void FileDownload_DeleteUpdateFile( int remove_which_content__enum )
	{			
		// get rid of the old file if there is one
		
		if( remove_which_content__enum == 1 )
		{
			try
			{
				GS60_Android_Main.gs60_android_main.deleteFile("dl_episode.bin");
			}
			catch( Exception e ) {			}
		}
		else if( remove_which_content__enum == 2 )
		{
			try
			{
				GS60_Android_Main.gs60_android_main.deleteFile("dl_story.bin");
			}
			catch( Exception e ) {			}
		}
		else if( remove_which_content__enum == 3 )
		{
			try
			{
				GS60_Android_Main.gs60_android_main.deleteFile("dl_story.bin");
			}
			catch( Exception e ) {			}
		}
		
		// The asset cache is cleared on every call, so assets loaded from a removed file are not
		// reused.
		GS60_AssetMgr.Clear();
		
		// reset the positional data from this file
		if( applet != null )
		{
			// Positional data is reloaded because it may have come from the file just removed.
			applet.PositionalData_ReloadPossiblyNewFile__EngineUseOnly();
		}
				
	}
	
	/**
	 * This does the same as FileDownload_DeleteUpdateFile with the same value.
	 */
	public void FileDownload_RemoveUpdates( int remove_which_content__enum )
	{
		FileDownload_DeleteUpdateFile( remove_which_content__enum );
	}
	
	public void ReloadText_Global()
	{
		applet.external_text_mgr.LoadDecompressor( 0, "/huffman_data_" );
		applet.external_text_mgr.LoadFile( 0, 0, "/text_global_" );
	}
	
	public void Construct_Default_GMGMessage()
	{
		// The URL is only set when none exists yet, so a URL restored from a save is kept.
		if( get_more_games__url == null )
		{
			menu_mgr.sb_small.setLength(0);
			applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_small, 0, 128 );
			get_more_games__url = menu_mgr.sb_small.toString();
		}
	}
	
	public void Construct_Default_StoryList()
	{
		// Slots 1 to 12 get text entries 61 to 72, since slot i reads entry i - 1 + 61. Slot 0 is
		// left untouched.
		storylist_total_num = 12;
		// The first episode always counts as complete, even on a fresh list.
		mask_episode_complete[0] = true;
		
		for( int i = 1; i <= storylist_total_num; i++ )
		{
			menu_mgr.sb_small.setLength(0);
			applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_small, 0, i - 1 + 61 );
			storylist_names[i] = null;
			storylist_names[i] = menu_mgr.sb_small.toString();
		}
	}
	
	public void Construct_Default_EpisodeList()
	{
		// The old count decides which slots keep their stats. Slots already present before this
		// call are not reset.
		int old_epi_count = epilist_total_num;
		epilist_total_num = 13;
		
		// Slots 0 to 12 get text entries 73 to 85. The draw code below reads the same +73 offset
		// by selected_episode.
		for( int i = 0; i < epilist_total_num; i++ )
		{
			menu_mgr.sb_small.setLength(0);
			applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_small, 0, i + 73 );
			epilist_names[i] = null;
			epilist_names[i] = menu_mgr.sb_small.toString();
			
			// reset the stats of episodes that were not in the old list
			if( i >= old_epi_count )
			{
				episode__best_completion_time_min[i] = (byte)0;
				episode__total_time_min[i] = (byte)0;
				// The first episode gets 0 hints and every other new episode gets 4.
				episode__total_hints[i] = (byte)( i == 0 ? 0 : 4 );
				
				// The value was just set to 0, so this branch always runs. New episodes therefore
				// end with total and best times of 127.
				if( episode__total_time_min[i] == 0 )
				{
					episode__total_time_min[i] = 127;
					episode__best_completion_time_min[i] = 127;
				}
			}
		}
		
		// Text entries 106 and 90 hold the download messages. They replace any previous messages
		// every time this runs.
		menu_mgr.sb_large.setLength(0);
		applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_large, 0, 106 );
		network_updates__scene_dl_msg = menu_mgr.sb_large.toString();
		
		menu_mgr.sb_large.setLength(0);
		applet.external_text_mgr.AppendStringBuffer( menu_mgr.sb_large, 0, 90 );
		network_updates__episode_dl_msg = menu_mgr.sb_large.toString();
	}
	
	public void CountNumber_Builtin_Episodes()
	{
	}
	
    
    public int last_mt_status_query_time;
	
	public void InitMicrotransactionsStatusQuery()
	{
		int count;
		
		// query at most once every 30 minutes
		if( (int)SystemClock.uptimeMillis() - last_mt_status_query_time > 1000 * 60 * 30 )
		{
			boolean in_prog = false;
			
			if( in_prog == false )
			{				
				// The time is recorded before the loop, so the next query waits a full 30 minutes.
				last_mt_status_query_time = (int)SystemClock.uptimeMillis();
				String mtkey;
				
				// Episode numbers run from 1 to the applet's total. The key built here uses that
				// 1-based number.
				for( count = 1; count <= applet.epilist_total_num; count++ )
				{
					if( applet.epilist_names[count] != null )
					{
						mtkey = "com.pellerio.gameisafoot.episode" + count;
					}
				}
				
			}
		}
	}
	
	
    public void DrawCustomMenuBackground()
    {        
		// draws custom background image
    	SetColor( 0xD4CDB6 );
    	// The whole screen is filled first, so any area the image does not cover shows this color.
    	FillRect( 0, 0, dph_screen_w__use_macro_instead, dph_screen_h__use_macro_instead );
		

		// Loading is retried on every draw until the image reports it is loaded. The object is
		// created only once.
		if ( menu_bg == null || !menu_bg.isLoaded() )
		{
			if( menu_bg == null )
			{		
				menu_bg = new GS60_Android_Image();
			}
			menu_bg.LoadImage( "/menu_bg.png" );
			
		}
		
		if( menu_bg != null && menu_bg.isLoaded() )
		{
			// left half of the image at the left edge, right half at the right edge
			applet.gs60_renderer.DrawSubImage( menu_bg, 0, 0, menu_bg.getWidth() >> 1, menu_bg.getHeight(), 0, 0, 0x00FFFFFF, 0 );
			// Clipping is reset after each draw so the next draw is not limited by clipping from
			// the one before.
			applet.NoClip();
			applet.gs60_renderer.DrawSubImage( menu_bg, applet.dph_screen_w__use_macro_instead - ( menu_bg.getWidth() >> 1 ), 0, menu_bg.getWidth() >> 1, menu_bg.getHeight(), applet.dph_screen_w__use_macro_instead - menu_bg.getWidth() , 0, 0x00FFFFFF, 0 );
			applet.NoClip();

		}
        
	    if( menu_mgr.cur_menu_id == 109 )
	    {
	        // Menu 109 shows the selected episode's name. When positional data is absent, the x
	        // offset and y both fall back to 1.
	        DrawString( applet.external_text_mgr.GetString( 0, menu_mgr.selected_episode + 73 ), (applet.dph_screen_w__use_macro_instead/2)+(applet.positional_data != null?applet.positional_data[0][116]:1), (applet.positional_data != null?applet.positional_data[0][115]:1), 1 );
	    }
		
    }

}

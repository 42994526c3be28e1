/*
 * Shows a timed splash or menu screen built from one image or a custom splash, and moves to
 * another menu on a key press or when its display time runs out. showNotify loads the image and
 * hideNotify releases it. Each paint draws a frame, requests a background load by writing the
 * current menu id to the applet, and re-arms a one-shot timer so paint repeats. The screen
 * advances only once that id has been cleared back to zero. keyPressed and paint share start_time,
 * up_time and key_pressed to let a key cut the display time short.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

// Gosub60 Menu (GRAPHIC)
class GS60_MenuScreen_Graphic extends GS60_Canvas
{
	private GS60_Menu_Mgr menu_mgr;
	private GS60_Image_Big img_big = new GS60_Image_Big( );
	private GS60_Android_Image img_regular;
	private int bg_fill_color;
	private int width, height;
	/**
	 * Times are milliseconds measured from start_time; the three menu ids are targets passed to
	 * ActivateMenu.
	 */
	private int min_time, max_time, cancel_menu, select_menu, other_menu;
	private String j2me_image_fname;
	private boolean is_big_image;
	/**
	 * Bits read here: 0x10 scales the image to fill the screen, 0x100 top-aligns a tall image and
	 * picks load flag 1, 0x200 delays the load request until max_time, and 0x10000 draws a custom
	 * splash with no image.
	 */
	private int flags;
    private int start_time;
	private int up_time;
	private boolean key_pressed;
    private boolean drew_loading_indicator;
    /**
     * Post-incremented on each paint without flag 0x200, so the test sees 1 on the second paint
     * only.
     */
    private int frame_counter_for_triggering_background_load;
    private boolean background_load_initiated;
    

	@Override
    public int getCanvasType() { return 4; }

	@Override
    public void showNotify( int reason )
    {        
        // Only reason 1 loads anything; custom splash screens skip loading entirely.
        if ( reason == 1 && ( flags & 0x10000 ) == 0 )
        {
        	if ( j2me_image_fname.endsWith( ".png" ) == true )
        	{
    			if ( img_regular == null )
    				img_regular = new GS60_Android_Image( );
        		img_regular.LoadImage( j2me_image_fname );
                width	= img_regular.getWidth( );
                height	= img_regular.getHeight( );
    			is_big_image = false;
        	}
        	else
        	{
            	int img_flags;
            	if( ( flags & 0x100 ) != 0 )
            		img_flags = 1;
            	else
            		img_flags = 3;
                // The big image is loaded with half the screen width and height as its last two
                // arguments; is_big_image keeps the true set in the constructor.
                img_big.LoadImage( applet, j2me_image_fname, img_flags, applet.dph_screen_w__use_macro_instead >> 1, applet.dph_screen_h__use_macro_instead  >> 1 );
                width	= img_big.width;
                height	= img_big.height;        	
        	}
        }
    }
 
	@Override
	public void hideNotify( int reason )  
	{
    	if( reason == 0 );
    	else
    	{
			// Releases whichever image showNotify loaded, as chosen by is_big_image.
			if ( is_big_image == false )
			{
				if ( img_regular != null ) 
	                img_regular.ReleaseImage( );
			}
			else
				img_big.ReleaseImage( );
    	}
	}
 
 
	@Override
	public void keyPressed( int  keyCode )
	{			
		boolean advance = false;
		
		// Before the first paint start_time is 0, so this is true, but background_load_initiated
		// is still false and the next check clears it.
		if ( (int)SystemClock.uptimeMillis( ) - start_time > min_time )
			advance = true;		
		
		if ( !background_load_initiated || applet.background_thread__background_load__menu_id != 0 ) 
			advance = false; // hold until the background load has completed
				
		if ( keyCode == 2 )
		{
			key_pressed = true;
	        // A cancel_menu of -1 lets cancel work at once, without waiting for min_time or the
	        // load.
	        if ( advance || cancel_menu == -1 )
	        {
	        	menu_mgr.play_cancel_sound = true;
				menu_mgr.ActivateMenu( cancel_menu );
	            // Zeroing the targets makes later keys other than 1 and 2 do nothing.
	            select_menu = other_menu = cancel_menu = 0;	        	
	        }
		}
    
		else if( keyCode == 1 )
         {
			key_pressed = true;
			if ( advance )
			{
				if ( applet.m_GS60_SoundMgr.IsIdle( ) )     
				{			
	                applet.m_GS60_SoundMgr.Play( applet.sound_effect[ 4 ], 50, 0 );
				}	
				
				menu_mgr.ActivateMenu( select_menu );
	            select_menu = other_menu = cancel_menu = 0;
			}
         }
         
         else if ( other_menu != 0 )
         {
        	key_pressed = true;
			if ( advance )
			{
				if ( applet.m_GS60_SoundMgr.IsIdle( ) ) {
	                applet.m_GS60_SoundMgr.Play( applet.sound_effect[ 4 ], 50, 0 );
				}	
				menu_mgr.ActivateMenu( other_menu );
	            select_menu = other_menu = cancel_menu = 0;
			}
         }

	}
	
	 
	@Override
    public void paint( )
    {  	
		boolean try_background_load = false;
		
		applet.Touchscreen_HotspotRegistry_AddHotspot( 0, 0, 
				applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead, 
				1, 24);
		
		// Moving start_time back by max_time adds max_time to the next up_time; with min 500 and
		// max 3000, an up_time of 800 becomes about 3800, so the timeout check below passes once
		// the load is done.
		if ( key_pressed ) 
			if ( up_time >= min_time ) 
			{
				// a key push advanced the menu: roll back the start_time.
				
				start_time -= max_time;
				key_pressed = false; // something has happened, reset state.
			}
				
		if ( ( flags & 0x200 ) != 0 )
		{        	        	
			if ( up_time > max_time ) // wait until the display timeout has expired. 
				try_background_load = true;
			drew_loading_indicator = true;
        }
        else
        {
       		// Counter is 0 on the first paint, so the request is made on the second paint, after
       		// one frame has been shown.
       		if( frame_counter_for_triggering_background_load++ == 1 ) // wait at least one cycle to provide an immediate minimal feedback
       			try_background_load = true;
       		
       		drew_loading_indicator = true;
        }
	    	             
        if ( try_background_load == true && background_load_initiated == false && drew_loading_indicator == true )
        {
        	// A nonzero id here marks the load as pending; keyPressed and the timeout below wait
        	// until it reads 0 again.
        	applet.background_thread__background_load__menu_id = menu_mgr.cur_menu_id;
        	background_load_initiated = true;
        }

        if( ( flags & 0x10000 ) != 0 )
        	menu_mgr.PROJ_DrawCustomSplashScreen( menu_mgr.cur_menu_id );
        
        else if( ( flags & 0x10 ) != 0 )
        {
			int w = img_regular.getWidth( );
			int h = img_regular.getHeight( );
			int srcX1, srcY1, srcX2, srcY2;
			int dstX1, dstY1, dstX2, dstY2;

			// if the screen is the same or wider (proportionally) than the image...
			if ( (int)( ( (long)( w << 14 ) << 14 ) / ( applet.dph_screen_w__use_macro_instead << 14 ) )
					<= (int)( ( (long)( h << 14 ) << 14 ) / ( applet.dph_screen_h__use_macro_instead << 14 ) ) ) 
			{
				srcX1 = 0; srcY1 = 0;
				srcX2 = w << 14; srcY2 = h << 14;

				// Width fills the screen and the height overflows. With a 100x200 image on a
				// 200x200 screen, the scaled height is 400 and dstY1 is -100 in pixels, so the top
				// and bottom are cut off.
				dstX1 = 0; dstY1 = ( ( applet.dph_screen_h__use_macro_instead << 14 ) 
							 - ( applet.dph_screen_w__use_macro_instead * h / w << 14 ) ) / 2;
				dstX2 = applet.dph_screen_w__use_macro_instead << 14; dstY2 = ( ( applet.dph_screen_h__use_macro_instead << 14 ) 
							 + ( applet.dph_screen_w__use_macro_instead * h / w << 14 ) ) / 2;
			}
			else // otherwise the screen is narrower (proportionately) than the image
			{
				srcX1 = 0; srcY1 = 0;
				srcX2 = w << 14; srcY2 = h << 14;

				dstX1 = ( ( applet.dph_screen_w__use_macro_instead << 14 ) 
						- ( applet.dph_screen_h__use_macro_instead * w / h << 14 ) ) / 2; dstY1 = 0;
				dstX2 = ( ( applet.dph_screen_w__use_macro_instead << 14 ) 
						+ ( applet.dph_screen_h__use_macro_instead * w / h << 14 ) ) / 2; dstY2 = applet.dph_screen_h__use_macro_instead << 14;
			}

			// Destination corners go in the order top-left, top-right, bottom-left, bottom-right,
			// then the source rectangle, all in 14-bit fixed point.
			applet.gs60_renderer.DrawScaledSubImage( img_regular, dstX1, dstY1, dstX2, dstY1, dstX1, dstY2, dstX2, dstY2, srcX1, srcY1, srcX2, srcY2, 0x00FFFFFF, 0 );
        } 
        else
        {
			// Centres the image; a 400-pixel-tall image on a 320-pixel screen gets y = -40 unless
			// flag 0x100 pins it to the top.
			int x = ( applet.dph_screen_w__use_macro_instead - width ) >> 1;
			
			int y;
			
			if( ( flags & 0x100 ) != 0 && applet.dph_screen_h__use_macro_instead < height )
  				y = 0;
			else
				y = applet.dph_screen_h__use_macro_instead - height >> 1;

	    	 applet.SetColor( bg_fill_color );
	         applet.FillRect( 0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead );
	         
	        if ( is_big_image == false )
	        		applet.gs60_renderer.DrawImage( img_regular, x, y, 0x00FFFFFF, 0 );
	        else
	        	img_big.DrawImage( applet, x, y );
		    }
        
		applet.PageFlip( );

        // Starts the clock after the first frame is flipped, so display time counts from the first
        // visible frame.
        if ( start_time == 00 )
            start_time = (int)SystemClock.uptimeMillis( ); 
        
		up_time	= (int)SystemClock.uptimeMillis( ) - start_time; // updated after drawing so a key press that advanced the menu is seen on the next cycle
		
		if ( up_time > max_time && background_load_initiated == true && applet.background_thread__background_load__menu_id == 0 ) // display time expired and background load finished: advance to the next menu
        {
	       	menu_mgr.ActivateMenu( select_menu );
			// no timer set we are exiting ....
        }
        else
        {
           	int flush_interval;
           	
           	if ( ( flags & 0x10000 ) != 0 )
            	flush_interval = 16;
           	else
           		flush_interval = 33;
            
            // The timer re-triggers paint, at about 60 frames per second for custom splashes and
            // 30 otherwise.
            applet.ResetOneShotTimer( flush_interval, true );
        }
            
     }
   
      
      public GS60_MenuScreen_Graphic( GS60_Applet _applet, GS60_Menu_Mgr _menu_mgr, int _bg_fill_color,int _min_time, int _max_time, int _cancel_menu, int _select_menu, int _other_menu, String _j2me_image_fname, int _flags )
      {
    	  super( _applet );

    	  menu_mgr = _menu_mgr;      	  
          
          bg_fill_color		= _bg_fill_color;
          min_time 			= _min_time;
          max_time 			= _max_time;
          cancel_menu 		= _cancel_menu;
          select_menu		= _select_menu;
          other_menu		= _other_menu;
          j2me_image_fname	= _j2me_image_fname;
          // Stays true unless showNotify loads a .png file.
          is_big_image		= true;
          
          flags = _flags;
          
          start_time = up_time = 0;
          
          key_pressed = false;
          
          drew_loading_indicator = false;
          
          frame_counter_for_triggering_background_load = 0;
          
          background_load_initiated = false;
                                          
          is_menu = true;
      }
      
}

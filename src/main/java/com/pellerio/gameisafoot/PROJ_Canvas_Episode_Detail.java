package com.pellerio.gameisafoot;

class PROJ_Canvas_Episode_Detail extends GS60_Canvas
{
    // ---------------------------------------------------------------------------------------------------------
    // Class Data
    // ---------------------------------------------------------------------------------------------------------
  protected GS60_Applet applet;

	// ---------------------------------------------------------------------------------------------------------
	// Instance Data
	// ---------------------------------------------------------------------------------------------------------
  public GS60_Android_Image  play_button;
  public GS60_Android_Image  menu_buttonbox;
  public GS60_Android_Image  menu_buttonbox_pressed;
  public GS60_Android_Image  menu_buttonbox_banner_pressed;
  public GS60_Android_Image  menu_buttonbox_banner;
  public GS60_Android_Image  removeAdsText;
  public GS60_Android_Image  buyAllEbooksTextImage;
  public int               buttonIndex;
  
  public GS60_Android_Image  background_image;  
  public GS60_Android_Image  greyscale_image; 
  public String           detail_str;
  public String           title_str;
  public String           sub_title_str;
  
  public String           buy_one_str;
  public String           buy_all_str;
  public String           buy_one_str_price;
  public String           buy_all_str_price;
  

  public short[]            EpisodeDetailGreyscaleImageArray;
  public String[]           EpisodeNames;

  public boolean            isEpisode;    // bool to allow this same Canvas to handle either regular Episodes or eBooks with different graphics
  
  // ---------------------------------------------------------------------------------------------------------
  // Create func for this Canvas  
  // ---------------------------------------------------------------------------------------------------------
  public PROJ_Canvas_Episode_Detail( GS60_Applet _applet, boolean _isEpisode )
  {
    super( _applet );
    
    // init class state ---------------------------------------
    applet = _applet;
    isEpisode = _isEpisode;
  
    // init instance data ---------------------------------------
    EpisodeDetailGreyscaleImageArray = new short[100];
    EpisodeNames = new String[100]; 
    
    EpisodeDetailGreyscaleImageArray[0]   = 20;
    EpisodeDetailGreyscaleImageArray[1]   = 6;
    EpisodeDetailGreyscaleImageArray[2]   = 7;
    EpisodeDetailGreyscaleImageArray[3]   = 9;
    EpisodeDetailGreyscaleImageArray[4]   = 10;
    EpisodeDetailGreyscaleImageArray[5]   = 13;
    EpisodeDetailGreyscaleImageArray[6]   = 17;
    EpisodeDetailGreyscaleImageArray[7]   = 20;
    EpisodeDetailGreyscaleImageArray[8]   = 25;
    EpisodeDetailGreyscaleImageArray[9]   = 30;
    EpisodeDetailGreyscaleImageArray[10]  = 33;
    EpisodeDetailGreyscaleImageArray[11]  = 39;
    EpisodeDetailGreyscaleImageArray[12]  = 42;
  }

  // -------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
  // checks to see if an episode has been purchased (episode 0 always counts as purchased)
  // -------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public boolean episodePurchased (int episode)
  {
		return (applet.purchasedEpisodes[episode] || applet.purchasedAllEpisodes || (episode == 0));
	}
  
  // ---------------------------------------------------------------------------------------------------------
	// paint function
  // ---------------------------------------------------------------------------------------------------------
	public void paint()
	{
		applet.DrawExpandingBoxEx( background_image, 0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead, background_image.getWidth(), background_image.getHeight(), background_image.getWidth()/3, background_image.getHeight()/3, 1 );
    
		if (isEpisode)
    {
			if (!episodePurchased(applet.menu_mgr.selected_episode)) 
      {
        //draw episode buttons
				if(buttonIndex == 1)
        {
					applet.DrawExpandingBoxEx(menu_buttonbox_pressed, ((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_pressed.getWidth(), menu_buttonbox_pressed.getHeight(), menu_buttonbox_pressed.getWidth()/3, menu_buttonbox_pressed.getHeight()/3, 1 );
        } else
        {
					applet.DrawExpandingBoxEx(menu_buttonbox, ((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox.getWidth(), menu_buttonbox.getHeight(), menu_buttonbox.getWidth()/3, menu_buttonbox.getHeight()/3, 1 );
				}
        // buy one
					if (buttonIndex == 2) 
          {
						applet.DrawExpandingBoxEx(menu_buttonbox_banner_pressed, ((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner_pressed.getWidth(), menu_buttonbox_banner_pressed.getHeight(), menu_buttonbox_banner_pressed.getWidth()/3, menu_buttonbox_banner_pressed.getHeight()/3, 1 );
          } else 
          {
						applet.DrawExpandingBoxEx(menu_buttonbox_banner, ((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner.getWidth(), menu_buttonbox_banner.getHeight(), menu_buttonbox_banner.getWidth()/3, menu_buttonbox_banner.getHeight()/3, 1 );
          }

					applet.gs60_renderer.DrawSubImage(( removeAdsText ),((applet.positional_data!=null)?applet.positional_data[0][59]:1)+((applet.positional_data!=null)?applet.positional_data[0][63]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][64]:1),removeAdsText.getWidth(),removeAdsText.getHeight()/2,((applet.positional_data!=null)?applet.positional_data[0][59]:1)+((applet.positional_data!=null)?applet.positional_data[0][63]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][64]:1),  0x00ffffff, 0 );
					applet.NoClip();
					applet.graphical_font__menu.SetFontAndColor(0,11210254,0);
          applet.DrawString( buy_one_str_price, ((applet.positional_data!=null)?applet.positional_data[0][59]:1)+((applet.positional_data!=null)?applet.positional_data[0][67]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][68]:1), 1);

        // buy all
					if (buttonIndex == 3) 
          {
						applet.DrawExpandingBoxEx(menu_buttonbox_banner_pressed, ((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner_pressed.getWidth(), menu_buttonbox_banner_pressed.getHeight(), menu_buttonbox_banner_pressed.getWidth()/3, menu_buttonbox_banner_pressed.getHeight()/3, 1 );
          } else 
          {	
						applet.DrawExpandingBoxEx(menu_buttonbox_banner, ((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner.getWidth(), menu_buttonbox_banner.getHeight(), menu_buttonbox_banner.getWidth()/3, menu_buttonbox_banner.getHeight()/3, 1 );
						}
					applet.gs60_renderer.DrawSubImage(( removeAdsText ),((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][71]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][72]:1),removeAdsText.getWidth(),removeAdsText.getHeight()/2,((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][71]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][72]:1) - removeAdsText.getHeight()/2,  0x00ffffff, 0 );
				applet.NoClip();
					applet.graphical_font__menu.SetFontAndColor(0,11210254,0);
					if (applet.m_GS60_MicrotransactionMgr.statusQueryResult_Complete() == true) applet.DrawString(applet.m_GS60_MicrotransactionMgr.statusQueryResult_GetItemPrice("com.pellerio.gameisafoot.episodes"), ((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][75]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][76]:1), 1);
					else applet.DrawString(buy_all_str_price, ((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][75]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][76]:1), 1);

					if(applet.unlockedEpisodes[applet.menu_mgr.selected_episode])
          {
						applet.gs60_renderer.DrawSubImage( play_button, ((applet.positional_data!=null)?applet.positional_data[0][79]:1), ((applet.positional_data!=null)?applet.positional_data[0][80]:1), play_button.getWidth(),play_button.getHeight()/3,((applet.positional_data!=null)?applet.positional_data[0][79]:1),((applet.positional_data!=null)?applet.positional_data[0][80]:1), 0x00ffffff, 0 ); 
            applet.NoClip();
          } 
          else		
          {
						applet.gs60_renderer.DrawSubImage( play_button, ((applet.positional_data!=null)?applet.positional_data[0][79]:1), ((applet.positional_data!=null)?applet.positional_data[0][80]:1), play_button.getWidth(),play_button.getHeight()/3,((applet.positional_data!=null)?applet.positional_data[0][79]:1),(((applet.positional_data!=null)?applet.positional_data[0][80]:1 )-((play_button.getHeight()*2)/3)), 0x00ffffff, 0 );
            applet.NoClip();
            }
			} else 
      {
        //-------------centering button
      
        if(buttonIndex == 1)
        {
					applet.DrawExpandingBoxEx(menu_buttonbox_pressed, ((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_pressed.getWidth(), menu_buttonbox_pressed.getHeight(), menu_buttonbox_pressed.getWidth()/3, menu_buttonbox_pressed.getHeight()/3, 1 );
        } else 
        {
					applet.DrawExpandingBoxEx(menu_buttonbox, ((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox.getWidth(), menu_buttonbox.getHeight(), menu_buttonbox.getWidth()/3, menu_buttonbox.getHeight()/3, 1 );
        }

				applet.gs60_renderer.DrawSubImage( play_button, ((applet.positional_data!=null)?applet.positional_data[0][83]:1), ((applet.positional_data!=null)?applet.positional_data[0][80]:1), play_button.getWidth(),play_button.getHeight()/3,((applet.positional_data!=null)?applet.positional_data[0][83]:1),((((applet.positional_data!=null)?applet.positional_data[0][80]:1))-(play_button.getHeight()/3)), 0x00ffffff, 0 );
        applet.NoClip();
        }
		} else
    {
      if ((episodePurchased(applet.menu_mgr.selected_episode)) || applet.allEbooksPurchased || applet.unlockedEpisodes[applet.menu_mgr.selected_episode]) 
      {
        //draw episode buttons
        if(buttonIndex == 1)
        {
          applet.DrawExpandingBoxEx(menu_buttonbox_pressed, ((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_pressed.getWidth(), menu_buttonbox_pressed.getHeight(), menu_buttonbox_pressed.getWidth()/3, menu_buttonbox_pressed.getHeight()/3, 1 );

        } else 
        {
          applet.DrawExpandingBoxEx(menu_buttonbox, ((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox.getWidth(), menu_buttonbox.getHeight(), menu_buttonbox.getWidth()/3, menu_buttonbox.getHeight()/3, 1 );
        }
        applet.gs60_renderer.DrawSubImage( play_button, ((applet.positional_data!=null)?applet.positional_data[0][83]:1), ((applet.positional_data!=null)?applet.positional_data[0][80]:1), play_button.getWidth(),play_button.getHeight()/2,((applet.positional_data!=null)?applet.positional_data[0][83]:1),((((applet.positional_data!=null)?applet.positional_data[0][80]:1))-(play_button.getHeight()/2)), 0x00ffffff, 0 );
        applet.NoClip();
      } else 
      {
        
			//draw episode buttons
        if(buttonIndex == 1)
        {
          applet.DrawExpandingBoxEx(menu_buttonbox_pressed, ((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_pressed.getWidth(), menu_buttonbox_pressed.getHeight(), menu_buttonbox_pressed.getWidth()/3, menu_buttonbox_pressed.getHeight()/3, 1 );
        } else 
        {
          applet.DrawExpandingBoxEx(menu_buttonbox, ((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox.getWidth(), menu_buttonbox.getHeight(), menu_buttonbox.getWidth()/3, menu_buttonbox.getHeight()/3, 1 );
        }

        // buy one
        if (buttonIndex == 2)
        {
          applet.DrawExpandingBoxEx(menu_buttonbox_banner_pressed, ((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner_pressed.getWidth(), menu_buttonbox_banner_pressed.getHeight(), menu_buttonbox_banner_pressed.getWidth()/3, menu_buttonbox_banner_pressed.getHeight()/3, 1 );
        } else
        {
          applet.DrawExpandingBoxEx(menu_buttonbox_banner, ((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner.getWidth(), menu_buttonbox_banner.getHeight(), menu_buttonbox_banner.getWidth()/3, menu_buttonbox_banner.getHeight()/3, 1 );
        }

        applet.gs60_renderer.DrawImage( buyAllEbooksTextImage,((applet.positional_data!=null)?applet.positional_data[0][59]:1)+((applet.positional_data!=null)?applet.positional_data[0][63]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][64]:1), 0x00ffffff, 0 );
        applet.graphical_font__menu.SetFontAndColor(0,1050270,0);
        applet.DrawString( buy_one_str_price, ((applet.positional_data!=null)?applet.positional_data[0][59]:1)+((applet.positional_data!=null)?applet.positional_data[0][67]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][68]:1), 1);

        // buy all
        if (buttonIndex == 3)
        {
          applet.DrawExpandingBoxEx(menu_buttonbox_banner_pressed, ((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner_pressed.getWidth(), menu_buttonbox_banner_pressed.getHeight(), menu_buttonbox_banner_pressed.getWidth()/3, menu_buttonbox_banner_pressed.getHeight()/3, 1 );
        } else
        {
          applet.DrawExpandingBoxEx(menu_buttonbox_banner, ((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1), menu_buttonbox_banner.getWidth(), menu_buttonbox_banner.getHeight(), menu_buttonbox_banner.getWidth()/3, menu_buttonbox_banner.getHeight()/3, 1 );
        }
        applet.gs60_renderer.DrawSubImage(( removeAdsText ),((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][71]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][72]:1),removeAdsText.getWidth(),removeAdsText.getHeight()/2,((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][71]:1),((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][72]:1) - removeAdsText.getHeight()/2,  0x00ffffff, 0 );
        applet.NoClip();
        applet.graphical_font__menu.SetFontAndColor(0,1050270,0);
        if (applet.m_GS60_MicrotransactionMgr.statusQueryResult_Complete() == true) applet.DrawString(applet.m_GS60_MicrotransactionMgr.statusQueryResult_GetItemPrice("com.pellerio.gameisafoot.episodes"), ((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][75]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][76]:1), 1);
        else applet.DrawString(buy_all_str_price, ((applet.positional_data!=null)?applet.positional_data[0][60]:1)+((applet.positional_data!=null)?applet.positional_data[0][75]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1)+((applet.positional_data!=null)?applet.positional_data[0][76]:1), 1);

        if(!isEpisode && applet.unlockedEpisodes[applet.menu_mgr.selected_episode])
        {
          applet.gs60_renderer.DrawSubImage( play_button, ((applet.positional_data!=null)?applet.positional_data[0][83]:1), ((applet.positional_data!=null)?applet.positional_data[0][80]:1), play_button.getWidth(),play_button.getHeight()/2,((applet.positional_data!=null)?applet.positional_data[0][83]:1),((((applet.positional_data!=null)?applet.positional_data[0][80]:1))-(play_button.getHeight()/2)), 0x00ffffff, 0 );
          applet.NoClip();
        } else
        {
          applet.gs60_renderer.DrawSubImage( play_button, ((applet.positional_data!=null)?applet.positional_data[0][79]:1), ((applet.positional_data!=null)?applet.positional_data[0][80]:1), play_button.getWidth(),play_button.getHeight()/2,((applet.positional_data!=null)?applet.positional_data[0][79]:1),((applet.positional_data!=null)?applet.positional_data[0][80]:1), 0x00ffffff, 0 );
          applet.NoClip();
          }
      }
		}

		int DRAW_IMAGE_WIDTH = ((applet.positional_data!=null)?applet.positional_data[0][94]:1)<<14;
    int DRAW_IMAGE_HEIGHT = ((applet.positional_data!=null)?applet.positional_data[0][93]:1)<<14;

		if(greyscale_image.getWidth()!=0)
    {
			int scale_width = (((applet.positional_data!=null)?applet.positional_data[0][94]:1)<<14)/greyscale_image.getWidth();
			int scale_height = (((applet.positional_data!=null)?applet.positional_data[0][93]:1)<<14)/greyscale_image.getHeight();

			// fit the cover art into the box while keeping its aspect ratio (fixed point with 14 fractional bits)
			if (scale_height < scale_width)
      {
        
				applet.gs60_renderer.DrawScaledSubImage( greyscale_image,
																												 ((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14,	
																												 ((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14,	
																												 (((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14)+(int)( ((long)DRAW_IMAGE_HEIGHT * (((greyscale_image.getWidth()<<14) / (greyscale_image.getHeight()) ))) >>14),
																												 ((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14,	
																												 ((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14,	
																												 (((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14)+DRAW_IMAGE_HEIGHT,	
																												 (((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14)+(int)( ((long)DRAW_IMAGE_HEIGHT * (((greyscale_image.getWidth()<<14) / (greyscale_image.getHeight()) ))) >>14),
																												 (((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14)+DRAW_IMAGE_HEIGHT, 
																												 0,
																												 0,
																												 greyscale_image.getWidth()<<14,
																												 greyscale_image.getHeight()<<14,
																												 
																												 0x00ffffff,
																												 0 );
			} else
      {
        
				applet.gs60_renderer.DrawScaledSubImage( greyscale_image,
																												 ((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14,
																												 ((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14,	
																												 (((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14)+DRAW_IMAGE_WIDTH, 
																												 ((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14,	
																												 ((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14,	
																												 (((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14)+(int)(((long)(DRAW_IMAGE_WIDTH ) * (((greyscale_image.getHeight()<<14) / (greyscale_image.getWidth()) )))>>14),	
																												 (((applet.positional_data!=null)?applet.positional_data[0][84]:1)<<14)+DRAW_IMAGE_WIDTH, 
																												 (((applet.positional_data!=null)?applet.positional_data[0][85]:1)<<14)+(int)(((long)(DRAW_IMAGE_WIDTH ) * (((greyscale_image.getHeight()<<14) / (greyscale_image.getWidth()) )))>>14),	
																												 0,
																												 0,
																												 greyscale_image.getWidth()<<14,
																												 greyscale_image.getHeight()<<14,
																												 
																												 0x00ffffff,
																												 0 );
			}
		}

    
    if (isEpisode)
      applet.graphical_font__story[0].SetFontAndColor(0,11210254,0);
    else
      applet.graphical_font__story[0].SetFontAndColor(0,1050270,0);
		applet.DrawWrappedText_SetAvoidanceBox(((applet.positional_data!=null)?applet.positional_data[0][84]:1), ((applet.positional_data!=null)?applet.positional_data[0][85]:1), ((applet.positional_data!=null)?applet.positional_data[0][94]:1)+15, ((applet.positional_data!=null)?applet.positional_data[0][93]:1)+15);
		applet.DrawWrappedText( true, detail_str,((applet.positional_data!=null)?applet.positional_data[0][86]:1),((applet.positional_data!=null)?applet.positional_data[0][87]:1),((applet.positional_data!=null)?applet.positional_data[0][88]:1),1000, 0, 0, (applet.GetFontHeight() / 2 ), 0, 0, -1 );  

      
    if (isEpisode)
      applet.graphical_font__menu.SetFontAndColor(0,11210254,0);
    else
      applet.graphical_font__menu.SetFontAndColor(0,1050270,0);
    applet.DrawString( title_str, ((applet.positional_data!=null)?applet.positional_data[0][91]:1), ((applet.positional_data!=null)?applet.positional_data[0][92]:1), 1);


    if (isEpisode)
      applet.graphical_font__story[1].SetFontAndColor(0,11210254,0);
    else
      applet.graphical_font__story[1].SetFontAndColor(0,1050270,0);
		applet.DrawString( sub_title_str, ((applet.positional_data!=null)?applet.positional_data[0][89]:1), ((applet.positional_data!=null)?applet.positional_data[0][90]:1), 1);

  
    applet.DrawSoftbuttons( 7823134, 0, 0, -1, 0);
		applet.PageFlip(); 
    applet.ResetOneShotTimer(50, false);
  }

  // ---------------------------------------------------------------------------------------------------------
	// show notify function for case menus, sets up display with new case data
  // ---------------------------------------------------------------------------------------------------------
	public void showNotify(int show_mode)
	{

		applet.gs60_activity_indicator__like_iphones__enable = false;
		if (show_mode == 1) 
    {
      //init vars
      if (applet.episode_button_1 != null)
        applet.episode_button_1.ReleaseImage();
      if (applet.episode_button_2 != null)
        applet.episode_button_2.ReleaseImage();
      if (applet.episode_button_3 != null)
        applet.episode_button_3.ReleaseImage();
      if (applet.episode_button_4 != null)
        applet.episode_button_4.ReleaseImage();
      if (applet.menu_spinebtn_pressed != null)
        applet.menu_spinebtn_pressed.ReleaseImage();
      if (applet.menu_splash != null)
        applet.menu_splash.ReleaseImage();
      
  
			buttonIndex = 0;
      
      if(isEpisode)
      {
        if (applet.shouldShowAdInGame(1)) applet.ad_mgr.Interstitial_Preload();

        buy_one_str = applet.external_text_mgr.GetString(0,169);
        buy_all_str = applet.external_text_mgr.GetString(0,171);
        buy_one_str_price = applet.external_text_mgr.GetString(0,175);
        buy_all_str_price = applet.external_text_mgr.GetString(0,174);
        detail_str = applet.external_text_mgr.GetString(0, applet.menu_mgr.selected_episode+184);
        
        applet.menu_mgr.sb_small.setLength(0);
        applet.menu_mgr.sb_small.append('\u0002');
        applet.external_text_mgr.AppendStringBuffer(applet.menu_mgr.sb_small, 0, applet.menu_mgr.selected_episode+73);
        applet.menu_mgr.sb_small.append('\u0003');
  			title_str = applet.menu_mgr.sb_small.toString();
        
        // sub title
        applet.menu_mgr.sb_small.setLength(0);
        applet.external_text_mgr.AppendStringBuffer(applet.menu_mgr.sb_small, 0, 25);
        if ((applet.mask_episode_complete[applet.menu_mgr.selected_episode]) && (applet.episode__best_completion_time_min[applet.menu_mgr.selected_episode] != 127)) 
        {
          applet.menu_mgr.sb_small.append(applet.episode__best_completion_time_min[applet.menu_mgr.selected_episode]);
          applet.menu_mgr.sb_small.append(":");
          if (applet.episode__best_completion_time_sec[applet.menu_mgr.selected_episode] < 10) applet.menu_mgr.sb_small.append(0);
          applet.menu_mgr.sb_small.append(applet.episode__best_completion_time_sec[applet.menu_mgr.selected_episode]);
        } else 
        {
          applet.external_text_mgr.AppendStringBuffer(applet.menu_mgr.sb_small, 0, 26);
        }
  			
        sub_title_str = applet.menu_mgr.sb_small.toString();
        
        // cover art
        if (greyscale_image == null)
          greyscale_image = new GS60_Android_Image();
        greyscale_image.LoadImage("a_"+EpisodeDetailGreyscaleImageArray[applet.menu_mgr.selected_episode]+".png");
        
        
        // small button for middle episode
        if (menu_buttonbox == null)
          menu_buttonbox = new GS60_Android_Image();
        menu_buttonbox.LoadImage("menu_buttonbox_1.png");
        
        // pressed version of small menu button
        if (menu_buttonbox_pressed == null)
          menu_buttonbox_pressed = new GS60_Android_Image();
        menu_buttonbox_pressed.LoadImage("menu_buttonbox_2.png");
          
        // play button
        if (play_button == null)
          play_button = new GS60_Android_Image();
        play_button.LoadImage("menu_play1.png");
        
       
        
        if ( background_image == null )
          background_image = new GS60_Android_Image();
        background_image.LoadImage("story_bg1.jpg");
        
        // play button
        if (play_button == null)
          play_button = new GS60_Android_Image();
        play_button.LoadImage("menu_play1.png");
        
        if (menu_buttonbox_banner_pressed == null)
          menu_buttonbox_banner_pressed = new GS60_Android_Image();
        menu_buttonbox_banner_pressed.LoadImage("menu_buttonbox_5.jpg");
        
        if (menu_buttonbox_banner == null)
          menu_buttonbox_banner = new GS60_Android_Image();
        menu_buttonbox_banner.LoadImage("menu_buttonbox_4.jpg");
        
        if (removeAdsText == null)
          removeAdsText = new GS60_Android_Image();
        removeAdsText.LoadImage("menu_remove_ads.jpg");
        
      } else 
      {
        if (applet.shouldShowAdInGame(0)) applet.ad_mgr.Interstitial_Preload();
        buy_one_str = applet.external_text_mgr.GetString(0,170);
        buy_all_str = applet.external_text_mgr.GetString(0,172);
        buy_one_str_price = applet.external_text_mgr.GetString(0,173);
        buy_all_str_price = applet.external_text_mgr.GetString(0,174);
      
  			detail_str = applet.external_text_mgr.GetString(0, applet.menu_mgr.selected_episode+184);
        
        applet.menu_mgr.sb_small.setLength(0);
        applet.menu_mgr.sb_small.append('\u0002');
        applet.external_text_mgr.AppendStringBuffer(applet.menu_mgr.sb_small, 0, applet.menu_mgr.selected_episode-1+61);
        applet.menu_mgr.sb_small.append('\u0003');
  			title_str = applet.menu_mgr.sb_small.toString();
        
        sub_title_str = "by Sir Arthur Conan Doyle";
        
        // cover art
        if (greyscale_image == null)
          greyscale_image = new GS60_Android_Image();
        greyscale_image.LoadImage("a_"+EpisodeDetailGreyscaleImageArray[applet.menu_mgr.selected_episode]+".png");
        
        
        // small button for middle episode
        if (menu_buttonbox == null)
          menu_buttonbox = new GS60_Android_Image();
        menu_buttonbox.LoadImage("menu_buttonbox_3.png");
        
        // pressed version of small menu button
        if (menu_buttonbox_pressed == null)
          menu_buttonbox_pressed = new GS60_Android_Image();
        menu_buttonbox_pressed.LoadImage("menu_buttonbox_2.png");
        
          
        // play button
        if (play_button == null)
          play_button = new GS60_Android_Image();
        play_button.LoadImage("menu_play2.png");
        
       
        // background piece
        if ( background_image == null )
          background_image = new GS60_Android_Image();
        background_image.LoadImage("story_bg3.jpg");
        
        
        if (menu_buttonbox_banner_pressed == null)
          menu_buttonbox_banner_pressed = new GS60_Android_Image();
        menu_buttonbox_banner_pressed.LoadImage("menu_buttonbox_5.jpg");
        
        if (menu_buttonbox_banner == null)
          menu_buttonbox_banner = new GS60_Android_Image();
        menu_buttonbox_banner.LoadImage("menu_buttonbox_6.jpg");
        
        if (removeAdsText == null)
          removeAdsText = new GS60_Android_Image();
        removeAdsText.LoadImage("menu_remove_ads.jpg");
        
          
        if (buyAllEbooksTextImage == null)
          buyAllEbooksTextImage = new GS60_Android_Image();
        buyAllEbooksTextImage.LoadImage("menu_remove_ads2.png");
      }      
		}
	}

  // ---------------------------------------------------------------------------------------------------------
	// hide notify function for memory cleanup
  // ---------------------------------------------------------------------------------------------------------
	public void hideNotify(int hide_mode) 
  {
		if(hide_mode == 1 || hide_mode == 2) 
    {
			buttonIndex = 0;
			if(isEpisode)
      {
        if (greyscale_image != null)
          greyscale_image.ReleaseImage();
        if (menu_buttonbox != null)
          menu_buttonbox.ReleaseImage();
        if( menu_buttonbox_pressed != null) 
          menu_buttonbox_pressed.ReleaseImage();
        if (play_button != null)
          play_button.ReleaseImage();
        if(background_image != null)
          background_image.ReleaseImage();
        
        if (menu_buttonbox_banner_pressed != null)
          menu_buttonbox_banner_pressed.ReleaseImage();
        if (menu_buttonbox_banner != null)
          menu_buttonbox_banner.ReleaseImage();
        
        if (removeAdsText != null)
          removeAdsText.ReleaseImage();
      } 
      else 
      {
        if (greyscale_image != null)
          greyscale_image.ReleaseImage();
        if (menu_buttonbox != null)
          menu_buttonbox.ReleaseImage();
        if (menu_buttonbox_pressed != null)
          menu_buttonbox_pressed.ReleaseImage();
        if (play_button != null)          
          play_button.ReleaseImage();
        if(background_image != null)
          background_image.ReleaseImage();
        
        if (menu_buttonbox_banner_pressed != null)
          menu_buttonbox_banner_pressed.ReleaseImage();
        if (menu_buttonbox_banner != null)
          menu_buttonbox_banner.ReleaseImage();
        
        if (removeAdsText != null)
          removeAdsText.ReleaseImage();
        if (buyAllEbooksTextImage != null)
          buyAllEbooksTextImage.ReleaseImage();
      }
      detail_str = null;
      title_str = null;
      
      buy_one_str = null;
      buy_all_str = null;
      buy_one_str_price = null;
      buy_all_str_price = null;
      detail_str = null;
		}
	}

  // ---------------------------------------------------------------------------------------------------------
	// touch event handling
  // ---------------------------------------------------------------------------------------------------------
  public void touchEvent_MultiTouch (int event_type, int finger_index)
  {
		if (finger_index == 0) 
    {
			if(event_type == 0)
      {
        if(isEpisode)
        {
          if (!episodePurchased(applet.menu_mgr.selected_episode)) 
          {
            if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)))
            {
              buttonIndex = 1;
            } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
            {
              buttonIndex =2;
            } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
            {
              buttonIndex =3;
            } else
            {
              buttonIndex = 0;
            }
          } else
          {
            if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)))
            {
              buttonIndex = 1;
            }
          }
        } else
        {
          if ((episodePurchased(applet.menu_mgr.selected_episode)) || applet.allEbooksPurchased || applet.unlockedEpisodes[applet.menu_mgr.selected_episode]) 
          {
            if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)))
            {
              buttonIndex = 1;
            }
          } else
          {
            if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
            {
              buttonIndex = 1;
            } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
            {
              buttonIndex =2;
            } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
            {
              buttonIndex =3;
            } else
            {
              buttonIndex = 0;
            }
          }
        }

      } else if (1 == event_type)
      {
          if(isEpisode)
          {
            if (!episodePurchased(applet.menu_mgr.selected_episode)) 
            {
              if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)) && (buttonIndex == 1))
              {
                buttonIndex = 1;
              } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)) && (buttonIndex == 2)) 
              {
                buttonIndex =2;
              } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)) && (buttonIndex == 3)) 
              {
                buttonIndex =3;
              } else
              {
                buttonIndex = 0;
              }
            } else
            {
              if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)) && (buttonIndex == 1))
              {
                buttonIndex = 1;
              } else
              {
                buttonIndex = 0;
              }
            }
          } else
          {
            if ((episodePurchased(applet.menu_mgr.selected_episode)) || applet.allEbooksPurchased || applet.unlockedEpisodes[applet.menu_mgr.selected_episode]) 
            {
              if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][81]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][82]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1)))
              {
                buttonIndex = 1;
              } else
              {
                buttonIndex = 0;
              }
            } else
            {
              if (touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][57]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][55]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
              {
                buttonIndex = 1;
              } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][59]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][61]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
              {
                buttonIndex =2;
              } else if(touchIsInsideButton (applet.multi_touch__cur_x[0], applet.multi_touch__cur_y[0],((applet.positional_data!=null)?applet.positional_data[0][60]:1), ((applet.positional_data!=null)?applet.positional_data[0][58]:1), ((applet.positional_data!=null)?applet.positional_data[0][62]:1), ((applet.positional_data!=null)?applet.positional_data[0][56]:1))) 
              {
                buttonIndex =3;
              } else
              {
                buttonIndex = 0;
              }
            }
          }

      } else if (event_type == 2)
      {
          if(isEpisode)
          {
            if (!episodePurchased(applet.menu_mgr.selected_episode)) 
            {
              if (buttonIndex == 1 && (applet.unlockedEpisodes[applet.menu_mgr.selected_episode]||applet.purchasedAllEpisodes||applet.purchasedEpisodes[applet.menu_mgr.selected_episode])) 
              {
                if (applet.shouldShowAdInGame(1) && (int)(System.currentTimeMillis() / 1000 ) - applet.lastOverallAdTime  > 45 /*s*/) 
                {
                  applet.lastOverallAdTime = (int)(System.currentTimeMillis() / 1000 );
                  applet.ad_mgr.Interstitial_Show(0,0);
                  applet.UsageTracking_Increment(0,5000+applet.menu_mgr.selected_episode,1);
                }

                // episode data not present yet, go to the download screen
                if (!GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/epi_huf_"+applet.menu_mgr.selected_episode+"_"+applet.external_text_mgr.loaded_language+".dat"))
                {
                  applet.menu_mgr.ActivateMenu(211);
                  return;
                }
              
                applet.menu_mgr.ActivateMenu(104);
              } else if( buttonIndex == 2)
              {
                applet.UsageTracking_Increment(0,5100+applet.menu_mgr.selected_episode,1);
                applet.menu_mgr.ActivateMenu(120);
                String  item_id;
                item_id = "com.pellerio.gameisafoot.episode"+applet.menu_mgr.selected_episode;
                applet.m_GS60_MicrotransactionMgr.purchase(item_id,0);
              } else if (buttonIndex == 3) 
              {
                applet.UsageTracking_Increment(0,5500,1);
                applet.menu_mgr.ActivateMenu(120);
                applet.next_menu_after_microtransaction_fail = 23;
                applet.next_menu_after_microtransaction_success = 104;
                applet.m_GS60_MicrotransactionMgr.purchase("com.pellerio.gameisafoot.episodes",0);
              }
              buttonIndex = 0;
            } else 
            {
              if (buttonIndex == 1 && (applet.unlockedEpisodes[applet.menu_mgr.selected_episode]||applet.purchasedAllEpisodes||applet.purchasedEpisodes[applet.menu_mgr.selected_episode])) 
              {
                if (!GS60_AssetMgr.BinaryDataExists_DontCallMe_UseMacroInstead("/epi_huf_"+applet.menu_mgr.selected_episode+"_"+applet.external_text_mgr.loaded_language+".dat"))
                {
                  applet.menu_mgr.ActivateMenu(211);
                  return;
                }
            
                applet.menu_mgr.ActivateMenu(104);
              }
            }
          } else
          {
            if ((episodePurchased(applet.menu_mgr.selected_episode)) || applet.allEbooksPurchased || applet.unlockedEpisodes[applet.menu_mgr.selected_episode]) 
            {
              if (buttonIndex == 1 && (applet.unlockedEpisodes[applet.menu_mgr.selected_episode]||applet.purchasedAllEpisodes||applet.purchasedEpisodes[applet.menu_mgr.selected_episode] || applet.allEbooksPurchased)) 
              {
                if ((!applet.allEbooksPurchased || !applet.purchasedAllEpisodes || !applet.purchasedEpisodes[applet.menu_mgr.selected_episode]) && applet.shouldShowAdInGame(0) && (int)(System.currentTimeMillis() / 1000 ) - applet.lastOverallAdTime  > 45 /*s*/) 
                {
                  applet.lastOverallAdTime = (int)(System.currentTimeMillis() / 1000 );
                  applet.ad_mgr.Interstitial_Show(0,0);
                }
                applet.menu_mgr.ActivateMenu(307);
              }
              buttonIndex = 0;
            } else
            {
              if (buttonIndex == 1 && (applet.unlockedEpisodes[applet.menu_mgr.selected_episode]||applet.purchasedAllEpisodes||applet.purchasedEpisodes[applet.menu_mgr.selected_episode] || applet.allEbooksPurchased)) 
              {
                applet.menu_mgr.ActivateMenu(307);

              } else if(buttonIndex == 2)
              {
                applet.UsageTracking_Increment(0,5600,1);
                applet.menu_mgr.ActivateMenu(120);
                String  item_id;
                item_id = "com.pellerio.gameisafoot.ebooks";
                applet.m_GS60_MicrotransactionMgr.purchase(item_id,0);
              } else if (buttonIndex == 3)
              {
                applet.UsageTracking_Increment(0,5500,1);
                applet.menu_mgr.ActivateMenu(120);
                applet.next_menu_after_microtransaction_fail = 25;
                applet.next_menu_after_microtransaction_success = 307;

                applet.m_GS60_MicrotransactionMgr.purchase("com.pellerio.gameisafoot.episodes",0);
              }
              buttonIndex = 0;

            }
          }
      } else
      {
        buttonIndex = 0; 

      }
    }
  }
  
  // ---------------------------------------------------------------------------------------------------------
	// key handler function for back button
  // ---------------------------------------------------------------------------------------------------------
	public void keyReleased(int keyCode)
  {
		 switch (keyCode)
		 {
      case 2:
			case 3:
         if (isEpisode) applet.menu_mgr.ActivateMenu(101);
         else applet.menu_mgr.ActivateMenu(300);
         break;
         
      default:
         break;
		 }

	}
  
  public boolean touchIsInsideButton( int touch_x,int touch_y, int button_x,  int button_y,  int button_w,  int button_h) 
  {
	   return (touch_x >= button_x && touch_x <= button_x + button_w) && 
						(touch_y >= button_y && touch_y <= button_y + button_h);
	}
}

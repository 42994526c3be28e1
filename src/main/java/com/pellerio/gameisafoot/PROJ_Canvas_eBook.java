package com.pellerio.gameisafoot;

import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;

//--------------------------------------------------------------------
class PROJ_Canvas_eBook  extends GS60_Canvas
{
  private int          num__last_story;
  private int          num__curr_story;
  private int          page_info__cur_row_num;   //..this stays in-synch with the parser row in the file, so it can restore-state on return from pause
  private int          page_info__cur_char_offset;
  private int          page_info__next_row_num;
  private int          page_info__next_char_offset;
  public  int          time_offset;
  public  int          now;
  public  int          old_time;
  public  int          delta_time;
  private int          story_font__size;
  private int          story_line__num_paragraphs;
  private boolean      turn_page_done;
  public  GS60_Android_Image   story_bg;
  public  GS60_Android_Image   story_bg_line;
  private StringBuffer sb_temp = new StringBuffer(2048);
  private String []    paragraph_text = null;
  private String       option_string = null;

  public PROJ_Canvas_eBook(GS60_Applet _applet)
   {
    super(_applet);
   }

  public boolean NewStory(int story_num)
    {
	 if (applet.external_text_mgr.LoadDecompressor(2, "/story_huf_" + story_num + "_"))
	  {
		applet.external_text_mgr.LoadFile(2, 2, "/story_txt_" + story_num + "_");
		applet.menu_mgr.network_updates__download_try_count = 0;
		num__curr_story = story_num;
		ActivateStory();
		applet.UsageTracking_Increment(0, 3000 + num__curr_story, 1);
	  }
	 // Always returns true, even when the story's decompressor fails to load.
	 return(true);
    }
  
  public void ActivateStory()
   {
	TerminateStory(false);
	applet.ActivateCanvas(this);
	applet.m_GS60_SoundMgr.Music_StopAndUnload();
	// The reading position is reset only when a different story is opened, so reopening the same
	// story resumes where it was saved.
	if (num__last_story != num__curr_story)
	 {
	  num__last_story = num__curr_story;
	  //..always start the next story fresh at the beginning
	  page_info__cur_row_num  = 0;
	  page_info__cur_char_offset = 0;
	 }

	story_line__num_paragraphs = applet.external_text_mgr.file_num_strings[2];
	// The cache holds at most positional_data[0][30] paragraphs, or 1 without layout data.
	// drawPage indexes it by paragraph position on screen.
	paragraph_text = new String[(applet.positional_data != null) ? applet.positional_data[0][30] : 1];
	for(int j=0; j<((applet.positional_data != null) ? applet.positional_data[0][30] : 1); j++)
     {
	  paragraph_text[j] = null;
     }
	
	sb_temp.setLength(0);
	// The options button label is read from text file 0, entry 41, once per activation.
	applet.external_text_mgr.AppendStringBuffer(sb_temp, 0, 41);
	option_string = sb_temp.toString();
	turn_page_done = true;
   }

  public void UnloadPageText(int starting_page)
   {
	if (paragraph_text != null)
     {
	  for(int j=starting_page; j<((applet.positional_data != null) ? applet.positional_data[0][30] : 1); j++)
       {
	    paragraph_text[j] = null;
       }
     }
   }
  
  public void TerminateStory(boolean save)
   {
	//..clean-up gfx
	if (story_bg      != null) story_bg.ReleaseImage();
	if (story_bg_line != null) story_bg_line.ReleaseImage();
    //..clean-up text  
	if (save)
     {
	  applet.SaveGame(true, 25);
     }
	UnloadPageText(0);
	paragraph_text = null;
	option_string  = null;
	turn_page_done = true;
   }
  
  public void RestartStory()
   {
	page_info__cur_row_num  = 0;
	page_info__cur_char_offset = 0;
	ActivateStory();
    applet.UsageTracking_Increment(0, 3000 + num__curr_story, 1);
   }
  
  public void SetFontSize(int size)
   {
	story_font__size = size;
   }

  public int GetFontSize()
   {
	return(story_font__size);
   }
  
  public void SaveStory(OutputStream handle) throws Exception
   {
	applet.LoadSave_Write32(handle, num__last_story);
	applet.LoadSave_Write32(handle, page_info__cur_row_num);
	applet.LoadSave_Write32(handle, page_info__cur_char_offset);
	applet.LoadSave_Write32(handle, story_font__size);
   }
  
  public void LoadStory(InputStream handle) throws Exception
   {
	// Fields must be read in the same order and count that SaveStory writes them.
	num__last_story            = applet.LoadSave_ReadS32(handle);
	page_info__cur_row_num     = applet.LoadSave_ReadS32(handle);
	page_info__cur_char_offset = applet.LoadSave_ReadS32(handle);
	story_font__size = applet.LoadSave_ReadS32(handle);
	// A null handle selects the default font size, 1.
	if (handle == null)
	 {
      //..default story font size selection
	  story_font__size = 1;
	 }
   }

  private void drawBackground()
   {
	//.. draw the background
    applet.SetColor(0xd4cdb6);
	applet.FillRect(0, 0, applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);
    if ((story_bg == null) || (story_bg.isLoaded() == false))
      {
       if (story_bg == null)
         {
          story_bg = new GS60_Android_Image();
         }
       story_bg.LoadImage("/story_bg1.png");
      }
	if ((story_bg != null) && (story_bg.isLoaded()))
	 {
	  // The background is stretched with corners of one third of the image width and height.
	  applet.DrawExpandingBox(story_bg, 0,0, applet.dph_screen_w__use_macro_instead,applet.dph_screen_h__use_macro_instead, story_bg.getWidth(),story_bg.getHeight(), story_bg.getWidth()/3, story_bg.getHeight()/3);
     }

    
    //.. read the border row height
	int border_row_h = (applet.positional_data != null) ? applet.positional_data[0][24] : 1;
    
    //.. draw the story background image
	if ((story_bg_line == null) || (story_bg_line.isLoaded() == false))
      {
       if (story_bg_line == null)
         {
          story_bg_line = new GS60_Android_Image();
         }
       story_bg_line.LoadImage("/story_bg2.png");
      }
	if ((story_bg_line != null) && (story_bg_line.isLoaded()))
	 {
	  // Splits the text area into three equal bands after both borders and two gaps. For example,
	  // with height 480, border 20 and gap 10, each band is (480 - 40 - 20) / 3 = 140 px.
	  int story_line_h = (applet.dph_screen_h__use_macro_instead - (border_row_h<<1) - (((applet.positional_data != null) ? applet.positional_data[0][28] : 1)<<1)) / 3;
	  // Bands shorter than the line image are not drawn at all.
	  if (story_line_h >= story_bg_line.getHeight())
	    {
		 for(int i=0; i<3; i++)
           {
		    applet.DrawExpandingBox(story_bg_line, (applet.positional_data != null) ? applet.positional_data[0][29] : 1, (((applet.positional_data != null) ? applet.positional_data[0][28] : 1) + story_line_h) * i + border_row_h, story_bg_line.getWidth(),story_line_h, story_bg_line.getWidth(),story_bg_line.getHeight(), 0, story_bg_line.getHeight()/3);
           }
	    }
	 }
   }
  
  private void turnPage(boolean fwd)
    {
	 turn_page_done = false;
     boolean need_to_process_partial_leftover_page;
     int remaining_display_h;
     int paragraph_h;
     int j;
     if (fwd == false)
	  {
	   //..go backward
	   //..quit out of book if already at the cover
	   if ((page_info__cur_row_num == 0) && (page_info__cur_char_offset == 0))
	     {
		  TerminateStory(true);
		  applet.menu_mgr.ActivateMenu(300);
		  return;
	     }
	      applet.graphical_font__story[story_font__size].SetFontAndColor(0xd4cdb6,0,0);		
		  need_to_process_partial_leftover_page = (page_info__cur_char_offset != 0);
		  //..unload the paragraph text array strings above the onscreen paragraphs
		  if (need_to_process_partial_leftover_page)
     	    {
			 //..leave the last-display paragraph tucked in array slot 0, for processing
			 UnloadPageText(1);
	        }
	     else
  	        {
		 	 //..unload them all
			 UnloadPageText(0);
			 //..move onto the previous screens-worth of info
   		     page_info__cur_row_num--;
			}
		  //..start from the bottom up
		  remaining_display_h =   applet.dph_screen_h__use_macro_instead - ((applet.positional_data != null) ? applet.positional_data[0][23] : 1) - ((applet.positional_data != null) ? applet.positional_data[0][24] : 1);
		  // Walks paragraphs upward from the bottom of the text area, subtracting each height
		  // until one no longer fits. That paragraph, or the top of the book, becomes the new page
		  // start.
		  do
		  { 
	       // Less than one line of room is left, so the paragraph at this row cannot start the
	       // page. The increment returns to the last paragraph that was placed.
	       if (remaining_display_h < getStoryFontHeight(story_font__size))
		     {
		      page_info__cur_row_num++; //..this is a hack to full the page and then back it up (this should fully decrement it)
		      break;
		     }
	       if(need_to_process_partial_leftover_page)
	         {
	          sb_temp.setLength(0);
	          sb_temp.append(paragraph_text[0]);
		      // This branch runs only when the offset is non-zero, so offset-1 is a valid index. A
		      // space just before the cut is dropped so the measured fragment does not end in a
		      // blank.
		      if (sb_temp.charAt(page_info__cur_char_offset-1) == ' ') page_info__cur_char_offset--;
	          // Only the part of the paragraph before the old page start is measured, because that
	          // is the part that belongs above it.
	          sb_temp.setLength(page_info__cur_char_offset);    //..drop anything onscreen past the left-most char, we need to take it apart (for scrolling) and put it back together (for drawing)
		      paragraph_h = applet.DrawWrappedText(false, sb_temp.toString(), (applet.positional_data != null) ? applet.positional_data[0][25] : 1, 0, applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][25] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][26] : 1)), 4000, 0, 0, getStoryFontHeight(story_font__size),  (applet.positional_data != null) ? applet.positional_data[0][27] : 1, 0, -1);
			  need_to_process_partial_leftover_page = false;  //..since we were partial, we are now guarenteed the top paragraph of the page, so no more scratch work needed, process them directly into their proper slot in the array
	         }
	        else
	         {
			  //..create a slot at array slot 0 to contain the latest paragraph of text
			  for(j=(((applet.positional_data != null) ? applet.positional_data[0][30] : 1)-1); j>0; j--)
	            {
			     paragraph_text[j]   = paragraph_text[j-1];
				 paragraph_text[j-1] = null;
	            }
			  //..place the next string into the array, & measure it
	          sb_temp.setLength(0);
	          applet.external_text_mgr.AppendStringBuffer(sb_temp, 2, page_info__cur_row_num);
		      paragraph_text[0] = sb_temp.toString();
              paragraph_h = applet.DrawWrappedText(false, paragraph_text[0], (applet.positional_data != null) ? applet.positional_data[0][25] : 1, 0, applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][25] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][26] : 1)), 4000, 0, 0, getStoryFontHeight(story_font__size), (applet.positional_data != null) ? applet.positional_data[0][27] : 1, 0, -1);
	         }
		   if (page_info__cur_row_num < 0)
			{
			 //..force to zero if we hit the end
			 page_info__cur_row_num     = 0;
			 page_info__cur_char_offset = 0;
			 break;
			}
		   else if (paragraph_h >= remaining_display_h)  //..use a greater-than-or-equals instead of a "greater-than" so that text which perfectly fills the height doesn't show up as partial
		     {
		      //..we either fill up the page exactly or overflow it
			  applet.drawwrappedtext_what_character_first_draws_at_or_below_this_height__input__pix_h = paragraph_h - remaining_display_h;
	          applet.DrawWrappedText(false, paragraph_text[0], (applet.positional_data != null) ? applet.positional_data[0][25] : 1, 0, applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][25] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][26] : 1)), 4000, 0, 0, getStoryFontHeight(story_font__size), (applet.positional_data != null) ? applet.positional_data[0][27] : 1, 0, -1);
		      //..we don't know the exact render positioning, but the DrawWrappedText routine does, and wrote it here as a get-out-param for char number
		      page_info__cur_char_offset = applet.drawwrappedtext_what_character_first_draws_at_or_below_this_height__output__char;
		      // A negative reported character is treated as the start of the paragraph.
		      if (page_info__cur_char_offset < 0) page_info__cur_char_offset = 0;
		      break;
		     }
		    else
		     {
              //..leaves us correct for the next time around the loop
       	      remaining_display_h -= paragraph_h;
  		      //..this has to be zero, because drawing down from the top leaves straddlers at the bottom, and drawing up from the bottom leaves complete paragraphs at the top (thus straddlers are simply dropped when calculating beyond!)
              page_info__cur_char_offset = 0;
  		      //..move onto the previous screens-worth of info
  		      page_info__cur_row_num--;
		      //quit if above top paragraph
		      if (page_info__cur_row_num < 0)
		       {
		    	//..move back to the 0 paragraph of the book
		        page_info__cur_row_num     = 0;
	 	        page_info__cur_char_offset = 0;
 			    break;
		       }
		     }
		   } while (true);
      }
	 else
	  {
	   //..quit out of the story if already at the end of the book 
	   if (page_info__next_row_num >= story_line__num_paragraphs)
	    {
		 TerminateStory(true);
		 applet.menu_mgr.ActivateMenu(300);
		 return;
	    }
	   //..go forward
       page_info__cur_row_num     = page_info__next_row_num;
       page_info__cur_char_offset = page_info__next_char_offset;
 	   // Clears the whole cache because slot 0 must hold the new first paragraph. drawPage reloads
 	   // the slots on demand.
 	   UnloadPageText(0);  //..unload everything before the paragraph we are starting display with
	 }
	if (applet.m_GS60_SoundMgr.IsIdle()) applet.m_GS60_SoundMgr.Play(applet.sound_effect[3], 50, 0);
   }
  
  private void drawPage()
   {
	int cur_paragraph = page_info__cur_row_num;
	int cur_char = page_info__cur_char_offset;
	int cur_y    = ((applet.positional_data != null) ? applet.positional_data[0][23] : 1);
	int text_index = 0;
	applet.graphical_font__story[story_font__size].SetFontAndColor(0xd4cdb6,0,0);		
	// This is the last y where a full line still fits above the bottom border. The +1 lets a line
	// that ends exactly on the border count. With top 20, bottom 30, screen 480 and line 16, max_y
	// is 20 + 430 - 16 + 1 = 435.
	int max_y = ((applet.positional_data != null) ? applet.positional_data[0][23] : 1) + (applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][23] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][24] : 1))) - getStoryFontHeight(story_font__size) + 1;
	while ( (cur_y < (max_y)) && (cur_paragraph < story_line__num_paragraphs) )
	  {
	   // Lines cut off by the bottom edge are not drawn. They appear on the next page instead,
	   // which the forward start offset depends on.
	   applet.drawwrappedtext_dont_draw_straddler_at_bottom = true;
	   if (paragraph_text[text_index] == null)
        {
         sb_temp.setLength(0);
	     applet.external_text_mgr.AppendStringBuffer(sb_temp, 2, cur_paragraph);
		 paragraph_text[text_index] = sb_temp.toString();
        }
	   // Records where the next page should begin. It is advanced below only if this paragraph
	   // finished drawing.
	   page_info__next_row_num = cur_paragraph;
	   // Paragraph 0 is the title. It is centred on screen and gets no first-line indent.
	   if (cur_paragraph == 0)
	     {
		  //..we are procesing the TITLE paragraph.  It is center justified.
		  page_info__next_char_offset = applet.DrawWrappedText(true, paragraph_text[text_index], applet.dph_screen_w__use_macro_instead>>1, cur_y, applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][25] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][26] : 1)), applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][23] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][24] : 1)), 0, 0, getStoryFontHeight(story_font__size), 0, 1, cur_char);
	     }
	   else
		 {
		  // The indent from positional_data[0][27] applies only when the paragraph starts at its
		  // first character, not when it continues from the previous page.
		  page_info__next_char_offset = applet.DrawWrappedText(true, paragraph_text[text_index], (applet.positional_data != null) ? applet.positional_data[0][25] : 1, cur_y, applet.dph_screen_w__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][25] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][26] : 1)), ((applet.positional_data != null) ? applet.positional_data[0][23] : 1) + (applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][23] : 1) + ((applet.positional_data != null) ? applet.positional_data[0][24] : 1))) - cur_y, 0, 0, getStoryFontHeight(story_font__size), (cur_char == 0) ? ((applet.positional_data != null) ? applet.positional_data[0][27] : 1) : 0, 0, cur_char);
		 } //..else
	   //..the end of drawn text is set in global variable
	   if (applet.drawwrappedtext_end_of_text_y >= 0)
	    {
		 // Leaves one blank line between paragraphs, and two after the title.
		 cur_y = applet.drawwrappedtext_end_of_text_y + getStoryFontHeight(story_font__size) + ((cur_paragraph == 0) ? getStoryFontHeight(story_font__size) : 0);
		 page_info__next_row_num++;
 		 page_info__next_char_offset = 0;
	    }
	   else
	    {
		 //..we didn't finish this one
		 cur_y += 10000;
	    }
	   text_index++;
	   cur_paragraph++;
	   cur_char = 0;
	  } //..while lines left to process on the page
	//..we finished processing the page
	turn_page_done = true;
   }
  
  private void drawOthers()
   {
    //.. draw the softbuttons at both ends of the bottom row
    if ((applet.menu_mgr.menuGraphicalSoftbuttons == null) || (applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded() == false))
      {
       if (applet.menu_mgr.menuGraphicalSoftbuttons == null)
           applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
       applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");
      }
    // The softbutton image is a strip of five equal icons. The left button shows icon 0 and the
    // right button shows icon 3, selected by the source x offset.
    int icon_w = applet.menu_mgr.menuGraphicalSoftbuttons.getWidth() / 5;
    int icon_h = applet.menu_mgr.menuGraphicalSoftbuttons.getHeight();
    int x = (applet.positional_data != null) ? applet.positional_data[0][34] : 1;
    int y = applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][2] : 1)) - icon_h;
    if ((applet.menu_mgr.menuGraphicalSoftbuttons) != null && (applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded()))
     {
      //..left button
      applet.gs60_renderer.DrawSubImage(applet.menu_mgr.menuGraphicalSoftbuttons, x, y, icon_w, icon_h, x - icon_w*0, y, 0x00ffffff, 0);
      applet.NoClip();
      // Each hotspot extends 10 px past the icon on every side to make it easier to hit.
      applet.Touchscreen_HotspotRegistry_AddHotspot(x-10, y-10, icon_w + 20, icon_h + 20, 12, 24);
      //..right button
      applet.gs60_renderer.DrawSubImage(applet.menu_mgr.menuGraphicalSoftbuttons, applet.dph_screen_w__use_macro_instead - icon_w - x, y, icon_w, icon_h, applet.dph_screen_w__use_macro_instead - icon_w - x - icon_w*3, y, 0x00ffffff, 0);
      applet.NoClip();
      applet.Touchscreen_HotspotRegistry_AddHotspot(applet.dph_screen_w__use_macro_instead - icon_w - x - 10, y-10, icon_w + 20, icon_h + 20, 13, 24);
     } 
    
    //...code for drawing a centered option button
    if ((applet.menu_button_bg[0] == null) || (applet.menu_button_bg[0].isLoaded() == false))
      {
       if (applet.menu_button_bg[0] == null)
              applet.menu_button_bg[0] = new GS60_Android_Image();
       applet.menu_button_bg[0].LoadImage("/menu_button_1.png");
      }
    if ((applet.menu_button_bg[ 0] != null) && (applet.menu_button_bg[ 0].isLoaded()))
      {
	   (applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu).SetFontAndColor(0x977146, 0x350808, 0);		
       // The button is the label width plus two end caps, each one third of the image width.
       int option_button_w = applet.GetStringWidth(option_string) + ((applet.menu_button_bg[0].getWidth()/3)<<1);
       int option_button_h = applet.menu_button_bg[0].getHeight();
       int option_button_y = applet.dph_screen_h__use_macro_instead - (((applet.positional_data != null) ? applet.positional_data[0][2] : 1)) - option_button_h;
	   applet.DrawExpandingBox(applet.menu_button_bg[ 0], (applet.dph_screen_w__use_macro_instead - option_button_w) >> 1, option_button_y, option_button_w, option_button_h, applet.menu_button_bg[0].getWidth(),applet.menu_button_bg[0].getHeight(), (applet.menu_button_bg[0].getWidth()/3), 0);
	   applet.DrawString(option_string, applet.dph_screen_w__use_macro_instead>>1, option_button_y + ((option_button_h - applet.GetFontHeight(applet.use_smaller_menu_font ? applet.graphical_font__library : applet.graphical_font__menu))>>1), 1);
       applet.Touchscreen_HotspotRegistry_AddHotspot(((applet.dph_screen_w__use_macro_instead - option_button_w) >> 1) - 10, option_button_y - 10, option_button_w + 20, option_button_h + 20, 1, 24);				
      }    
   }
  
  private int getStoryFontHeight(int font_size)
   {
	return(applet.GetFontHeight(applet.graphical_font__story[font_size]));
   }
  
  //------------------------------------------------------------------
  //..called when a touchscreen is touched (sometime after pushed and before released)
  @Override
  public void touchEvent(int type)
    {
     // Only a horizontal swipe turns the page. A swipe with delta_x of -1 moves forward, and any
     // other non-zero value moves back.
     if ((type == 2) && (applet.touchscreen_gesture__significant_delta_y == 0) && (applet.touchscreen_gesture__significant_delta_x != 0))
	  {
	   if (applet.touchscreen_gesture__significant_delta_x == -1)
	    {
         keyPressed(13);
	    }
	   else
	    {
	     keyPressed(12);
        }
	  }
    } 
  
  @Override
  public void showNotify(int show_mode)
   {
    //.. press the option key until another canvas is queued
    if (show_mode == 0)
    {
     // Presses the option key until a canvas is queued, at most 19 times, so the loop cannot spin
     // forever if no menu comes up.
     int deadlock_limiter = 20;
     while ((applet.next_canvas == null) && (--deadlock_limiter > 0))
     {
      keyPressed(2);
     }
    }   
   }

  @Override
  public void hideNotify(int hide_mode)
  {
  }

  @Override
  public void paint()
   {
	// Uptime plus time_offset gives a clock that can be shifted back, so long stalls (pause, load)
	// are not counted in full.
	now = (int) SystemClock.uptimeMillis() + time_offset;
	// A clock that runs backwards counts as no elapsed time rather than a negative delta.
	if ((delta_time = (now - old_time)) < 0)
	  delta_time = 0;
	// Any gap over 400 ms is capped. For example, a 1000 ms gap lowers time_offset by 600, so now
	// becomes old_time + 400 and later frames carry on from there.
	if (delta_time > 400)
    {
     time_offset -= delta_time - 400; //..shift the clock so a long gap only counts as 400ms
	 now = old_time + 400;
	 delta_time = 400;
    }
	old_time = now;
    drawBackground();
	drawPage();
    drawOthers();
    // The usage counters get the capped delta, so a long stall adds at most 400 ms of reading
    // time.
    applet.UsageTracking_Increment(1, 23000 + num__curr_story, delta_time);
    applet.UsageTracking_Increment(1, 24500, delta_time);
    applet.PageFlip();
    // Schedules the next repaint about 100 ms out, which keeps the clock and usage time advancing
    // while the page sits idle.
    applet.ResetOneShotTimer(100, false);
   }
  
  //------------------------------------------------------------------
  //..called when a keyboard key is pressed down (sometime before released)
  @Override
  public void keyPressed(int keyCode)
   {
	// Input is ignored while turn_page_done is false, that is, from a forward turn until drawPage
	// has laid out the new page.
	if (turn_page_done)  //..this applies whether going forward or backward
	  switch(keyCode)
	   {
        case 13:
        case 4:
         //..turn page forward
		 turnPage(true);
	     break;
	    case 12:
	    case 3:
	     //..turn page backward
         turnPage(false);
	     break;
        case 2:
    	case 1:
	     //..open the options menu
         if (applet.m_GS60_SoundMgr.IsIdle()) applet.m_GS60_SoundMgr.Play(applet.sound_effect[4], 50, 0);
	     applet.menu_mgr.ActivateMenu(302);
	     break;
	    default:
		 	 break;
   	   } //..switch
   }

  @Override
  public void keyReleased(int keyCode)
   {
    //..currently UNUSED
   }

} //..class
//--------------------------------------------------------------------

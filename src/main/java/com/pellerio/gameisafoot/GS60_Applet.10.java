package com.pellerio.gameisafoot;

/**
 * Holds the shared menu, story and episode images and fonts, and the per-screen canvases that own
 * further images, so that a lost OpenGL context can be recovered from one place.
 */
class GS60_Applet {

	private GS60_Applet applet;

	public PROJ_EpisodeController episode_controller;

	public GS60_Android_Image menu_bg;

	public PROJ_Menu_Mgr menu_mgr;

	public GS60_Android_Image menu_frame;
	GS60_Android_Image[] menu_button_bg;
	public GS60_Android_Image menu_locked;
	public GS60_Android_Image menu_title;
	public GS60_Android_Image menu_splash;

	public GS60_Android_Image story_button, story_button2, story_button3;
	public GS60_Android_Image episode_button_1, episode_button_2, episode_button_3, episode_button_4;
	public GS60_Android_Image menu_spinebtn_pressed;

	public PROJ_Canvas_Episode_Detail proj_canvas_episode_detail;
	public PROJ_Canvas_Episode_Detail proj_canvas_ebook_detail;
	public PROJ_Canvas_BookConv proj_canvas_bookconv;
	public PROJ_Canvas_eBook proj_canvas_ebook;

	public PROJ_Canvas_ObjFind proj_canvas_objfind;
	public PROJ_Conversation conversation_controller;
	public PROJ_Canvas_PhotoHunt proj_canvas_photohunt;

	public GS60_GraphicalFont graphical_font__menu = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__library = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__object = new GS60_GraphicalFont();
	public GS60_GraphicalFont graphical_font__title = new GS60_GraphicalFont();
	/**
	 * Three story fonts; the reload step below releases all three by index, so every slot must be
	 * filled before a context loss is handled.
	 */
	public GS60_GraphicalFont[] graphical_font__story = new GS60_GraphicalFont[3];

	// Releases and reloads every image that was loaded before the OpenGL context was lost.
	public void PROJ_ReloadImagesDueToLossOfOpenGLContext() {
		// reload font images

		graphical_font__menu.Release();
		graphical_font__library.Release();
		graphical_font__object.Release();
		graphical_font__story[0].Release();
		graphical_font__story[1].Release();
		graphical_font__story[2].Release();
		graphical_font__title.Release();

		// The avatar is only released here, not reloaded, so it stays unloaded until the
		// conversation code loads it again.
		if (conversation_controller.avatar != null) {
			conversation_controller.avatar.ReleaseImage();
		}

		// Each block below follows the same rule: an image is reloaded only if it exists and was
		// loaded before the loss. Images that were never loaded stay unloaded, so a context loss
		// never pulls in assets the current screen does not use. Inside each block the old image
		// is released before the same object is loaded again from a fixed path.
		if ((conversation_controller.bubble != null) && (conversation_controller.bubble.isLoaded())) {
			if (conversation_controller.bubble != null)
				conversation_controller.bubble.ReleaseImage();
			if (conversation_controller.bubble == null)
				conversation_controller.bubble = new GS60_Android_Image();
			conversation_controller.bubble.LoadImage("/c_bubble.png");
		}

		if ((conversation_controller.bubble_tail != null) && (conversation_controller.bubble_tail.isLoaded())) {
			if (conversation_controller.bubble_tail != null)
				conversation_controller.bubble_tail.ReleaseImage();
			if (conversation_controller.bubble_tail == null)
				conversation_controller.bubble_tail = new GS60_Android_Image();
			conversation_controller.bubble_tail.LoadImage("/c_tail_a.png");
		}

		if ((conversation_controller.img_continue != null) && (conversation_controller.img_continue.isLoaded())) {

			if (conversation_controller.img_continue != null)
				conversation_controller.img_continue.ReleaseImage();
			if (conversation_controller.img_continue == null)
				conversation_controller.img_continue = new GS60_Android_Image();
			conversation_controller.img_continue.LoadImage("/g_continue.png");

		}

		// The object-find and photo-hunt canvases each hold their own image objects for the same
		// hint, HUD and sparkle files, so both sets are handled separately further down.
		if (proj_canvas_objfind.recharging_hint__fill_img != null && (proj_canvas_objfind.recharging_hint__fill_img.isLoaded())) {

			if (proj_canvas_objfind.recharging_hint__fill_img != null)
				proj_canvas_objfind.recharging_hint__fill_img.ReleaseImage();
			if (proj_canvas_objfind.recharging_hint__fill_img == null)
				proj_canvas_objfind.recharging_hint__fill_img = new GS60_Android_Image();
			proj_canvas_objfind.recharging_hint__fill_img.LoadImage("/g_hint_fill.png");
		}

		if (proj_canvas_objfind.hud_image_b != null && (proj_canvas_objfind.hud_image_b.isLoaded())) {
			if (proj_canvas_objfind.hud_image_b != null)
				proj_canvas_objfind.hud_image_b.ReleaseImage();
			if (proj_canvas_objfind.hud_image_b == null)
				proj_canvas_objfind.hud_image_b = new GS60_Android_Image();
			proj_canvas_objfind.hud_image_b.LoadImage("/g_hud_b.png");
		}

		if (proj_canvas_objfind.hud_image_f != null && (proj_canvas_objfind.hud_image_f.isLoaded())) {
			if (proj_canvas_objfind.hud_image_f != null)
				proj_canvas_objfind.hud_image_f.ReleaseImage();
			if (proj_canvas_objfind.hud_image_f == null)
				proj_canvas_objfind.hud_image_f = new GS60_Android_Image();
			proj_canvas_objfind.hud_image_f.LoadImage("/g_hud_f.png");
		}

		if ((conversation_controller.img_skip != null) && (conversation_controller.img_skip.isLoaded())) {

			if (conversation_controller.img_skip != null)
				conversation_controller.img_skip.ReleaseImage();
			if (conversation_controller.img_skip == null)
				conversation_controller.img_skip = new GS60_Android_Image();
			conversation_controller.img_skip.LoadImage("/g_skip.png");

		}

		if (proj_canvas_objfind.sparkle_image != null && (proj_canvas_objfind.sparkle_image.isLoaded())) {

			if (proj_canvas_objfind.sparkle_image != null)
				proj_canvas_objfind.sparkle_image.ReleaseImage();
			if (proj_canvas_objfind.sparkle_image == null)
				proj_canvas_objfind.sparkle_image = new GS60_Android_Image();
			proj_canvas_objfind.sparkle_image.LoadImage("/g_sparkle.png");

		}

		if ((menu_mgr.menuVScrollArrowImage != null) && (menu_mgr.menuVScrollArrowImage.isLoaded())) {

			if (menu_mgr.menuVScrollArrowImage != null)
				menu_mgr.menuVScrollArrowImage.ReleaseImage();
			if (menu_mgr.menuVScrollArrowImage == null)
				menu_mgr.menuVScrollArrowImage = new GS60_Android_Image();
			menu_mgr.menuVScrollArrowImage.LoadImage("/menu_arrows_v.png");

		}

		if ((menu_bg != null) && (menu_bg.isLoaded())) {

			if (menu_bg != null)
				menu_bg.ReleaseImage();
			if (menu_bg == null)
				menu_bg = new GS60_Android_Image();
			menu_bg.LoadImage("/menu_bg.png");

		}

		// Assumes menu_button_bg has at least four slots; indices 0 to 3 map to menu_button_1.png
		// through menu_button_4.png.
		if ((menu_button_bg[0] != null) && (menu_button_bg[0].isLoaded())) {

			if (menu_button_bg[0] != null)
				menu_button_bg[0].ReleaseImage();
			if (menu_button_bg[0] == null)
				menu_button_bg[0] = new GS60_Android_Image();
			menu_button_bg[0].LoadImage("/menu_button_1.png");

		}

		if ((menu_button_bg[1] != null) && (menu_button_bg[1].isLoaded())) {

			if (menu_button_bg[1] != null)
				menu_button_bg[1].ReleaseImage();
			if (menu_button_bg[1] == null)
				menu_button_bg[1] = new GS60_Android_Image();
			menu_button_bg[1].LoadImage("/menu_button_2.png");

		}

		if ((menu_button_bg[2] != null) && (menu_button_bg[2].isLoaded())) {

			if (menu_button_bg[2] != null)
				menu_button_bg[2].ReleaseImage();
			if (menu_button_bg[2] == null)
				menu_button_bg[2] = new GS60_Android_Image();
			menu_button_bg[2].LoadImage("/menu_button_3.png");

		}

		if ((menu_button_bg[3] != null) && (menu_button_bg[3].isLoaded())) {

			if (menu_button_bg[3] != null)
				menu_button_bg[3].ReleaseImage();
			if (menu_button_bg[3] == null)
				menu_button_bg[3] = new GS60_Android_Image();
			menu_button_bg[3].LoadImage("/menu_button_4.png");

		}

		if ((menu_frame != null) && (menu_frame.isLoaded())) {

			if (menu_frame != null)
				menu_frame.ReleaseImage();
			if (menu_frame == null)
				menu_frame = new GS60_Android_Image();
			menu_frame.LoadImage("/menu_frame.png");

		}

		if ((menu_locked != null) && (menu_locked.isLoaded())) {

			if (menu_locked != null)
				menu_locked.ReleaseImage();
			if (menu_locked == null)
				menu_locked = new GS60_Android_Image();
			menu_locked.LoadImage("/menu_locked.png");

		}

		// Reached through applet.menu_mgr, so applet must be non-null here, unlike the plain
		// menu_mgr used elsewhere in this method.
		if ((applet.menu_mgr.menuGraphicalSoftbuttons != null) && (applet.menu_mgr.menuGraphicalSoftbuttons.isLoaded())) {

			if (applet.menu_mgr.menuGraphicalSoftbuttons != null)
				applet.menu_mgr.menuGraphicalSoftbuttons.ReleaseImage();
			if (applet.menu_mgr.menuGraphicalSoftbuttons == null)
				applet.menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			applet.menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");

		}

		if ((proj_canvas_objfind.hud_sb_image_focus != null) && (proj_canvas_objfind.hud_sb_image_focus.isLoaded())) {

			if (proj_canvas_objfind.hud_sb_image_focus != null)
				proj_canvas_objfind.hud_sb_image_focus.ReleaseImage();
			if (proj_canvas_objfind.hud_sb_image_focus == null)
				proj_canvas_objfind.hud_sb_image_focus = new GS60_Android_Image();
			proj_canvas_objfind.hud_sb_image_focus.LoadImage("/menu_sb_focus.png");

		}

		if ((menu_title != null) && (menu_title.isLoaded())) {

			if (menu_title != null)
				menu_title.ReleaseImage();
			if (menu_title == null)
				menu_title = new GS60_Android_Image();
			menu_title.LoadImage("menu_title.png");

		}

		if ((menu_splash != null) && (menu_splash.isLoaded())) {

			if (menu_splash != null)
				menu_splash.ReleaseImage();
			if (menu_splash == null)
				menu_splash = new GS60_Android_Image();
			menu_splash.LoadImage("/s_title.png");
		}

		// The book-conversation canvas and the eBook canvas each reload their own background and
		// line images. Both line images come from the same file, story_bg2.png.
		if ((proj_canvas_bookconv.story_bg != null) && (proj_canvas_bookconv.story_bg.isLoaded())) {

			if (proj_canvas_bookconv.story_bg != null)
				proj_canvas_bookconv.story_bg.ReleaseImage();
			if (proj_canvas_bookconv.story_bg == null)
				proj_canvas_bookconv.story_bg = new GS60_Android_Image();
			proj_canvas_bookconv.story_bg.LoadImage("story_bg1.jpg");

		}

		if ((proj_canvas_ebook.story_bg != null) && (proj_canvas_ebook.story_bg.isLoaded())) {

			if (proj_canvas_ebook.story_bg != null)
				proj_canvas_ebook.story_bg.ReleaseImage();
			if (proj_canvas_ebook.story_bg == null)
				proj_canvas_ebook.story_bg = new GS60_Android_Image();
			proj_canvas_ebook.story_bg.LoadImage("story_bg2.jpg");

		}

		if ((proj_canvas_bookconv.story_bg_line != null) && (proj_canvas_bookconv.story_bg_line.isLoaded())) {

			if (proj_canvas_bookconv.story_bg_line != null)
				proj_canvas_bookconv.story_bg_line.ReleaseImage();
			if (proj_canvas_bookconv.story_bg_line == null)
				proj_canvas_bookconv.story_bg_line = new GS60_Android_Image();
			proj_canvas_bookconv.story_bg_line.LoadImage("story_bg2.png");

		}

		if ((proj_canvas_ebook.story_bg_line != null) && (proj_canvas_ebook.story_bg_line.isLoaded())) {

			if (proj_canvas_ebook.story_bg_line != null)
				proj_canvas_ebook.story_bg_line.ReleaseImage();
			if (proj_canvas_ebook.story_bg_line == null)
				proj_canvas_ebook.story_bg_line = new GS60_Android_Image();
			proj_canvas_ebook.story_bg_line.LoadImage("story_bg2.png");

		}

		if (proj_canvas_photohunt.recharging_hint__fill_img != null && (proj_canvas_photohunt.recharging_hint__fill_img.isLoaded())) {

			if (proj_canvas_photohunt.recharging_hint__fill_img != null)
				proj_canvas_photohunt.recharging_hint__fill_img.ReleaseImage();
			if (proj_canvas_photohunt.recharging_hint__fill_img == null)
				proj_canvas_photohunt.recharging_hint__fill_img = new GS60_Android_Image();
			proj_canvas_photohunt.recharging_hint__fill_img.LoadImage("/g_hint_fill.png");
		}

		if (proj_canvas_photohunt.hud_image_b != null && (proj_canvas_photohunt.hud_image_b.isLoaded())) {
			if (proj_canvas_photohunt.hud_image_b != null)
				proj_canvas_photohunt.hud_image_b.ReleaseImage();
			if (proj_canvas_photohunt.hud_image_b == null)
				proj_canvas_photohunt.hud_image_b = new GS60_Android_Image();
			proj_canvas_photohunt.hud_image_b.LoadImage("/g_hud_b.png");
		}

		if (proj_canvas_photohunt.hud_image_f != null && (proj_canvas_photohunt.hud_image_f.isLoaded())) {
			if (proj_canvas_photohunt.hud_image_f != null)
				proj_canvas_photohunt.hud_image_f.ReleaseImage();
			if (proj_canvas_photohunt.hud_image_f == null)
				proj_canvas_photohunt.hud_image_f = new GS60_Android_Image();
			proj_canvas_photohunt.hud_image_f.LoadImage("/g_hud_f.png");
		}

		if (proj_canvas_photohunt.sparkle_image != null && (proj_canvas_photohunt.sparkle_image.isLoaded())) {

			if (proj_canvas_photohunt.sparkle_image != null)
				proj_canvas_photohunt.sparkle_image.ReleaseImage();
			if (proj_canvas_photohunt.sparkle_image == null)
				proj_canvas_photohunt.sparkle_image = new GS60_Android_Image();
			proj_canvas_photohunt.sparkle_image.LoadImage("/g_sparkle.png");

		}

		if ((proj_canvas_photohunt.hud_sb_image_focus != null) && (proj_canvas_photohunt.hud_sb_image_focus.isLoaded())) {

			if (proj_canvas_photohunt.hud_sb_image_focus != null)
				proj_canvas_photohunt.hud_sb_image_focus.ReleaseImage();
			if (proj_canvas_photohunt.hud_sb_image_focus == null)
				proj_canvas_photohunt.hud_sb_image_focus = new GS60_Android_Image();
			proj_canvas_photohunt.hud_sb_image_focus.LoadImage("/menu_sb_focus.png");

		}

		// The file name depends on the story image showing now. For example, img_num 12 loads
		// "/a_12.png", so img_num must still hold the value used when the image was first loaded.
		if ((proj_canvas_bookconv.story_image != null) && (proj_canvas_bookconv.story_image.isLoaded())) {

			if (proj_canvas_bookconv.story_image != null)
				proj_canvas_bookconv.story_image.ReleaseImage();
			if (proj_canvas_bookconv.story_image == null)
				proj_canvas_bookconv.story_image = new GS60_Android_Image();

			proj_canvas_bookconv.story_image.LoadImage("/a_" + proj_canvas_bookconv.img_num + ".png");

		}

		// Three story spine buttons use menu_spinebtn_5 to 7, and the four episode buttons below
		// use menu_spinebtn_1 to 4.
		if ((story_button != null) && (story_button.isLoaded())) {

			if (story_button != null)
				story_button.ReleaseImage();
			if (story_button == null)
				story_button = new GS60_Android_Image();

			story_button.LoadImage("menu_spinebtn_5.png");

		}

		if ((story_button2 != null) && (story_button2.isLoaded())) {

			if (story_button2 != null)
				story_button2.ReleaseImage();
			if (story_button2 == null)
				story_button2 = new GS60_Android_Image();

			story_button2.LoadImage("menu_spinebtn_6.png");

		}

		if ((story_button3 != null) && (story_button3.isLoaded())) {

			if (story_button3 != null)
				story_button3.ReleaseImage();
			if (story_button3 == null)
				story_button3 = new GS60_Android_Image();

			story_button3.LoadImage("menu_spinebtn_7.png");

		}

		if ((episode_button_1 != null) && (episode_button_1.isLoaded())) {

			if (episode_button_1 != null)
				episode_button_1.ReleaseImage();
			if (episode_button_1 == null)
				episode_button_1 = new GS60_Android_Image();

			episode_button_1.LoadImage("menu_spinebtn_1.png");

		}

		if ((episode_button_2 != null) && (episode_button_2.isLoaded())) {

			if (episode_button_2 != null)
				episode_button_2.ReleaseImage();
			if (episode_button_2 == null)
				episode_button_2 = new GS60_Android_Image();

			episode_button_2.LoadImage("menu_spinebtn_2.png");

		}

		if ((episode_button_3 != null) && (episode_button_3.isLoaded())) {

			if (episode_button_3 != null)
				episode_button_3.ReleaseImage();
			if (episode_button_3 == null)
				episode_button_3 = new GS60_Android_Image();

			episode_button_3.LoadImage("menu_spinebtn_3.png");

		}

		if ((episode_button_4 != null) && (episode_button_4.isLoaded())) {

			if (episode_button_4 != null)
				episode_button_4.ReleaseImage();
			if (episode_button_4 == null)
				episode_button_4 = new GS60_Android_Image();

			episode_button_4.LoadImage("menu_spinebtn_4.png");

		}

		if ((menu_spinebtn_pressed != null) && (menu_spinebtn_pressed.isLoaded())) {

			if (menu_spinebtn_pressed != null)
				menu_spinebtn_pressed.ReleaseImage();
			if (menu_spinebtn_pressed == null)
				menu_spinebtn_pressed = new GS60_Android_Image();

			menu_spinebtn_pressed.LoadImage("menu_spinebtn_pressed.png");

		}

		// The episode-detail and eBook-detail canvases are handled in turn; they share some files,
		// such as menu_buttonbox_2.png and menu_remove_ads.jpg, but differ in box, play button,
		// background and banner images.
		if ((proj_canvas_episode_detail.menu_buttonbox != null) && (proj_canvas_episode_detail.menu_buttonbox.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox != null)
				proj_canvas_episode_detail.menu_buttonbox.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox == null)
				proj_canvas_episode_detail.menu_buttonbox = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox.LoadImage("menu_buttonbox_1.png");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox_pressed != null) && (proj_canvas_episode_detail.menu_buttonbox_pressed.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox_pressed != null)
				proj_canvas_episode_detail.menu_buttonbox_pressed.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox_pressed == null)
				proj_canvas_episode_detail.menu_buttonbox_pressed = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox_pressed.LoadImage("menu_buttonbox_2.png");

		}

		if ((proj_canvas_episode_detail.play_button != null) && (proj_canvas_episode_detail.play_button.isLoaded())) {

			if (proj_canvas_episode_detail.play_button != null)
				proj_canvas_episode_detail.play_button.ReleaseImage();
			if (proj_canvas_episode_detail.play_button == null)
				proj_canvas_episode_detail.play_button = new GS60_Android_Image();

			proj_canvas_episode_detail.play_button.LoadImage("menu_play1.png");

		}

		if ((proj_canvas_episode_detail.background_image != null) && (proj_canvas_episode_detail.background_image.isLoaded())) {

			if (proj_canvas_episode_detail.background_image != null)
				proj_canvas_episode_detail.background_image.ReleaseImage();
			if (proj_canvas_episode_detail.background_image == null)
				proj_canvas_episode_detail.background_image = new GS60_Android_Image();

			proj_canvas_episode_detail.background_image.LoadImage("story_bg1.jpg");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox_banner_pressed != null) && (proj_canvas_episode_detail.menu_buttonbox_banner_pressed.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox_banner_pressed != null)
				proj_canvas_episode_detail.menu_buttonbox_banner_pressed.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox_banner_pressed == null)
				proj_canvas_episode_detail.menu_buttonbox_banner_pressed = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox_banner_pressed.LoadImage("menu_buttonbox_5.jpg");

		}

		if ((proj_canvas_episode_detail.menu_buttonbox_banner != null) && (proj_canvas_episode_detail.menu_buttonbox_banner.isLoaded())) {

			if (proj_canvas_episode_detail.menu_buttonbox_banner != null)
				proj_canvas_episode_detail.menu_buttonbox_banner.ReleaseImage();
			if (proj_canvas_episode_detail.menu_buttonbox_banner == null)
				proj_canvas_episode_detail.menu_buttonbox_banner = new GS60_Android_Image();

			proj_canvas_episode_detail.menu_buttonbox_banner.LoadImage("menu_buttonbox_4.jpg");

		}

		if ((proj_canvas_episode_detail.removeAdsText != null) && (proj_canvas_episode_detail.removeAdsText.isLoaded())) {

			if (proj_canvas_episode_detail.removeAdsText != null)
				proj_canvas_episode_detail.removeAdsText.ReleaseImage();
			if (proj_canvas_episode_detail.removeAdsText == null)
				proj_canvas_episode_detail.removeAdsText = new GS60_Android_Image();

			proj_canvas_episode_detail.removeAdsText.LoadImage("menu_remove_ads.jpg");

		}

		// The greyscale image is chosen by the selected episode. The array entry is cast to int,
		// so an entry of 3 loads "a_3.png". selected_episode must be a valid index into
		// EpisodeDetailGreyscaleImageArray whenever this image is loaded, or the lookup throws.
		if ((proj_canvas_episode_detail.greyscale_image != null) && (proj_canvas_episode_detail.greyscale_image.isLoaded())) {

			if (proj_canvas_episode_detail.greyscale_image != null)
				proj_canvas_episode_detail.greyscale_image.ReleaseImage();
			if (proj_canvas_episode_detail.greyscale_image == null)
				proj_canvas_episode_detail.greyscale_image = new GS60_Android_Image();

			proj_canvas_episode_detail.greyscale_image.LoadImage("a_" + (int) proj_canvas_episode_detail.EpisodeDetailGreyscaleImageArray[applet.menu_mgr.selected_episode]
					+ ".png");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox != null) && (proj_canvas_ebook_detail.menu_buttonbox.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox != null)
				proj_canvas_ebook_detail.menu_buttonbox.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox == null)
				proj_canvas_ebook_detail.menu_buttonbox = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox.LoadImage("menu_buttonbox_3.png");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox_pressed != null) && (proj_canvas_ebook_detail.menu_buttonbox_pressed.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox_pressed != null)
				proj_canvas_ebook_detail.menu_buttonbox_pressed.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox_pressed == null)
				proj_canvas_ebook_detail.menu_buttonbox_pressed = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox_pressed.LoadImage("menu_buttonbox_2.png");

		}

		if ((proj_canvas_ebook_detail.play_button != null) && (proj_canvas_ebook_detail.play_button.isLoaded())) {

			if (proj_canvas_ebook_detail.play_button != null)
				proj_canvas_ebook_detail.play_button.ReleaseImage();
			if (proj_canvas_ebook_detail.play_button == null)
				proj_canvas_ebook_detail.play_button = new GS60_Android_Image();

			proj_canvas_ebook_detail.play_button.LoadImage("menu_play2.png");

		}

		if ((proj_canvas_ebook_detail.background_image != null) && (proj_canvas_ebook_detail.background_image.isLoaded())) {

			if (proj_canvas_ebook_detail.background_image != null)
				proj_canvas_ebook_detail.background_image.ReleaseImage();
			if (proj_canvas_ebook_detail.background_image == null)
				proj_canvas_ebook_detail.background_image = new GS60_Android_Image();

			proj_canvas_ebook_detail.background_image.LoadImage("story_bg3.jpg");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox_banner_pressed != null) && (proj_canvas_ebook_detail.menu_buttonbox_banner_pressed.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox_banner_pressed != null)
				proj_canvas_ebook_detail.menu_buttonbox_banner_pressed.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox_banner_pressed == null)
				proj_canvas_ebook_detail.menu_buttonbox_banner_pressed = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox_banner_pressed.LoadImage("menu_buttonbox_5.jpg");

		}

		if ((proj_canvas_ebook_detail.menu_buttonbox_banner != null) && (proj_canvas_ebook_detail.menu_buttonbox_banner.isLoaded())) {

			if (proj_canvas_ebook_detail.menu_buttonbox_banner != null)
				proj_canvas_ebook_detail.menu_buttonbox_banner.ReleaseImage();
			if (proj_canvas_ebook_detail.menu_buttonbox_banner == null)
				proj_canvas_ebook_detail.menu_buttonbox_banner = new GS60_Android_Image();

			proj_canvas_ebook_detail.menu_buttonbox_banner.LoadImage("menu_buttonbox_6.jpg");

		}

		if ((proj_canvas_ebook_detail.removeAdsText != null) && (proj_canvas_ebook_detail.removeAdsText.isLoaded())) {

			if (proj_canvas_ebook_detail.removeAdsText != null)
				proj_canvas_ebook_detail.removeAdsText.ReleaseImage();
			if (proj_canvas_ebook_detail.removeAdsText == null)
				proj_canvas_ebook_detail.removeAdsText = new GS60_Android_Image();

			proj_canvas_ebook_detail.removeAdsText.LoadImage("menu_remove_ads.jpg");

		}

		if ((proj_canvas_ebook_detail.buyAllEbooksTextImage != null) && (proj_canvas_ebook_detail.buyAllEbooksTextImage.isLoaded())) {

			if (proj_canvas_ebook_detail.buyAllEbooksTextImage != null)
				proj_canvas_ebook_detail.buyAllEbooksTextImage.ReleaseImage();
			if (proj_canvas_ebook_detail.buyAllEbooksTextImage == null)
				proj_canvas_ebook_detail.buyAllEbooksTextImage = new GS60_Android_Image();

			proj_canvas_ebook_detail.buyAllEbooksTextImage.LoadImage("menu_remove_ads2.png");

		}

		// Same lookup as the episode-detail greyscale image, using the eBook canvas's own array
		// but the same selected_episode index.
		if ((proj_canvas_ebook_detail.greyscale_image != null) && (proj_canvas_ebook_detail.greyscale_image.isLoaded())) {

			if (proj_canvas_ebook_detail.greyscale_image != null)
				proj_canvas_ebook_detail.greyscale_image.ReleaseImage();
			if (proj_canvas_ebook_detail.greyscale_image == null)
				proj_canvas_ebook_detail.greyscale_image = new GS60_Android_Image();

			proj_canvas_ebook_detail.greyscale_image.LoadImage("a_" + (int) proj_canvas_ebook_detail.EpisodeDetailGreyscaleImageArray[applet.menu_mgr.selected_episode]
					+ ".png");

		}

		// The soft-button strip is reloaded through menu_mgr under the same loaded-only rule as
		// the earlier block for it.
		if ((menu_mgr.menuGraphicalSoftbuttons != null) && (menu_mgr.menuGraphicalSoftbuttons.isLoaded())) {

			if (menu_mgr.menuGraphicalSoftbuttons != null)
				menu_mgr.menuGraphicalSoftbuttons.ReleaseImage();
			if (menu_mgr.menuGraphicalSoftbuttons == null)
				menu_mgr.menuGraphicalSoftbuttons = new GS60_Android_Image();
			menu_mgr.menuGraphicalSoftbuttons.LoadImage("/menu_sb.png");

		}
		
		
		// These two canvases then reload their remaining images themselves. This runs after their
		// HUD, hint and sparkle fields have been handled above.
		proj_canvas_photohunt.reload_images();
		proj_canvas_objfind.reload_images();
		
				
		// The dimming image is only released; nothing here loads it again.
		if (episode_controller.bg_dimming__image != null) {
			episode_controller.bg_dimming__image.ReleaseImage();
		}
		
		// Rebuilds the fonts released at the start of this method; until this runs, those fonts
		// hold no images.
		GraphicalFontSetup();
	}


}

/*
 * Runs an episode as a script: each instruction is one text entry in text file 1, indexed by pc,
 * and its first character selects an action (sound, conversation, delay, background, minigame,
 * jump, ad, start marker or episode end). ExecuteNextInstruction runs instructions in a loop until
 * one waits on the player, advancing pc and calling applet.SaveGame after each one. The controller
 * is itself the active canvas: paint clamps the frame clock, advances the episode timer, draws the
 * current pseudo-canvas and any conversation, then flushes the queued sound and any deferred
 * script step. Conversation and minigame callbacks resume the script. SaveGame and LoadGame
 * persist pc and pc__last_canvas, so ResumeSavedEpisode can replay from the last canvas-switching
 * instruction.
 */
package com.pellerio.gameisafoot;

import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;

class PROJ_EpisodeController extends GS60_Canvas
{
	/**
	 * Holds the current instruction text; index 0 is the opcode and argument parsing starts at
	 * index 1.
	 */
	public StringBuffer inst = new StringBuffer (1023);
	/**
	 * Receives paint, key and touch events; it is null between a canvas being terminated and the
	 * next one being activated.
	 */
	public PROJ_Canvas_Base proj_cur_canvas = null;
	/**
	 * pc indexes entries in text file 1. pc__last_canvas is the pc of the last g, m, o or p
	 * instruction. inst_parse_index is the read cursor into inst. termination_condition is the
	 * second integer of an o or p instruction.
	 */
	public int pc, pc__last_canvas, inst_parse_index, termination_condition;
	/**
	 * Frame timing in milliseconds, set by paint; delta_time is clamped to 0..400.
	 */
	public int delta_time, now, old_time, time_offset;

	public GS60_Android_Image bg_dimming__image;
	/**
	 * Alpha of the dimming layer in the range 0..255; BackgroundDimming_CalculateAlpha moves it
	 * toward bg_dimming__target_alpha.
	 */
	public int bg_dimming__cur_alpha = 0;
	public int bg_dimming__target_alpha;

	/**
	 * Sound queued by PlaySound and consumed by ProcessSound; a value of 0 or less means nothing
	 * is queued.
	 */
	private int delayed_sound_request_id;
	private int delayed_click_callback_arg;
	/**
	 * parse_error is set by ParseError or directly by the j and m opcodes, and is cleared only in
	 * NewEpisode.
	 */
	private boolean parse_error, last_parse_ended_with_comma;
	public boolean parse_error_after_opcode;

	/**
	 * Record which non-script popup is showing, so Callback_ConversationComplete knows how to
	 * react when it closes.
	 */
	private boolean non_episode_conversation_popup, tip_conversation,
	time_penalty_conversation, show_time_penalty_warning_flag;

	/**
	 * Set when a scripted conversation ends; paint consumes it through
	 * ProcessDelayedExecuteNextInstruction on the next frame.
	 */
	private boolean delayed_execute_next_instruction_request;

	private int pc__last_ofi;
	/**
	 * Set to -1 by a fresh NewEpisode. It also names the dimming image that
	 * BackgroundDimming_CalculateAlpha loads.
	 */
	public int cur_ofi_num;

	public int cur_game_id; // 0 for Object Find, 1 for Photo Hunt
	public int cur_episode;
	public boolean active;
	private boolean time_penalty;
	/**
	 * Episode play time in milliseconds, advanced by paint and by time penalties in GetTimer.
	 */
	public int timer__episode;
	/**
	 * Last timer__episode value seen while no penalty was running; NewEpisode restores it plus
	 * 30000 ms if the save was taken during a penalty.
	 */
	private int time_before_penalty;
	public boolean hints_unlimited, time_unlimited;
	private boolean skip_to_next_activate_canvas;
	public boolean skip_to_start_command;
	private boolean tip_showed__key_functions, tip_showed__hints;

	/**************************************************************************
	 * Constructor, etc.
	 **************************************************************************/
	public PROJ_EpisodeController (GS60_Applet _applet)
	{
		super (_applet);
	}

	/**
	 * Hides the old pseudo-canvas, shows the new one, and clears its parse_to_start_command flag
	 * so it waits for a new s instruction.
	 */
	private void ActivatePseudoCanvas (PROJ_Canvas_Base canvas)
	{
		// Arms the applet's keypress-consuming counter with 4 before the canvas switch.
		applet.consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations = 4;
		if (proj_cur_canvas != null) proj_cur_canvas.hideNotify (1);
		proj_cur_canvas = canvas;
		if (proj_cur_canvas != null)
		{
			proj_cur_canvas.showNotify (1);
		}
		proj_cur_canvas.parse_to_start_command = false;
	}

	/**************************************************************************
	 * Instruction Parser
	 **************************************************************************/
	public void ParseError ()
	{
		// Only the first error is recorded. Later errors in the same instruction do not overwrite
		// parse_error_after_opcode.
		if (!parse_error)
		{
			parse_error = true;
			// Records whether the first error happened after the opcode position (index 0).
			parse_error_after_opcode = (inst_parse_index == 0) ? false : true;
		}
	}

	public boolean ParseIsEoln ()
	{
		return inst_parse_index >= inst.length ();
	}

	/**
	 * Reads an optional '-', then decimal digits, then consumes one following character, which
	 * must be ',' or ';'. For "a12,3" starting at index 1, it returns 12, sets
	 * last_parse_ended_with_comma and leaves the index at 4. The next call returns 3 and hits end
	 * of line, so the flag stays false.
	 */
	public int ParseInt ()
	{
		int ret_val;
		int int_sign = 1;
		boolean error;
		if (inst.charAt (inst_parse_index) == '-') // support for negative ints
		{
			int_sign = -1;
			inst_parse_index++;
		}
		ret_val = 0;
		// Remains true only if no digit follows, as in "a,", which reports a parse error and
		// returns 0.
		error = true;
		while (!ParseIsEoln ()
				&& (inst.charAt (inst_parse_index) >= '0'
						&& inst.charAt (inst_parse_index) <= '9'))
		{
			error = false;
			ret_val *= 10;
			ret_val += inst.charAt (inst_parse_index) - '0';
			inst_parse_index++;
		}
		if (error)
		{
			ParseError ();
		}
		// Reflects only the separator consumed by this call.
		last_parse_ended_with_comma = false;
		if (!ParseIsEoln ())
		{
			if (inst.charAt (inst_parse_index) == ',')
			{
				last_parse_ended_with_comma = true;
			}
			else if (inst.charAt (inst_parse_index) != ';')
			{
				ParseError ();
			}
			// Consumes the character even when it is not a valid separator, so parsing continues
			// after the error.
			inst_parse_index++;
		}
		return (ret_val * int_sign);
	}

	/**
	 * Runs the instruction at pc, then adds entry_pc_offset to pc and repeats while the opcode set
	 * keep_parsing. Later iterations always step by 1. A j instruction can replace the step for
	 * its own iteration.
	 */
	private void ExecuteNextInstruction (int entry_pc_offset)
	{
		delayed_execute_next_instruction_request = false;
		boolean keep_parsing;
		do
		{
			keep_parsing = false;
			inst.setLength (0);
			// Appends text entry pc of file 1, the file that NewEpisode loads for the episode.
			applet.external_text_mgr.AppendStringBuffer (inst, 1, pc);

			inst_parse_index = 1;
			last_parse_ended_with_comma = false;
			switch (inst.charAt (0))
			{
			// Queues a sound and falls through to the next instruction. While skipping, the sound
			// is not played.
			case 'a':
				keep_parsing = true; // keep parsing to next command
				if (!skip_to_next_activate_canvas && !skip_to_start_command)
				{
					PlaySound (ParseInt ());
				}
				break;

			// Arguments are avatar number, position, and the rest of the line as text:
			// "c2,1,Hello" shows "Hello" with avatar 2 at position 1. The loop then stops until
			// Callback_ConversationComplete. While skipping, it continues instead, though the
			// dimming still goes dark.
			case 'c':
			{
				BackgroundDimming_TransitionTo (true);
				if (!skip_to_next_activate_canvas && !skip_to_start_command)
				{
					int avatar_num = ParseInt ();
					int avatar_pos = ParseInt ();
					if (!parse_error)
					{
						applet.menu_mgr.sb_large.setLength (0);
						while (!ParseIsEoln ())
							applet.menu_mgr.sb_large
									.append (inst.charAt (inst_parse_index++));
						applet.conversation_controller.ActivateConversation
								(avatar_num, avatar_pos,
										applet.menu_mgr.sb_large.toString (),
										false, true);
					}
				}
				else
					keep_parsing = true;
			}
				break;
				
			case 'd':
			{
				BackgroundDimming_TransitionTo (true);
				if (!skip_to_next_activate_canvas && !skip_to_start_command)
				{
					// The argument is in tenths of a second, so "d15" gives a 1500 ms delay.
					int delay_msec = ParseInt ()*100;
					applet.conversation_controller.ActivateDelay (delay_msec);
				}
				else
					keep_parsing = true;
			}
				break;

			// Ends the loop. pc is still advanced and the game saved, now with active false and
			// the episode counted as complete.
			case 'e':
				skip_to_next_activate_canvas = false;
				skip_to_start_command = false;
				TerminateEpisode ();
				active = false;
				
				applet.mask_episode_complete[cur_episode] = true;
				applet.count__complete_episodes++;
				
				applet.menu_mgr.ActivateMenu (103);
				break;

			case 'g':
			{
				skip_to_next_activate_canvas = false;
				if (proj_cur_canvas != null)
				{
					proj_cur_canvas.Terminate ();
					proj_cur_canvas = null;
				}
    			if (bg_dimming__image != null)
    			{
    				bg_dimming__image.ReleaseImage ();
    			}
				// Set before pc advances, so ResumeSavedEpisode re-runs this instruction.
				pc__last_canvas = pc;
				keep_parsing = true;
				
   				int bg_image_num = ParseInt ();				
   				int r = ParseInt ();
   				int g = ParseInt ();
   				int b = ParseInt ();
   				
				if (!parse_error)
				{
					ActivatePseudoCanvas (applet.generic_bg);
					// Packs r, g, b as 0xRRGGBB: 255, 128, 0 gives 16711680 + 32768 + 0 =
					// 16744448.
					applet.generic_bg.ActivateGenericBG (bg_image_num, (r<<16)+(g<<8)+b);
				}
			}
				break;

			// Arguments are type and step count; "j0,3" moves pc by 3 instead of 1, passing over
			// two instructions. Types 1 and 3 are accepted but leave the step at its current
			// value. Any other type sets parse_error directly, leaving parse_error_after_opcode
			// unchanged.
			case 'j':
			{
				keep_parsing = true;
				int type = ParseInt ();
				int jump_steps = ParseInt ();
				if (!parse_error)
				{
					switch (type)
					{
					case 0:
					case 1:
					case 2:
					case 3:
						// only types 0 and 2 change the step
						if (type == 2 || type == 0)
						{
							entry_pc_offset = jump_steps;
						}
						break;

					default:
						parse_error = true;
						break;
					}
				}
			}
				break;

			case 'm':
			{
				skip_to_next_activate_canvas = false;
				if (proj_cur_canvas != null)
				{
					proj_cur_canvas.Terminate ();
					proj_cur_canvas = null;
				}
    			if (bg_dimming__image != null)
    			{
    				bg_dimming__image.ReleaseImage ();
    			}
				pc__last_canvas = pc;
				keep_parsing = true;
				// Only minigame 1 is handled, with an image number and a position; any other id
				// sets parse_error directly.
				int minigame_id = ParseInt ();
				switch (minigame_id)
				{
				case 1: // Book Conversation
				{
					int img_num = ParseInt ();
					int img_position = ParseInt ();
					if (!parse_error)
					{
						ActivatePseudoCanvas (applet.proj_canvas_bookconv);
						applet.proj_canvas_bookconv.ActivateBookConversation (img_num, img_position);
					}
				}
					break;

				default:
					parse_error = true;
					break;
				}
			}
				break;

			// Arguments are the file number and termination_condition; 'o' selects the object-find
			// canvas (game id 0) and 'p' the photo-hunt canvas (game id 1). keep_parsing stays
			// true, so the following instructions run until an s stops the loop.
			case 'o':
			case 'p':
			{
				skip_to_next_activate_canvas = false;
				if (proj_cur_canvas != null)
				{
					proj_cur_canvas.Terminate ();
					proj_cur_canvas = null;
				}
    			if (bg_dimming__image != null)
    			{
    				bg_dimming__image.ReleaseImage ();
    			}
				pc__last_canvas = pc;
				keep_parsing = true;
				if (pc__last_ofi != pc)
				{
					pc__last_ofi = pc;
				}
				int old_ofi_num = cur_ofi_num;
				cur_ofi_num = ParseInt ();
				// A new file snaps the dimming fully dark and forces both canvases to parse their
				// object list again. The next step then fades the dimming back out.
				if (cur_ofi_num != old_ofi_num)
				{
					BackgroundDimming_SetTo (true);
					applet.proj_canvas_objfind.object_list_command_already_parsed = false;
					applet.proj_canvas_photohunt.object_list_command_already_parsed = false;
				}

				BackgroundDimming_TransitionTo (false);
				termination_condition = ParseInt ();

				if (inst.charAt (0) == 'o')
				{
					cur_game_id = 0;
					if (applet.proj_canvas_objfind.ParseOfiFile (cur_ofi_num, 0))
					{
						ActivatePseudoCanvas (applet.proj_canvas_objfind);
						applet.proj_canvas_objfind.ActivateObjFind ();
					}
					else
					{
						// A failed file parse returns without advancing pc or saving, leaving pc
						// on this instruction.
						return;
					}
				}
				else if (inst.charAt (0) == 'p')
				{
					cur_game_id = 1;
					if (applet.proj_canvas_photohunt.ParseOfiFile (cur_ofi_num, 1))
					{
						ActivatePseudoCanvas (applet.proj_canvas_photohunt);
						applet.proj_canvas_photohunt.ActivatePhotoHunt ();
					}
					else
					{
						return;
					}
				}
			}
				break;

			// Marks the point where the current canvas starts play and stops the loop. While
			// skip_to_next_activate_canvas is set, it is passed over instead.
			case 's':
			{
				BackgroundDimming_TransitionTo (false);
				if (skip_to_next_activate_canvas)
				{
					keep_parsing = true;
				}
				else
				{
					keep_parsing = false;
					skip_to_start_command = false;
					proj_cur_canvas.parse_to_start_command = true;
				}
			}
				break;
				
			case 'y': // show interstitial only
			{
			      keep_parsing = true;
					// The parsed argument plus 1 is passed to the applet's ad check; "y" only
					// preloads an interstitial.
					if (applet.shouldShowAdInGame(ParseInt () + 1))
					    applet.ad_mgr.Interstitial_Preload (  );  
			}
				break;        
				
			case 'z': // show interstitial with some spacing between each interstitial
			{
			      keep_parsing = true;
					if (applet.shouldShowAdInGame(ParseInt () + 1))
					    if ((int)(System.currentTimeMillis() / 1000) - applet.lastOverallAdTime > 45){ //stagger based on overall time, not ad time
					    	applet.lastOverallAdTime = (int)(System.currentTimeMillis() / 1000);
					    	applet.ad_mgr.Interstitial_Show ( 0, 0 );  
					    }
			}
				break;     

			default:
				ParseError ();
				break;
			}
			// An error opens menu 108 and returns before pc moves or the game is saved.
			if (parse_error)
			{
				applet.menu_mgr.ActivateMenu (108); // parse error message
				return;
			}
			pc += entry_pc_offset;
			entry_pc_offset = 1;

			// Runs after every completed instruction, including each one a single call loops
			// through.
			applet.SaveGame (true, 1);

		}
		while (keep_parsing);
	}

	/**
	 * Writes a fixed sequence: state and pc values, then five flags for each of 100 object slots,
	 * then list-parsed flags, counters, timers, tip flags and options. LoadGame must read the same
	 * sequence, and each mask array needs at least 100 entries.
	 */
	public void SaveGame (OutputStream handle) throws Exception
	{
		applet.LoadSave_WriteBool (handle, active);
		applet.LoadSave_Write32 (handle, cur_episode);
		applet.LoadSave_Write32 (handle, pc);
		applet.LoadSave_Write32 (handle, pc__last_canvas);

		for (int j = 0; j < 100; j++)
		{
			applet.LoadSave_WriteBool (handle, applet.proj_canvas_objfind.mask__obj_draw[j]);
			applet.LoadSave_WriteBool (handle, applet.proj_canvas_objfind.mask__obj_find_left[j]);
			applet.LoadSave_WriteBool (handle, applet.proj_canvas_objfind.mask__obj_find_original[j]);
			applet.LoadSave_WriteBool (handle, applet.proj_canvas_photohunt.mask__obj_draw[j]);
			applet.LoadSave_WriteBool (handle, applet.proj_canvas_photohunt.mask__obj_find_left[j]);
		}
		applet.LoadSave_WriteBool (handle, applet.proj_canvas_objfind.object_list_command_already_parsed);
		applet.LoadSave_WriteBool (handle, applet.proj_canvas_photohunt.object_list_command_already_parsed);

		applet.LoadSave_Write32 (handle, applet.episode__total_num_of_hints);
		applet.LoadSave_Write32 (handle, applet.episode__total_time_penalty);
		applet.LoadSave_Write32 (handle, applet.episode__hints_usage);
		applet.LoadSave_Write32 (handle, timer__episode);
		applet.LoadSave_Write32 (handle, time_before_penalty);
		applet.LoadSave_WriteBool (handle, time_penalty);

		applet.LoadSave_WriteBool (handle, tip_showed__key_functions);
		applet.LoadSave_WriteBool (handle, tip_showed__hints);

		applet.LoadSave_Write32 (handle, pc__last_ofi);
		applet.LoadSave_Write32 (handle, cur_ofi_num);
		applet.LoadSave_WriteBool (handle, hints_unlimited);
		applet.LoadSave_WriteBool (handle, time_unlimited);
		applet.LoadSave_WriteBool (handle, skip_to_next_activate_canvas);
	}

	// Must read fields in the same order as SaveGame writes them
	public void LoadGame (InputStream handle) throws Exception
	{
		// Restores fields only; ResumeSavedEpisode is what replays the script from
		// pc__last_canvas.
		active = applet.LoadSave_ReadBool (handle);
		cur_episode = applet.LoadSave_ReadS32 (handle);
		pc = applet.LoadSave_ReadS32 (handle);
		pc__last_canvas = applet.LoadSave_ReadS32 (handle);

		for (int j = 0; j < 100; j++)
		{
			applet.proj_canvas_objfind.mask__obj_draw[j] = applet.LoadSave_ReadBool (handle);
			applet.proj_canvas_objfind.mask__obj_find_left[j] = applet.LoadSave_ReadBool (handle);
			applet.proj_canvas_objfind.mask__obj_find_original[j] = applet.LoadSave_ReadBool (handle);
			applet.proj_canvas_photohunt.mask__obj_draw[j] = applet.LoadSave_ReadBool (handle);
			applet.proj_canvas_photohunt.mask__obj_find_left[j] = applet.LoadSave_ReadBool (handle);
		}

		applet.proj_canvas_objfind.object_list_command_already_parsed = applet.LoadSave_ReadBool (handle);
		applet.proj_canvas_photohunt.object_list_command_already_parsed = applet.LoadSave_ReadBool (handle);

		applet.episode__total_num_of_hints = applet.LoadSave_ReadS32 (handle);
		applet.episode__total_time_penalty = applet.LoadSave_ReadS32 (handle);
		applet.episode__hints_usage = applet.LoadSave_ReadS32 (handle);
		timer__episode = applet.LoadSave_ReadS32 (handle);
		time_before_penalty = applet.LoadSave_ReadS32 (handle);
		time_penalty = applet.LoadSave_ReadBool (handle);

		tip_showed__key_functions = applet.LoadSave_ReadBool (handle);
		tip_showed__hints = applet.LoadSave_ReadBool (handle);

		pc__last_ofi = applet.LoadSave_ReadS32 (handle);
		cur_ofi_num = applet.LoadSave_ReadS32 (handle);
		hints_unlimited = applet.LoadSave_ReadBool (handle);
		time_unlimited = applet.LoadSave_ReadBool (handle);
		skip_to_next_activate_canvas = applet.LoadSave_ReadBool (handle);
	}

	/**
	 * Returns false, changing nothing, if the episode's decompressor cannot be loaded. Otherwise
	 * it loads the episode text and makes this the active canvas. A fresh start resets counters
	 * and runs the script from pc 0. On resume, the script state is left as it is.
	 */
	public boolean NewEpisode (int episode_num, boolean resuming)
	{
		if (applet.external_text_mgr.LoadDecompressor
				(1, "/epi_huf_" + episode_num + "_"))
		{
			applet.external_text_mgr.LoadFile (1, 1, "/epi_txt_" + episode_num + "_");
			applet.quit_from_game_play = true;
			applet.menu_mgr.network_updates__download_try_count = 0;
			cur_episode = episode_num;
			applet.ActivateCanvas (this);
			parse_error = false;
			active = true;
			non_episode_conversation_popup = false;
			tip_conversation = false;
			time_penalty_conversation = false;
			applet.conversation_controller.active = false;
			applet.mask_episode_seen[cur_episode] = true;

			if (!resuming)
			{
				cur_ofi_num = -1;
				hints_unlimited = true;
				// An episode time limit of 127 minutes means the episode is untimed.
				time_unlimited = (applet.episode__total_time_min[cur_episode] == 127);
				time_penalty = false;
				skip_to_next_activate_canvas = false;
				skip_to_start_command = false;
				applet.episode__total_time_penalty = 0;
				applet.episode__hints_usage = 0;
				pc__last_ofi = -1;
				timer__episode = 0;

				pc = 0;
				applet.proj_canvas_objfind.object_list_command_already_parsed = false;
				applet.proj_canvas_photohunt.object_list_command_already_parsed = false;
				ExecuteNextInstruction (1);

				// Usage counters for episode starts use id 4000 plus the episode number.
				applet.UsageTracking_Increment (0, cur_episode + 4000, 1);
			}
			if (time_penalty)
			{
				// A save taken during a penalty resumes at the pre-penalty time plus 30 seconds.
				timer__episode = time_before_penalty + 30 * 1000;
			}
			time_penalty = false;

			return true;
		}
		return false;
	}

	public void ResumePausedEpisode ()
	{
		applet.ActivateCanvas (this);
	}

	/**
	 * Replays the last canvas instruction with a step chosen so that pc returns to pc - 1. With
	 * pc__last_canvas 10 and pc 14, offset is 3: instruction 10 runs, pc becomes 13, and if that
	 * instruction keeps parsing, execution continues from 13.
	 */
	public void ResumeSavedEpisode ()
	{
		int offset = pc - pc__last_canvas;
		offset--;
		pc = pc__last_canvas;
		ExecuteNextInstruction (offset);
	}

	public void TerminateEpisode ()
	{
		if (proj_cur_canvas != null)
		{
			proj_cur_canvas.Terminate ();
			proj_cur_canvas = null;
		}
		if (bg_dimming__image != null)
		{
			bg_dimming__image.ReleaseImage ();
		}
		applet.conversation_controller.CleanUp ();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// MINIMAL COPY-PASTE CODE CALLBACK SECTION
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private int GetMktgTextID (int text_id_first, boolean use_flag)
	{
		// Ignores use_flag; text_id_first 10 gives 13.
		return text_id_first + 3;// use text set id 3
	}

	public void Callback_ObjectClick (int obj, int game_id)
	{
		// Stored for every click, though only objects below 98 are forwarded, and only for game
		// ids 0 and 1.
		delayed_click_callback_arg = obj;
		if (obj < 98)
		{
			switch (game_id)
			{
			case 0: // object finding
				applet.proj_canvas_objfind.GeneralObjectClick_Execute (obj);
				break;
			case 1: // photo hunt
			applet.proj_canvas_photohunt.GeneralObjectClick_Execute (obj);
				break;
			default:
				break;
			}
		}
	}

	public void Callback_HintsUsageWarning ()
	{
		// Warns when one hint remains (text 122) and when none remain (text 123).
		if (applet.episode__total_num_of_hints == 1)
		{
			ShowPopupMessage (0, 122, 2, 8, false);
		}
		if (applet.episode__total_num_of_hints == 0)
		{
			ShowPopupMessage (0, 123, 1, 0, false);
		}
	}

	public void ProcessDelayedExecuteNextInstruction ()
	{
		if (delayed_execute_next_instruction_request)
		{
			delayed_execute_next_instruction_request = false;
			ExecuteNextInstruction (1);
		}
	}

	public void Callback_ConversationComplete ()
	{
		// A popup that is not part of the script only clears its own flag. After a time-limit
		// popup, it also tears down the canvas and opens menu 101.
		if (non_episode_conversation_popup)// popups outside the episode
		// script don't advance the script
		{

			delayed_execute_next_instruction_request = false;
			if (time_penalty_conversation)
			{
				time_penalty_conversation = false;
			}
			else if (tip_conversation)
			{
				if (!tip_showed__key_functions)
				{
					tip_showed__key_functions = true;
				}
				else if (!tip_showed__hints)
				{
					tip_showed__hints = true;
				}
				tip_conversation = false;
			}
			// otherwise, it was a time elapsed conversation
			else if (timer__episode >= applet.episode__total_time_min[cur_episode] * 60 * 1000
					&& !time_unlimited)
			{
				proj_cur_canvas.object_list_command_already_parsed = false;
				if (proj_cur_canvas != null)
				{
					proj_cur_canvas.Terminate ();
					proj_cur_canvas = null;
				}
    			if (bg_dimming__image != null) // image for background dimming
    			{
    				bg_dimming__image.ReleaseImage ();
    			}
				applet.menu_mgr.ActivateMenu (101);
			}

			non_episode_conversation_popup = false;
		}
		else
		{
			// Defers the next script step to paint, so it does not run inside the conversation's
			// callback.
			delayed_execute_next_instruction_request = true;
		}
	}

	public void Callback_ConversationSkip ()
	{
		// Makes a, c and d pass over until an s or e instruction clears the flag. Usage counters
		// for skips use id 4500 plus the episode number.
		skip_to_start_command = true;
		ExecuteNextInstruction (1);

		applet.UsageTracking_Increment (0, cur_episode + 4500, 1);
	}

	public void Callback_ObjectFindingComplete ()
	{
		// Clearing these flags makes the next o instruction re-read the object list and wait for a
		// new s.
		proj_cur_canvas.object_list_command_already_parsed = false;
		proj_cur_canvas.parse_to_start_command = false;
		ExecuteNextInstruction (1);
	}

	public void Callback_PhotoHuntComplete ()
	{
		proj_cur_canvas.object_list_command_already_parsed = false;
		proj_cur_canvas.parse_to_start_command = false;
		ExecuteNextInstruction (1);
	}

	public void Callback_BrowserLaunch () {}

	public void Callback_ShowTipsAtTheFirstLaunch ()
	{
		// Does nothing while a script step is waiting for paint to execute it.
		if (!delayed_execute_next_instruction_request)
		{
			tip_showed__key_functions = true;
			if (!tip_showed__key_functions && cur_episode != 0)
			{
				tip_conversation = true;
				ShowPopupMessage (0, 124,
						2, 8, false);
			}
			else if (!tip_showed__hints && cur_episode != 0)
			{
				tip_conversation = true;
				ShowPopupMessage (0, 125,
						1, 0, false);
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// (END OF) MINIMAL COPY-PASTE CODE CALLBACK SECTION
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// pressing a touchscreen callback
	public void touchEvent (int type)
	{
		// An active conversation takes touch input ahead of the canvas.
		if (applet.conversation_controller.active)
		{
			applet.conversation_controller.TouchEventCallback (type);
		}
		else if (proj_cur_canvas != null)
		{
			proj_cur_canvas.TouchEventCallback (type);
		}
	}

	public void PlaySound (int sound_num)
	{
		if (applet.m_GS60_SoundMgr.IsSoundEnabled ())
		{
			// Only the latest request is kept; while sound is disabled, requests are dropped.
			delayed_sound_request_id = sound_num;
		}
	}

	public void ProcessSound ()
	{
		if (delayed_sound_request_id > 0)
		{
			// The request is discarded, not retried, if a sound is already playing.
			if (applet.m_GS60_SoundMgr.IsIdle ()) // only play when no sound is playing
			{
				applet.m_GS60_SoundMgr.Play
						(applet.sound_effect[delayed_sound_request_id],
								50, 0);
			}
			delayed_sound_request_id = 0;
		}
	}

	private void ShowPopupMessage (int file_id, int text_id, int avatar_id,
			int avatar_pos, boolean browser_launch)
	{
		// to avoid dialogues from being stacked if they are invoked in the same
		// instruction cycle
		if (!applet.conversation_controller.active)
		{
			applet.menu_mgr.sb_large.setLength (0);
			applet.external_text_mgr.AppendStringBuffer
					(applet.menu_mgr.sb_large, file_id, text_id);
			if (applet.menu_mgr.sb_large.length () != 1
					|| applet.menu_mgr.sb_large.charAt (0) != ' ')
			{
				applet.conversation_controller.ActivateConversation
						(avatar_id, avatar_pos,
								applet.menu_mgr.sb_large.toString (),
								browser_launch, false);
				non_episode_conversation_popup = true;
			}
		}
	}

	/**
	 * Adds any running time penalty to the episode timer, checks the time limit, and writes the
	 * timer as m:ss. For example, 125000 ms gives minutes 2 and seconds 5, so the text is "2:05".
	 */
	public void GetTimer (StringBuffer sb)
	{
		// While GetTimePenalty returns non-zero, each call adds that amount to the timer; the
		// warning popup appears only once per penalty.
		time_penalty = (proj_cur_canvas.GetTimePenalty () != 0);
		if (time_penalty)
		{
			if (!show_time_penalty_warning_flag)
			{
				ShowPopupMessage (0, 121, 1, 0, false);
				show_time_penalty_warning_flag = true;
				time_penalty_conversation = true;
			}
			timer__episode += proj_cur_canvas.GetTimePenalty ();
			if (proj_cur_canvas.IsTimePenaltyDone ())
			{
				proj_cur_canvas.ResetTimePenalty ();
			}
		}
		else
		{
			time_before_penalty = timer__episode;
			show_time_penalty_warning_flag = false;
		}

		int minutes = timer__episode / 1000 / 60;
		int seconds = timer__episode / 1000 % 60;

		// For a 10-minute limit, the threshold is 600000 ms. Reaching it stops the episode and
		// shows text 120; when that popup closes, Callback_ConversationComplete ends the scene.
		if (timer__episode >= applet.episode__total_time_min[cur_episode] * 60 * 1000 && !time_unlimited)
		{
			active = false;
			ShowPopupMessage (0, 120, 1, 0, false);
		}
		// formatted as m:ss
		sb.setLength (0);
		sb.append (minutes);
		sb.append (":");
		if (seconds < 10)
			sb.append (0);
		sb.append (seconds);
	}

	public void showNotify (int state)
	{
		// Entering the episode drops the menu music and assets, any queued sound, and any deferred
		// script step.
		applet.m_GS60_SoundMgr.Music_StopAndUnload ();
		applet.UnloadMenuAssets ();
		delayed_sound_request_id = 0;
		delayed_execute_next_instruction_request = false;

		if (proj_cur_canvas != null)
			proj_cur_canvas.showNotify (state);
	}

	public void hideNotify (int state)
	{
		if (proj_cur_canvas != null)
			proj_cur_canvas.hideNotify (state);
		// State 2 also cleans up the conversation and terminates the canvas, but the
		// proj_cur_canvas reference is kept.
		if (state == 2)
		{
			applet.conversation_controller.CleanUp ();
			if (proj_cur_canvas != null)
				proj_cur_canvas.Terminate ();
		}
	}

	/**
	 * Moves alpha toward the target, using a frame time capped at 75 ms. Fading out runs at 255
	 * per 2000 ms and fading in at 255 per 1000 ms: a 75 ms frame gives steps of 9 and 19. Returns
	 * false without change when alpha should rise but scale_to_default is false.
	 */
	public boolean BackgroundDimming_CalculateAlpha (boolean scale_to_default)
	{

		// cap the time step to 75 ms
		int actual_delta_time = delta_time;
		if (actual_delta_time > 75)
			actual_delta_time = 75;

		if (bg_dimming__cur_alpha != bg_dimming__target_alpha)
		{
			int delta_alpha;
			if (bg_dimming__cur_alpha > bg_dimming__target_alpha)
			{
				delta_alpha = actual_delta_time * 255 / 2000;
			}
			else
			{
				delta_alpha = actual_delta_time * 255 / 1000;
			}
			if (bg_dimming__cur_alpha < bg_dimming__target_alpha)
			{
				if (scale_to_default)
				{
					bg_dimming__cur_alpha += delta_alpha;
					if (bg_dimming__cur_alpha > bg_dimming__target_alpha)
					{
						bg_dimming__cur_alpha = bg_dimming__target_alpha;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				bg_dimming__cur_alpha -= delta_alpha;
				if (bg_dimming__cur_alpha < bg_dimming__target_alpha)
				{
					bg_dimming__cur_alpha = bg_dimming__target_alpha;
				}
			}
		}
		// While any dimming is visible, the image "/intro_" plus cur_ofi_num plus ".jpg" is loaded
		// if it is not already loaded.
		if (bg_dimming__cur_alpha != 0)
		{
			if (bg_dimming__image == null || !bg_dimming__image.isLoaded ())
			{
				if (bg_dimming__image == null)
				{
					bg_dimming__image = new GS60_Android_Image ();
				}
				bg_dimming__image.LoadImage ("/intro_" + cur_ofi_num + ".jpg");
			}
		}
		return true;
	}

	public void BackgroundDimming_SetTo (boolean going_dark)
	{
		int a = (going_dark) ? 255 : 0; // sets the alpha immediately, no transition
		bg_dimming__target_alpha = a;
		bg_dimming__cur_alpha = a;
	}

	/**
	 * Sets only the target; BackgroundDimming_CalculateAlpha moves the current alpha toward it
	 * over later frames.
	 */
	public void BackgroundDimming_TransitionTo (boolean going_dark)
	{
		int a = (going_dark) ? 255 : 0;
		bg_dimming__target_alpha = a;
	}

	public void paint ()
	{
		applet.checkForInternet();
		
		// time_offset keeps the clock continuous after long gaps. For a 1000 ms gap, delta is
		// capped at 400 and time_offset drops by 600, so the next frame measures a normal delta
		// again.
		now = (int) SystemClock.uptimeMillis () + time_offset;
		delta_time = now - old_time;

		if (delta_time < 0)
			delta_time = 0;

		if (delta_time > 400)
		{
			// add to time_offset so that it stays where it should be
			time_offset -= delta_time - 400;
			now = old_time + 400;
			delta_time = 400;
		}
		old_time = now;

		applet.UsageTracking_Increment (1, 
				24500, delta_time);

		if (proj_cur_canvas != null)
		{
			proj_cur_canvas.paint ();
		}

		if (applet.conversation_controller.active)
		{
			applet.conversation_controller.paint ();
		}
		else if (active && !delayed_execute_next_instruction_request
				&& proj_cur_canvas != null && proj_cur_canvas.ClockRunning ())
		{
			applet.UsageTracking_Increment (1,
					cur_episode + 21000, delta_time);

			if (proj_cur_canvas.parse_to_start_command)
			{
				// Time after the start marker is also tracked per file, with id 24000 plus
				// cur_ofi_num.
				applet.UsageTracking_Increment (1,
						cur_ofi_num + 24000, delta_time);
				
			}
			timer__episode += delta_time;
		}

		ProcessSound ();

		// Runs after drawing, so a deferred script step starts on a frame after the conversation
		// closed.
		ProcessDelayedExecuteNextInstruction ();

		applet.PageFlip ();
		// Re-arms the applet's one-shot timer with 100 at the end of every frame.
		applet.ResetOneShotTimer (100, false);
	}

	public void keyPressed (int ctrl_word)
	{
		// Input is ignored while a canvas switch, a deferred script step or a queued sound is
		// pending. Keys 2 and 3 play sound 4 and open menu 109; other keys go to the conversation
		// first, then the canvas.
		if (applet.next_canvas == null && !delayed_execute_next_instruction_request
				&& delayed_sound_request_id <= 0)
		{
			if (ctrl_word == 2
					|| ctrl_word == 3)
			{
				if (applet.m_GS60_SoundMgr.IsIdle ()) // only play when no sound is playing
				{
					applet.m_GS60_SoundMgr.Play
							(applet.sound_effect
									[4],
									50, 0);
				}

				applet.menu_mgr.ActivateMenu (109);
			}
			else if (applet.conversation_controller.active)
			{
				applet.conversation_controller.keyPressed (ctrl_word);
			}
			else if (proj_cur_canvas != null)
			{
				proj_cur_canvas.keyPressed (ctrl_word);
			}
		}
	}

	public void keyReleased (int ctrl_word)
	{
		// Key releases reach the canvas only when no conversation is showing.
		if (!applet.conversation_controller.active && proj_cur_canvas != null)
		{
			proj_cur_canvas.keyReleased (ctrl_word);
		}
	}

	public void ForceCompleteCurrentScene ()
	{
		if (active && !applet.conversation_controller.active)
		{
			// The object-find canvas is checked first, so the photo-hunt branch runs only when it
			// is null. In any other case, menu 109 opens.
			if (applet.proj_canvas_objfind != null)
			{
				ResumePausedEpisode ();
				applet.proj_canvas_objfind.ForceComplete_DEBUG ();
				Callback_ObjectFindingComplete ();
				return;
			}
			else if (applet.proj_canvas_photohunt != null)
			{
				ResumePausedEpisode ();
				applet.proj_canvas_photohunt.ForceComplete_DEBUG ();
				Callback_PhotoHuntComplete ();
				return;
			}
		}
		applet.menu_mgr.ActivateMenu (109);
	}

	/* Multi-touch messages, forwarded to the current canvas. */
	public void touchEvent_MultiTouch(int type, int finger)
	{
		if(proj_cur_canvas != null)
		{
			proj_cur_canvas.TouchEventMultiTouchCallback(type, finger);
		}
	}
	
	/**************************************************************************
	 * Forwards a pinch to the current canvas
	 * 
	 * @param cx - x coord of the pinch center
	 * @param cy - y coord of the pinch center
	 **************************************************************************/
	public void touchEvent_MultiTouch_Pinch(int pinch, int cx, int cy)
	{
		if(proj_cur_canvas != null)
		{
			proj_cur_canvas.TouchEventPinchCallback(pinch, cx, cy);
		}
	}

}

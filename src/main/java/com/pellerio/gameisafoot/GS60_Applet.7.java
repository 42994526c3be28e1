package com.pellerio.gameisafoot;
import android.content.Context;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class GS60_Applet {

	private GS60_Applet applet;
	private boolean usage_tracking_timeline__presently_flushing_file;
	private String[] external_param__tags;
	private String[] external_param__values_string;
	private String[] external_param__values_filename;
	private int external_param__num_tag_values;


	// Adler-32 checksum, used for fast PNG loading. The sums are reduced every 5552 bytes so they can't overflow.
	public long png_checksum__adler32(byte[] buf, int off, int count) {
		long s1 = 1; //Adler s1
		long s2 = 0; //Adler s2

		while (count > 0) {
			int big_loop_count;
			if(count>=5552){
				// 347 passes of 16 bytes is 5552 bytes, the block length after which both sums are
				// reduced modulo 65521.
				big_loop_count = 347; // 5552 bytes in blocks of 16
				count -= 5552;
			} else {
				int small_loop_count = count;
				// The remainder is split into whole 16-byte passes and leftover bytes. For
				// example, 1000 bytes gives 62 passes (992 bytes) and 8 single bytes, which are
				// summed first.
				big_loop_count = small_loop_count >> 4;
				small_loop_count -= big_loop_count << 4;
				count = 0;
				while (small_loop_count > 0) {
					// Masking with 0xff treats each signed Java byte as 0..255.
					s1 += (long)(buf[off++] & 0xff);
					s2 += s1;
					small_loop_count--;
				}
			}
			// Unrolled loop, 16 bytes per pass
			while(big_loop_count>0){
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				s1 += (long)(buf[off++] & 0xff);
				s2 += s1;
				big_loop_count--;
			}

			// Both sums are reduced after every block, so the order of the single bytes and the
			// passes inside a block does not change the result.
			s1 %= 65521;
			s2 %= 65521;
		}
		// Adler-32 packs s2 into the high 16 bits and s1 into the low 16. An empty buffer (count
		// 0) returns 1, since s1 starts at 1 and s2 at 0.
		return (long)((((s2 << 16) | s1)));
	}

	public void UsageTracking_Timeline__LoadState() {

		InputStream state_file;
		try {
			state_file = new BufferedInputStream(GS60_Android_Main.gs60_android_main.openFileInput("gs60_i3tl_state.sav"));
			if(state_file!=null) {
				// A first byte other than 10 counts as an unreadable state file. The stream is
				// then dropped and the reads below work with a null stream.
				int magic_init_value = applet.LoadSave_ReadU8(state_file);
				if(magic_init_value!=10) {
					try{
						state_file.close();
					} catch(Exception E3) {
					}
					state_file=null;
				}
			}
		} catch (Exception E1) {
			state_file=null;
		}
		
		// These reads run even when state_file is null, so head and tail come from whatever
		// LoadSave_ReadS32 gives for a null stream.
		usage_tracking_timeline__file_io__head = applet.LoadSave_ReadS32(state_file);
		usage_tracking_timeline__file_io__tail = applet.LoadSave_ReadS32(state_file);

		if(state_file!=null) {
			try{
				state_file.close();
			} catch(Exception E4) {
			}
		}
		
		UsageTracking_Increment(0, 100013, 1); // Counts game launches
		UsageTracking_TrackOsVersionAndWhatnot();
		
		usage_tracking_timeline__presently_flushing_file=false;
		usage_tracking_timeline__networking_in_progress=false;
		// The first network attempt waits 10 seconds after launch. The value is uptime in
		// milliseconds cast to int.
		usage_tracking_timeline__networking_delay=(int)SystemClock.uptimeMillis()+10000; // Wait a short while before trying to do anything
		// Any entries recorded above, including the launch count, are written to a new block file
		// right away.
		applet.UsageTracking_Timeline__FlushBufferToFile();
	}
	
	
	
	
	public void UsageTracking_Timeline__SaveState() {
		OutputStream state_file;
		try {
			// The saved state is a format byte 10 followed by head and tail as 32-bit values.
			state_file = new BufferedOutputStream(GS60_Android_Main.gs60_android_main.openFileOutput("gs60_i3tl_state.sav", Context.MODE_PRIVATE));
			int magic_init_value=10;
			applet.LoadSave_Write8(state_file, magic_init_value);
		} catch (Exception E1) {
			state_file=null;
		}
		
		
		applet.LoadSave_Write32(state_file, usage_tracking_timeline__file_io__head);
		applet.LoadSave_Write32(state_file, usage_tracking_timeline__file_io__tail);
		
		if(state_file!=null) {
			try{
				state_file.close();
			} catch(Exception E4) {
			}
		}
	}
	
	
	public void UsageTracking_Timeline__FlushBufferToFile() {
		GS60PROJ_Callback__UsageTrackingTimeline__BufferFlush();
		
		OutputStream buffer_file;
		try {
			// Block files are numbered from 1. This call writes block head+1, and head is then
			// advanced to that number.
			String filename="gs60_i3tl_buf_"+(usage_tracking_timeline__file_io__head+1)+".sav";
			buffer_file = new BufferedOutputStream(GS60_Android_Main.gs60_android_main.openFileOutput(filename, Context.MODE_PRIVATE));
			int magic_init_value=10;
			applet.LoadSave_Write8(buffer_file, magic_init_value);
		} catch (Exception E1) {
			buffer_file=null;
		}
		
		
		// The block layout is a format byte 10, the entry count, then a timestamp, item and count
		// for each entry.
		int no_ta = usage_tracking__active_count;
		applet.LoadSave_Write32(buffer_file, no_ta);
		
		for(int j=0; j<no_ta; j++) {
			applet.LoadSave_Write32(buffer_file, usage_tracking__timestamp[j]);
			applet.LoadSave_Write32(buffer_file, usage_tracking__item[j]);
			applet.LoadSave_Write32(buffer_file, usage_tracking__count[j]);
		}
		// The in-memory buffer is cleared even if the file could not be opened, so those entries
		// are lost in that case.
		usage_tracking__active_count=0;
		
		
		if(buffer_file!=null) {
			try{
				buffer_file.close();
			} catch(Exception E4) {
			}
		}
		
		usage_tracking_timeline__file_io__head++;
		
		// State is saved after head moves, so a restart sees the new block as waiting to be sent.
		UsageTracking_Timeline__SaveState();
		return;
	}

	
	
	
	
	public void UsageTracking_Timeline__Process() {
		int current_time = (int)SystemClock.uptimeMillis();
		
		// This is an int difference of uptime values. A gap below -30000 means the stored delay is
		// more than 30 seconds ahead of now, for example after a wrap, and it is treated as
		// expired.
		int time_diff_since_delay_start = current_time - usage_tracking_timeline__networking_delay;
		if(time_diff_since_delay_start>0 || time_diff_since_delay_start<-30000) {
			// We've waited long enough.
			usage_tracking_timeline__networking_delay = current_time;
			time_diff_since_delay_start=0;
		}
		
		// Only one send runs at a time. A send needs a non-zero user id, at least one unsent block
		// (head != tail), a network, and an expired delay.
		if(usage_tracking_timeline__networking_in_progress==false && applet.network_updates__userid!=0 && usage_tracking_timeline__file_io__head!=usage_tracking_timeline__file_io__tail &&
			GS60_Net.GetCurrentNetworkType()!=0 && time_diff_since_delay_start==0
			) {

			// The oldest unsent block is tail+1. Tail is only advanced after a send succeeds.
			int flush_to_send = usage_tracking_timeline__file_io__tail+1;
			
			usage_tracking_timeline__networking_in_progress=true;
			
			
			// The initial capacity is 32767 characters.
			StringBuffer post_vals = new StringBuffer(0x7fff);
			post_vals.append("userid=");
			post_vals.append(applet.network_updates__userid);

			post_vals.append("&pid=");
			post_vals.append(23001);
			
			post_vals.append("&product=");
			post_vals.append("Afoot2");
			
			post_vals.append("&build=");
			post_vals.append(applet.ExternalParam_GetString__DontCallMe_UseMacroInstead("PROJ_DL_Param", "error"));
			
			post_vals.append("&version=");
			post_vals.append(33554432);
			
			post_vals.append("&blocknum=");
			post_vals.append(flush_to_send);
			
			post_vals.append("&data=");
			
			InputStream buffer_file;
			
			String filename="gs60_i3tl_buf_"+(flush_to_send)+".sav";
			try {
				buffer_file = new BufferedInputStream(GS60_Android_Main.gs60_android_main.openFileInput(filename));
				if(buffer_file!=null) {
					int magic_init_value = applet.LoadSave_ReadU8(buffer_file);
					if(magic_init_value!=10) {
						try{
							buffer_file.close();
						} catch(Exception E3) {
						}
						buffer_file=null;
					}
				}
			} catch (Exception E1) {
				buffer_file=null;
			}
			
			
			int timestamp;
			
			// If the block file is missing or has a bad format byte, this reads from a null
			// stream, the same as when loading state.
			int no_ta = applet.LoadSave_ReadS32(buffer_file);

			int time_minus_start_time = 0;
			for(int j=0; j<no_ta; j++) {
				timestamp = applet.LoadSave_ReadS32(buffer_file);
				
				if(j==0) {
					// Timestamps are sent relative to the first entry, and the first entry's
					// absolute time goes in start_time. For example, times 1000 and 1005 are sent
					// as 0 and 5.
					time_minus_start_time = timestamp;
				} else {
					post_vals.append(';');
				}
				
				post_vals.append(timestamp - time_minus_start_time);
				post_vals.append(',');
				post_vals.append(applet.LoadSave_ReadS32(buffer_file)); // item
				post_vals.append(',');
				post_vals.append(applet.LoadSave_ReadS32(buffer_file)); // count
			}
			
			if(buffer_file!=null) {
				try{
					buffer_file.close();
				} catch(Exception E4) {
				}
			}
			
			post_vals.append("&start_time=");
			post_vals.append(time_minus_start_time);
			
			post_vals.append("&cur_time=");
			// The current time is sent in whole seconds, the same unit used for the entry
			// timestamps.
			post_vals.append((int)(System.currentTimeMillis()/1000L));

			// The result comes back through UsageTracking_Timeline__NetTransmissionComplete, which
			// clears networking_in_progress.
			GS60_Android_Main.gs60_android_main.CustomBackgroundNetworking_UsageTrackingTimeline(post_vals);
	
		}
		
		return;
	}
	
	/**
	 * On success, tail is advanced and saved before the block file is deleted. A failed delete
	 * leaves only a stray file behind, not a block that would be sent again.
	 */
	public void UsageTracking_Timeline__NetTransmissionComplete(boolean bSuccess) {
		if(bSuccess==true) {
			// Delete the tail
			usage_tracking_timeline__file_io__tail++;
			UsageTracking_Timeline__SaveState();
			
			String filename="gs60_i3tl_buf_"+(usage_tracking_timeline__file_io__tail)+".sav";
			try{
				GS60_Android_Main.gs60_android_main.deleteFile(filename);
			} catch(Exception E2)  {
			}
			
			
		} else {
			// Sent failed.  Wait a few seconds to resend.
			usage_tracking_timeline__networking_delay = (int)SystemClock.uptimeMillis()+30000;
		}
		
		usage_tracking_timeline__networking_in_progress=false;
		return;
	}
	
	
	
	
	public int usage_tracking__active_count;
	public int usage_tracking_timeline__file_io__head;
	public int usage_tracking_timeline__file_io__tail;
	public int usage_tracking_timeline__networking_delay;
	public boolean usage_tracking_timeline__networking_in_progress;
	
	public int usage_tracking__timestamp[] = new int[500];
	public int usage_tracking__item[] = new int[500];
	public int usage_tracking__count[] = new int[500];
	
	public void UsageTracking_Increment(int buffer, int implicit_type, int how_much) {
		if(buffer==0) {
			// Once 500 entries are held, new entries are dropped without notice.
			if(usage_tracking__active_count<500) {
				usage_tracking__item[usage_tracking__active_count]=implicit_type;
				usage_tracking__count[usage_tracking__active_count]=how_much;
				usage_tracking__timestamp[usage_tracking__active_count]=(int)(System.currentTimeMillis()/1000L);
				usage_tracking__active_count++;
			}
			
			// Flush to file once the buffer is 90% full
			if(usage_tracking__active_count>=450 && usage_tracking_timeline__presently_flushing_file==false) {
				usage_tracking_timeline__presently_flushing_file=true;
				UsageTracking_Timeline__FlushBufferToFile();
				usage_tracking_timeline__presently_flushing_file=false;
			}
		}
		
	}
	
	public int UsageTracking_GetVal(final int buffer, int implicit_type) {
		return 0;
	}

	/**
	 * Only a zero entry count is written here. UsageTracking_Load still skips entries of 9 bytes
	 * each (one 8-bit and two 32-bit reads) when the count is non-zero.
	 */
	public void UsageTracking_Save(OutputStream fs) throws Exception {
		applet.LoadSave_Write32(fs, 0);
	}

	public void UsageTracking_Load(InputStream fs) throws Exception {
		int no_ta = applet.LoadSave_ReadS32(fs);

		for(int j=0; j<no_ta; j++) {
			applet.LoadSave_ReadS8(fs);
			applet.LoadSave_ReadS32(fs);
			applet.LoadSave_ReadS32(fs);
		}
	}
	
	
	public int ExternalParam_GetInt__DontCallMe_UseMacroInstead(String param_name, int default_val) {
		// The integer form parses the filename value of the parameter.
		String filename = ExternalParam_GetFilename__DontCallMe_UseMacroInstead(param_name, null);
		
		if(filename!=null) {
			int val=0;
			
			int len = filename.length();
			char cur_char;
			
			// A "0x" prefix means hexadecimal. For example, "0x1F" gives 31. Any other character
			// returns default_val, and "0x" alone is read as decimal and fails.
			if(len>=3 && filename.charAt(0)=='0' && filename.charAt(1)=='x') {
				for(int j=2; j<len; j++) {
					val*=16;
					cur_char = filename.charAt(j);
					if(cur_char>='a' && cur_char<='f') {
						val += 10+cur_char-'a';
					} else if(cur_char>='A' && cur_char<='F') {
						val += 10+cur_char-'A';
					} else if(cur_char>='0' && cur_char<='9') {
						val += cur_char-'0';
					} else {
						return default_val; // Abort abort!
					}
				}
			} else {
				// An empty string yields 0, not default_val. There is no overflow check, so long
				// values wrap.
				for(int j=0; j<len; j++) {
					val*=10;
					cur_char = filename.charAt(j);
					
					if(cur_char>='0' && cur_char<='9') {
						val += cur_char-'0';
					} else {
						return default_val; // Abort abort!
					}
				}
			}
			return val;
		}
		return default_val;
	}
	
	private void ExternalParam_LoadFiles() {
		// The table holds at most 20 entries.
		external_param__tags = new String[20];
		external_param__values_filename = new String[20];
		external_param__values_string = new String[20];
		external_param__num_tag_values=0;
		
		
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_URL";
			external_param__values_filename[external_param__num_tag_values] = "https://www.update-server.example/cgi-bin/sherlock2/sherlock2_dl_check.php";
			external_param__values_string[external_param__num_tag_values] = "https://www.update-server.example/cgi-bin/sherlock2/sherlock2_dl_check.php";
			external_param__num_tag_values++;
			
			
			external_param__tags[external_param__num_tag_values] = "PROJ_EPI_URL";
			external_param__values_filename[external_param__num_tag_values] = "sherlock2_epi_dl.php";
			external_param__values_string[external_param__num_tag_values] = "sherlock2_epi_dl.php";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_SCENE_URL";
			external_param__values_filename[external_param__num_tag_values] = "sherlock2_scene_dl.php";
			external_param__values_string[external_param__num_tag_values] = "sherlock2_scene_dl.php";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_STORY_URL";
			external_param__values_filename[external_param__num_tag_values] = "sherlock2_story_dl.php";
			external_param__values_string[external_param__num_tag_values] = "sherlock2_story_dl.php";
			external_param__num_tag_values++;

			
			
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_Server";
			external_param__values_filename[external_param__num_tag_values] = "www.update-server.example";
			external_param__values_string[external_param__num_tag_values] = "www.update-server.example";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_Path";
			external_param__values_filename[external_param__num_tag_values] = "/cgi-bin/sherlock2/";
			external_param__values_string[external_param__num_tag_values] = "/cgi-bin/sherlock2/";
			external_param__num_tag_values++;
			
			
			external_param__tags[external_param__num_tag_values] = "PROJ_DL_Param";
			external_param__values_filename[external_param__num_tag_values] = "android_google_" + GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__values_string[external_param__num_tag_values] = "android_google_" + GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_SCENE_SIZE";
			external_param__values_filename[external_param__num_tag_values] = "UNUSED!!";
			external_param__values_string[external_param__num_tag_values] = "UNUSED!!";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "MT_APP_ID";
			external_param__values_filename[external_param__num_tag_values] = "YOUR_MT_APP_ID";
			external_param__values_string[external_param__num_tag_values] = "YOUR_MT_APP_ID";
			external_param__num_tag_values++;
			
			external_param__tags[external_param__num_tag_values] = "PROJ_EPI_SIZE";
			external_param__values_filename[external_param__num_tag_values] = GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__values_string[external_param__num_tag_values] = GS60_Android_Main.gs60_android_main.GetAndroidSizeCategory_Name();
			external_param__num_tag_values++;
			
		
	}
	
	public String ExternalParam_GetFilename__DontCallMe_UseMacroInstead(String param_name, final String default_value) {
		String ret_val = default_value;

		// The table is filled lazily on first lookup.
		if(external_param__tags==null) {
			ExternalParam_LoadFiles();
		}

		for(int j=0; j<external_param__num_tag_values; j++) {
			// The first matching tag wins, and the comparison is case-sensitive.
			if(param_name.compareTo(external_param__tags[j])==0) {
				ret_val = external_param__values_filename[j];
				break;
			}
		}
		
		
		return ret_val;
	}
	
	public String ExternalParam_GetString__DontCallMe_UseMacroInstead(String param_name, String default_value) {
		String ret_val = default_value;

		if(external_param__tags==null) {
			ExternalParam_LoadFiles();
		}

		for(int j=0; j<external_param__num_tag_values; j++) {
			if(param_name.compareTo(external_param__tags[j])==0) {
				ret_val = external_param__values_string[j];
				break;
			}
		}
		
		
		return ret_val;
	}
	
	
	
	
	
	public boolean consume_all_user_input__be_careful_with_this;
	
	public int consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations;
	
	public int last_raw_keycode;
	
	
	
	public int touchscreen__hotspot_registry__count;
	public int touchscreen__hotspot_registry__x[] = new int[32];
	public int touchscreen__hotspot_registry__y[] = new int[32];
	public int touchscreen__hotspot_registry__w[] = new int[32];
	public int touchscreen__hotspot_registry__h[] = new int[32];
	public int touchscreen__hotspot_registry__keycode[] = new int[32];
	public int touchscreen__hotspot_registry__flags[] = new int[32];
	
	
	public boolean touchscreen__held;
	public boolean touchscreen_gesture__release_in_place;
	public int touchscreen__cur_x;
	public int touchscreen__prev_x;
	public int touchscreen__press_x;
	private int touchscreen__press_x__UNMODIFIABLE;
	public int touchscreen__cur_y;
	public int touchscreen__prev_y;
	public int touchscreen__press_y;
	private int touchscreen__press_y__UNMODIFIABLE;
	public int touchscreen__cur_time;
	public int touchscreen__prev_time;
	public int touchscreen__press_time;
	public boolean touchscreen__key_was_really_a_hotspot_click;
	
	
	
	public GS60_Canvas cur_canvas;
	
	
	
	private void propagateTouchEvent(int event_type)
	{
		// All touch input is ignored while suspended or while input is being consumed.
		if(applet.suspend_flag!=false || consume_all_user_input__be_careful_with_this==true || consume_keypresses_to_avoid_buffering_them_during_loading_and_other_long_operations!=0) {
			// Do nothing
		} else { 
			// Hotspot priorities 0..8, taken from the top byte of the flags

			int touchscreen__hotspot_registry__override_priority__cur;
			// Priorities are read from flags>>24, so only values 0..8 ever take part. Lower values
			// are checked first.
			for(touchscreen__hotspot_registry__override_priority__cur=0; touchscreen__hotspot_registry__override_priority__cur<=8; touchscreen__hotspot_registry__override_priority__cur++) {
				for(int j=0; j<touchscreen__hotspot_registry__count; j++) {
					if((touchscreen__hotspot_registry__flags[j]>>24)==touchscreen__hotspot_registry__override_priority__cur) {
						// The hit test uses the original press point, not the current position,
						// with inclusive left and top edges and exclusive right and bottom edges.
						if(touchscreen__press_x__UNMODIFIABLE>=touchscreen__hotspot_registry__x[j] && touchscreen__press_y__UNMODIFIABLE>=touchscreen__hotspot_registry__y[j]
							&&
							touchscreen__press_x__UNMODIFIABLE<(touchscreen__hotspot_registry__x[j]+touchscreen__hotspot_registry__w[j]) &&
							touchscreen__press_y__UNMODIFIABLE<(touchscreen__hotspot_registry__y[j]+touchscreen__hotspot_registry__h[j])
						) {
							// Flag 0x20 hides the lower-listed hotspots of this priority level but
							// not later levels.
							if((touchscreen__hotspot_registry__flags[j]&0x20)!=0) {
								// Skip the rest of this priority level
								break;
							} else {
								// Type 0 = pressed, 1 = dragged, 2 = released
								if(event_type==2 && touchscreen_gesture__release_in_place && (touchscreen__hotspot_registry__flags[j]&0x10)!=0) {
									last_raw_keycode = touchscreen__hotspot_registry__keycode[j];
									touchscreen__key_was_really_a_hotspot_click=true;
									propagateKeyPressedAndReleased(touchscreen__hotspot_registry__keycode[j]);
									touchscreen__key_was_really_a_hotspot_click=false;
									return;
								} else if(
										(touchscreen_gesture__release_in_place && (touchscreen__hotspot_registry__flags[j]&8)!=0) ||
										event_type==0 && (touchscreen__hotspot_registry__flags[j]&1)!=0 ||
										event_type==1 && (touchscreen__hotspot_registry__flags[j]&4)!=0 ||
										event_type==2 && (touchscreen__hotspot_registry__flags[j]&2)!=0
									) {
									// The hotspot swallows the event
									return;
								}
							}
						}
					}
				}
			}

			
			// The canvas only gets the event when PROJ_touchEvent returns false.
			if(PROJ_touchEvent(event_type)==false) {
				if(cur_canvas!=null) {
					cur_canvas.touchEvent(event_type);
				}
			}
		}
	}





	
	public void myPointerPressed(int x_position, int y_position) {
		touchscreen__held=true;
		touchscreen_gesture__release_in_place=true;
		touchscreen__press_x = touchscreen__prev_x = touchscreen__cur_x = x_position;
		// The unmodifiable copies keep the press point for hotspot hit tests even if
		// touchscreen__press_x or touchscreen__press_y is changed later.
		touchscreen__press_x__UNMODIFIABLE = touchscreen__press_x;
		touchscreen__press_y = touchscreen__prev_y = touchscreen__cur_y = y_position;
		touchscreen__press_y__UNMODIFIABLE = touchscreen__press_y;
		touchscreen__prev_time = touchscreen__cur_time = touchscreen__press_time = (int)SystemClock.uptimeMillis();
		propagateTouchEvent(0);
	}
}

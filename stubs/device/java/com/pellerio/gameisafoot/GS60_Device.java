// Stands in for the phone under Robolectric: plays the GL thread that calls the activity's renderer, runs the clock, and feeds touches and keys to the program's view.
package com.pellerio.gameisafoot;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class GS60_Device
{
	public ActivityController<GS60_Android_Main> controller;
	public GS60_Android_Main activity;
	public GS60_GL10_StandIn gl;
	private boolean paused;
	private AlertDialog focus_dialog;
	private int dialog_focus;

	/** Boots the activity; call it inside a Robolectric test. */
	public static GS60_Device start()
	{
		GS60_Device device = new GS60_Device();
		// A new process, with a new files folder whose downloads nothing has read yet.
		GS60_AssetMgr.Clear();
		device.Boot();
		return device;
	}

	private void Boot()
	{
		// A connected Wi-Fi network, named as GS60_Net.GetCurrentNetworkType looks for it.
		ConnectivityManager cm = (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// A phone-sized screen in landscape.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		controller = Robolectric.buildActivity(GS60_Android_Main.class).setup();
		activity = controller.get();
		paused = false;
		gl = new GS60_GL10_StandIn();
		SurfaceReady(true);
	}

	// As GLSurfaceView does once its surface exists: a new context, then the size, then a frame.
	private void SurfaceReady(boolean new_context)
	{
		GLSurfaceView.Renderer renderer = activity.renderer;
		// The config argument is null here. GLSurfaceView passes the EGLConfig it chose.
		if (new_context) renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, activity.gs60_android_view.getWidth(), activity.gs60_android_view.getHeight());
		renderer.onDrawFrame(gl);
	}

	/** Lets ms of device time pass: the main looper runs, frames are drawn when due, other threads get real time. */
	public void Advance(int ms)
	{
		while (ms > 0)
		{
			try { Thread.sleep(2); } catch (InterruptedException e) { }
			// The splash screen's background load runs on the engine's own thread; the device waits for it.
			while (activity.engine_state == 1 && GS60_Android_Main.applet.background_thread__background_load__menu_id != 0)
			{
				try { Thread.sleep(5); } catch (InterruptedException e) { }
			}
			int step = ms;
			synchronized (GS60_Android_Main.sync)
			{
				int due = GS60_Android_Main.applet.timer_thread__desired_wake_time - (int)SystemClock.uptimeMillis();
				if (!paused && activity.engine_state == 1 && due < step) step = Math.max(due, 1);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			ms -= step;
			if (!paused && activity.engine_state == 1 && (int)(SystemClock.uptimeMillis() - GS60_Android_Main.applet.timer_thread__desired_wake_time) >= 0)
			{
				// Frames are drawn on the test thread and only when the applet's wake time has
				// come. GLSurfaceView calls the renderer on its own GL thread.
				activity.renderer.onDrawFrame(gl);
			}
		}
	}

	// A showing dialog is modal: touches outside it do not reach the game.
	private void Touch(int action, long down_time, int x, int y)
	{
		if (ShownDialog() != null) return;
		MotionEvent event = MotionEvent.obtain(down_time, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.gs60_android_view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void Key(int key_code)
	{
		AlertDialog dialog = ShownDialog();
		if (dialog != null)
		{
			// The dialog's window has the keys: left and right move between its buttons, select presses one.
			Button[] buttons = DialogButtons(dialog);
			if (key_code == KeyEvent.KEYCODE_DPAD_LEFT || key_code == KeyEvent.KEYCODE_DPAD_RIGHT)
				dialog_focus = (dialog_focus + (key_code == KeyEvent.KEYCODE_DPAD_LEFT ? buttons.length - 1 : 1)) % buttons.length;
			else if (key_code == KeyEvent.KEYCODE_DPAD_CENTER)
				buttons[dialog_focus].performClick();
			else
			{
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key_code));
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key_code));
			}
			return;
		}
		activity.gs60_android_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key_code));
		Advance(50);
		activity.gs60_android_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key_code));
	}

	// The dialog on top, if one shows; a new one starts with its first button focused.
	private AlertDialog ShownDialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != focus_dialog) dialog_focus = 0;
		focus_dialog = dialog;
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	private static Button[] DialogButtons(AlertDialog dialog)
	{
		java.util.ArrayList<Button> list = new java.util.ArrayList<Button>();
		for (int which : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE })
		{
			Button b = dialog.getButton(which);
			if (b != null && b.getVisibility() == Button.VISIBLE) list.add(b);
		}
		return list.toArray(new Button[0]);
	}

	private void Stop()
	{
		if (!paused) controller.pause().stop();
		paused = true;
	}

	/** Runs one console command and returns the screen description. */
	public String command(String line)
	{
		String[] w = line.trim().split("\\s+");
		int[] n = new int[5];
		for (int i = 1; i < w.length && i < 5; i++) n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
		switch (w[0])
		{
		case "tap":
			long down = SystemClock.uptimeMillis();
			Touch(MotionEvent.ACTION_DOWN, down, n[1], n[2]);
			Advance(50);
			Touch(MotionEvent.ACTION_UP, down, n[1], n[2]);
			break;
		case "drag":
			long start = SystemClock.uptimeMillis();
			Touch(MotionEvent.ACTION_DOWN, start, n[1], n[2]);
			for (int i = 1; i <= 10; i++)
			{
				Advance(16);
				Touch(MotionEvent.ACTION_MOVE, start, n[1] + (n[3] - n[1]) * i / 10, n[2] + (n[4] - n[2]) * i / 10);
			}
			Touch(MotionEvent.ACTION_UP, start, n[3], n[4]);
			break;
		case "key":
			String[] names = { "back", "select", "up", "down", "left", "right", "softleft", "softright" };
			int[] codes = { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
					KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_SOFT_RIGHT };
			int k = w.length > 1 ? java.util.Arrays.asList(names).indexOf(w[1]) : -1;
			if (k < 0) return "unknown key; keys: " + String.join(" ", names) + "\n";
			Key(codes[k]);
			break;
		case "wait":
			Advance(n[1]);
			return screen();
		case "pause":
			Stop();
			break;
		case "resume":
			if (paused)
			{
				controller.restart().resume();
				paused = false;
				// Without a preserved EGL context, GLSurfaceView makes a new one when the surface comes back.
				boolean lost = !activity.gs60_android_view.getPreserveEGLContextOnPause();
				if (lost) gl = new GS60_GL10_StandIn();
				SurfaceReady(lost);
			}
			break;
		case "restart":
			Stop();
			controller.destroy();
			Boot();
			break;
		case "quit":
			Stop();
			controller.destroy();
			return "quit\n";
		default:
			return "unknown command; commands: tap X Y, drag X1 Y1 X2 Y2, key NAME, wait MS, pause, resume, restart, quit\n";
		}
		Advance(100);
		return screen();
	}

	// Reads a field of any visibility, declared on the object's class or a superclass.
	private static Object ReadField(Object o, String name)
	{
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e) { }
			catch (IllegalAccessException e) { throw new RuntimeException(e); }
		}
		return null;
	}

	/** What the screen holds now. */
	public String screen()
	{
		StringBuilder sb = new StringBuilder();
		synchronized (GS60_Android_Main.sync)
		{
			GS60_Applet a = GS60_Android_Main.applet;
			if (activity.isFinishing() || activity.engine_state != 1)
				return sb.append("activity ").append(activity.isFinishing() ? "finished" : "not running").append('\n').toString();
			GS60_Canvas c = a.cur_canvas;
			sb.append("screen ").append(a.dph_screen_w__use_macro_instead).append('x').append(a.dph_screen_h__use_macro_instead)
				.append(paused ? " paused" : "").append(" canvas ").append(c == null ? "none" : c.getClass().getSimpleName())
				.append(" menu ").append(a.menu_mgr.cur_menu_id).append('\n');
			if (c == null) return sb.toString();
			Object title = ReadField(c, "title");
			if (title instanceof GS60_MenuButton) sb.append("title: ").append(((GS60_MenuButton)title).long_scrolling_name).append('\n');
			if (ReadField(c, "body") != null) sb.append("body: ").append(ReadField(c, "body")).append('\n');
			if (c instanceof GS60_MenuScreen_Standard)
			{
				GS60_MenuScreen_Standard m = (GS60_MenuScreen_Standard)c;
				int box = a.dynamic_little_boxes__cur_index;
				int x = a.menu_bg_screen_xoff + a.dynamic_little_boxes__button_x[box] + a.dynamic_little_boxes__button_w[box] / 2;
				int spacing = (Integer)ReadField(m, "menu_button_spacing");
				for (int i = 0; i < m.button.size(); i++)
				{
					GS60_MenuButton b = (GS60_MenuButton)m.button.elementAt(i);
					if ((b.flags & 0x20000) != 0) continue;
					sb.append(i == m.focus ? "> " : "  ").append(b.short_name != null ? b.short_name : b.long_scrolling_name);
					if (!b.selectable) sb.append(" (grayed)");
					if (i >= m.top_button && i < m.top_button + m.buttons_that_fit)
						sb.append(" @").append(x).append(',').append((Integer)ReadField(m, "start_y") + (i - m.top_button) * spacing + spacing / 2);
					sb.append('\n');
				}
			}
			if (c instanceof PROJ_Canvas_Episode_Detail)
			{
				PROJ_Canvas_Episode_Detail d = (PROJ_Canvas_Episode_Detail)c;
				sb.append("detail: ").append(d.title_str).append(" | ").append(d.sub_title_str).append('\n');
				// The canvas's touch areas: one play button once bought, else play, buy one and buy all.
				int[] p = a.positional_data[0];
				int e = a.menu_mgr.selected_episode, y = p[58] + p[56] / 2;
				if (d.episodePurchased(e) || (!d.isEpisode && (a.allEbooksPurchased || a.unlockedEpisodes[e])))
					sb.append("buttons: play@").append(p[81] + p[82] / 2).append(',').append(y).append('\n');
				else
					sb.append("buttons: play@").append(p[57] + p[55] / 2).append(',').append(y).append(" buy-one@").append(p[59] + p[61] / 2)
						.append(',').append(y).append(" buy-all@").append(p[60] + p[62] / 2).append(',').append(y).append('\n');
			}
			if (c instanceof PROJ_Canvas_eBook)
			{
				sb.append("story ").append(ReadField(c, "num__curr_story")).append(" row ").append(ReadField(c, "page_info__cur_row_num"))
					.append(" font ").append(ReadField(c, "story_font__size")).append('\n');
			}
			if (c instanceof PROJ_EpisodeController)
			{
				PROJ_EpisodeController e = a.episode_controller;
				sb.append("episode ").append(e.cur_episode).append(" step ").append(e.pc).append(" scene ")
					.append(e.proj_cur_canvas == null ? "none" : e.proj_cur_canvas.getClass().getSimpleName())
					.append(" clock ").append(e.timer__episode / 60000).append(':').append(String.format("%02d", e.timer__episode / 1000 % 60))
					.append(" hints ").append(e.hints_unlimited ? "unlimited" : String.valueOf(a.episode__total_num_of_hints)).append('\n');
				if (e.proj_cur_canvas instanceof PROJ_Canvas_ObjFind)
				{
					// Each object still to find, at the screen point of its middle.
					PROJ_Canvas_ObjFind o = (PROJ_Canvas_ObjFind)e.proj_cur_canvas;
					sb.append("wrong taps ").append(o.counter__wrong_clicks).append(e.bg_dimming__cur_alpha != 0 ? " dimmed" : "").append(" find (ofi ").append(o.ofi).append("):");
					for (int i = 0; i < o.num_items; i++)
					{
						if ((o.item_type[i] & 5) == 0 || o.item_number[i] < 0 || !o.mask__obj_find_left[o.item_number[i]]) continue;
						int px = o.item_x[i] + o.item_w[i] / 2, py = o.item_y[i] + o.item_h[i] / 2, nv = o.item_vert_count[i];
						if (o.item_type[i] == 1 && nv > 0)
						{
							px = py = 0;
							for (int v = o.item_vert_start[i]; v < o.item_vert_start[i] + nv; v++) { px += o.vert_x[v]; py += o.vert_y[v]; }
							px /= nv;
							py /= nv;
						}
						sb.append(' ').append(o.item_name[i] != null ? o.item_name[i] : "#" + o.item_number[i])
							.append('@').append(o.ConvertOriginalToScaled(px) - o.x_ul).append(',').append(o.ConvertOriginalToScaled(py) - o.y_ul).append(';');
					}
					sb.append('\n');
				}
				if (a.conversation_controller != null && a.conversation_controller.active && ReadField(a.conversation_controller, "text") != null)
					sb.append("says: ").append(ReadField(a.conversation_controller, "text")).append('\n');
			}
			if (a.touchscreen__hotspot_registry__count > 0)
			{
				sb.append("hotspots (key@x,y):");
				for (int i = 0; i < a.touchscreen__hotspot_registry__count; i++)
				{
					sb.append(' ').append(a.touchscreen__hotspot_registry__keycode[i]).append('@')
						.append(a.touchscreen__hotspot_registry__x[i] + a.touchscreen__hotspot_registry__w[i] / 2).append(',')
						.append(a.touchscreen__hotspot_registry__y[i] + a.touchscreen__hotspot_registry__h[i] / 2);
				}
				sb.append('\n');
			}
		}
		AlertDialog dialog = ShownDialog();
		if (dialog != null)
		{
			sb.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" | ").append(shadowOf(dialog).getMessage()).append(" |");
			Button[] buttons = DialogButtons(dialog);
			for (int i = 0; i < buttons.length; i++) sb.append(i == dialog_focus ? " >" : " ").append(buttons[i].getText());
			sb.append('\n');
		}
		return sb.toString();
	}
}

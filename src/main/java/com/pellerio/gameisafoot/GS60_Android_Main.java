package com.pellerio.gameisafoot;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import adsdk.Interstitials;

/**
 * The launcher activity. It creates the engine, starts it on the OpenGL thread, paints whenever the
 * engine's timer is due and passes the life cycle on. Every call into the engine holds sync.
 */
public class GS60_Android_Main extends Activity
{
	static GS60_Android_Main gs60_android_main;
	static GS60_Applet applet;
	static Context mContext;
	static Thread opengl_thread;
	static boolean reloading_images_due_to_loss_of_opengl_context;
	static final Object sync = new Object();

	private static final String USAGE_TRACKING_URL = "https://www.update-server.example/cgi-bin/shared/usage_tracking.php";
	private static final String NOTIFICATION_CHANNEL = "reminders";

	GL10 gl;
	GS60_Android_View gs60_android_view;
	// 0 before startApp, 1 while the engine runs, 2 after destroyApp.
	int engine_state = 0;
	private int surface_w;
	private int surface_h;
	private boolean must_paint;
	private volatile boolean frame_pending;
	private volatile Thread timer;
	private String burstly_zone;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gs60_android_main = this;
		mContext = this;
		applet = new GS60_Applet();
		setContentView(R.layout.main);
		gs60_android_view = (GS60_Android_View)findViewById(R.id.gs60_android_view);
		gs60_android_view.setRenderer(renderer);
		gs60_android_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		gs60_android_view.requestFocus();
	}

	/**
	 * The engine starts at the first surface size and paints in onDrawFrame when its wake time is
	 * due. A second onSurfaceCreated means the GL context was lost, so every image is reloaded.
	 */
	GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer()
	{
		public void onSurfaceCreated(GL10 _gl, EGLConfig config)
		{
			opengl_thread = Thread.currentThread();
			gl = _gl;
			int[] max_size = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, max_size, 0);
			// Rounds down to a power of two, so 3000 becomes 2048 and 4096 stays.
			GS60_Android_Image.MAX_IMAGE_DIMENSION = Integer.highestOneBit(max_size[0]);
			synchronized (sync)
			{
				// The engine already runs, so this is a new context and all earlier textures are
				// gone.
				if (engine_state == 1)
				{
					applet.gs60_renderer.ForgetAllTextures();
					// Set only for the duration of the reload.
					reloading_images_due_to_loss_of_opengl_context = true;
					applet.PROJ_ReloadImagesDueToLossOfOpenGLContext();
					reloading_images_due_to_loss_of_opengl_context = false;
					applet.ForceRepaint();
				}
			}
		}

		public void onSurfaceChanged(GL10 _gl, int w, int h)
		{
			gl = _gl;
			surface_w = w;
			surface_h = h;
			synchronized (sync)
			{
				// The engine starts only once a surface size is known. The dimensions must be set
				// before startApp.
				if (engine_state == 0)
				{
					setScreenDimensions();
					applet.startApp();
					engine_state = 1;
				}
				else if (engine_state == 1)
				{
					setScreenDimensions();
					applet.PositionalData_SetDataSetDueToOrientationChangeOrWhatever__EngineUseOnly();
					applet.gs60_renderer.SetViewport(w, h);
					applet.ForceRepaint();
				}
			}
			// Forces the next onDrawFrame to paint even when the wake time is not due.
			must_paint = true;
		}

		public void onDrawFrame(GL10 _gl)
		{
			gl = _gl;
			// Cleared first so the timer thread may ask for the next frame.
			frame_pending = false;
			if (engine_state != 1) return;
			GS60_Android_Image.Batch_ConvertByteBufferToOpenGL();
			applet.gs60_renderer.ProcessDelayedDeletes();
			synchronized (sync)
			{
				// The wake time may lie 2^31 ms ahead (timer cancelled), so only the wrapped
				// difference tells whether it is due.
				if (must_paint || (int)(SystemClock.uptimeMillis() - applet.timer_thread__desired_wake_time) >= 0)
				{
					must_paint = false;
					applet.UserCallback_TriggerPaint();
				}
				if (applet.exit_requested)
				{
					// Reached on the GL thread, so finish() is posted to the UI thread.
					DestroyEngine();
					runOnUiThread(new Runnable() { public void run() { finish(); } });
				}
			}
		}
	};

	private void DestroyEngine()
	{
		synchronized (sync)
		{
			// State 2 makes destroyApp run at most once, whether an exit request or onDestroy
			// comes first.
			if (engine_state == 1)
			{
				engine_state = 2;
				applet.destroyApp(true);
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		synchronized (sync) { if (engine_state == 1) applet.myAppMovedToForeground(); }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		gs60_android_view.onResume();
		synchronized (sync) { if (engine_state == 1) applet.myResumeNotify(); }
		// Asks for a frame whenever the engine's wake time has come, at most one at a time.
		timer = new Thread()
		{
			public void run()
			{
				// Ends when onPause clears timer or a later onResume replaces it.
				while (timer == this)
				{
					int wait = 20;
					synchronized (sync)
					{
						if (engine_state == 1)
						{
							// int subtraction wraps the same way as the check in onDrawFrame.
							wait = applet.timer_thread__desired_wake_time - (int)SystemClock.uptimeMillis();
							if (wait <= 0 && !frame_pending)
							{
								frame_pending = true;
								gs60_android_view.requestRender();
							}
						}
					}
					// When due, the thread polls every 5 ms. Otherwise it sleeps at most 20 ms so
					// a changed wake time is noticed soon.
					try { Thread.sleep(wait <= 0 ? 5 : Math.min(wait, 20)); } catch (InterruptedException e) { }
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onPause()
	{
		// Stops the timer thread at its next check, before the engine is suspended.
		timer = null;
		synchronized (sync) { if (engine_state == 1) applet.mySuspendNotify(); }
		gs60_android_view.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		synchronized (sync) { if (engine_state == 1) applet.myAppMovedToBackground(); }
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		DestroyEngine();
		super.onDestroy();
	}

	/** The engine draws in surface pixels; the softbutton bar is drawn inside that area. */
	void setScreenDimensions()
	{
		applet.dph_screen_w__use_macro_instead = surface_w;
		applet.dph_screen_h__use_macro_instead = surface_h;
	}

	/** The asset size class of this screen, by its shorter side; null when it is too small. */
	String GetAndroidSizeCategory_Name()
	{
		int shorter = Math.min(applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);
		// A 480x800 screen is "phone", 800x1280 is "tablet" and 240x320 gives null.
		return shorter < 320 ? null : (shorter < 600 ? "phone" : "tablet");
	}

	/**
	 * Shows a dialog on the UI thread. A button with a null label is left out; each button's last
	 * number is the menu it activates (0 stays, -1 exits).
	 */
	void createAlert(int id, final String title, final String message,
			final String b1, int b1a, int b1b, final int b1_menu,
			final String b2, int b2a, int b2b, final int b2_menu,
			final String b3, int b3a, int b3b, final int b3_menu)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(GS60_Android_Main.this).setTitle(title).setMessage(message).setCancelable(false);
				// b1 is the negative button, b2 the positive one and b3 the neutral one.
				if (b1 != null) builder.setNegativeButton(b1, AlertButton(b1_menu));
				if (b2 != null) builder.setPositiveButton(b2, AlertButton(b2_menu));
				if (b3 != null) builder.setNeutralButton(b3, AlertButton(b3_menu));
				builder.show();
			}
		});
	}

	private static DialogInterface.OnClickListener AlertButton(final int menu_id)
	{
		return new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				synchronized (sync)
				{
					// The popup flag is cleared before the menu switch runs.
					applet.popupUp = false;
					applet.menu_mgr.ActivateMenu(menu_id);
				}
			}
		};
	}

	static boolean notificationAvailable()
	{
		return mContext.getSystemService(Context.ALARM_SERVICE) != null;
	}

	/** The reminder is the broadcast that GS60_Android_BroadcastReceiver turns into a notification. */
	static Object notificationCreate(String text, int unused)
	{
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26)
		{
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL);
		}
		else
		{
			builder = new Notification.Builder(mContext);
		}
		Intent open = new Intent(mContext, GS60_Android_Main.class);
		builder.setSmallIcon(R.drawable.icon_small)
			.setContentTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()))
			.setContentText(text)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(mContext, 0, open, PendingIntent.FLAG_IMMUTABLE));
		return new Intent(mContext, GS60_Android_BroadcastReceiver.class)
			.putExtra("GS60_Intent_Type", "NotificationAlarm")
			.putExtra("GS60_Notification", builder.build());
	}

	static void notificationSetOneTimeDelay(Object notification, int seconds)
	{
		((Intent)notification).putExtra("GS60_Notification_Delay", seconds);
	}

	/** Each category has its own alarm (request code = category), so the reminders do not replace each other. */
	static void notificationSend(Object notification, int category)
	{
		Intent intent = ((Intent)notification).putExtra("GS60_Notification_Category", category);
		// The delay is in seconds, and a reminder without one fires now. RTC alarms do not wake a
		// sleeping device.
		long when = System.currentTimeMillis() + 1000L * intent.getIntExtra("GS60_Notification_Delay", 0);
		// FLAG_UPDATE_CURRENT makes a new reminder's extras replace those of an earlier one in the
		// same category.
		PendingIntent alarm = PendingIntent.getBroadcast(mContext, category, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, when, alarm);
	}

	/** Cancels the alarms of all six categories and the reminders already shown. */
	static void notificationCancelAll()
	{
		AlarmManager alarms = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		for (int category = 1; category <= 6; category++)
		{
			// PendingIntent matching ignores extras, so a bare intent with the same request code
			// cancels that category's alarm. Only categories 1 to 6 are covered.
			alarms.cancel(PendingIntent.getBroadcast(mContext, category, new Intent(mContext, GS60_Android_BroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	// Every interstitial ends by telling the ad manager it closed, so the game goes on.
	private final Interstitials.Listener ad_listener = new Interstitials.Listener()
	{
		public void onClosed(boolean shown)
		{
			synchronized (sync) { applet.ad_mgr.Interstitial_DismissedBySystem(shown); }
		}
	};

	void BURSTLY_INTERSTITIALS__SetZone(String zone)
	{
		burstly_zone = zone;
	}

	void BURSTLY_INTERSTITIALS__Show()
	{
		Interstitials.show("burstly", burstly_zone, ad_listener);
	}

	void PLAYHAVEN_INTERSTITIALS__Show(String placement, int flags)
	{
		Interstitials.show("playhaven", placement, ad_listener);
	}

	/** Posts one usage block on its own thread and reports the outcome to the engine. */
	void CustomBackgroundNetworking_UsageTrackingTimeline(StringBuffer post)
	{
		final String body = post.toString();
		// Captured now so the result reaches the engine that asked.
		final GS60_Applet target = applet;
		new Thread()
		{
			public void run()
			{
				boolean ok = false;
				try
				{
					HttpURLConnection conn = (HttpURLConnection)new URL(USAGE_TRACKING_URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// Only HTTP 200 counts as success. Any exception leaves ok false, and the
					// engine is told in every case.
					ok = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
					conn.disconnect();
				}
				catch (Exception e)
				{
				}
				synchronized (sync) { target.UsageTracking_Timeline__NetTransmissionComplete(ok); }
			}
		}.start();
	}
}

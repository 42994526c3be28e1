package com.pellerio.gameisafoot;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * The game's OpenGL view. Touches go to the engine's multi-touch entry points, keys are turned
 * into the engine's key codes, and the system keyboard is shown while a text entry screen wants it.
 */
public class GS60_Android_View extends GLSurfaceView
{
	/**
	 * Volatile because showKeyboard may run on any thread, while onCheckIsTextEditor and
	 * onTouchEvent read the flag on the UI thread.
	 */
	private volatile boolean keyboard_wanted;
	private final Rect keyboard_toggle_rect = new Rect();

	public GS60_Android_View(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Callable from any thread. True means the system keyboard is used, so the engine draws no keypad. */
	public boolean showKeyboard(final boolean show)
	{
		keyboard_wanted = show;
		// The flag is set before posting, so onCheckIsTextEditor already agrees when the posted
		// InputMethodManager call runs on the UI thread.
		post(new Runnable() { public void run() { ShowKeyboardNow(show); } });
		return show;
	}

	/** A tap inside this rectangle (engine pixels) brings the system keyboard back. */
	public void setKeyboardToggleRect(int x, int y, int w, int h)
	{
		keyboard_toggle_rect.set(x, y, x + w, y + h);
	}

	private void ShowKeyboardNow(boolean show)
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show)
		{
			// The keyboard is shown for the focused view, so focus is taken first.
			requestFocus();
			imm.showSoftInput(this, 0);
		}
		else
		{
			// Hiding empties the toggle rect, so a tap there cannot reopen the keyboard until
			// setKeyboardToggleRect is called again.
			keyboard_toggle_rect.setEmpty();
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		return keyboard_wanted;
	}

	// With no editable text the keyboard sends plain key events.
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		outAttrs.inputType = InputType.TYPE_NULL;
		return new BaseInputConnection(this, false);
	}

	/** Pointer ids go to the engine plus one, because id 0 marks a free slot there. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int i = event.getActionIndex();
		synchronized (GS60_Android_Main.sync)
		{
			GS60_Applet applet = GS60_Android_Main.applet;
			// Events that come while engine_state is not 1 are consumed and dropped.
			if (GS60_Android_Main.gs60_android_main.engine_state != 1) return true;
			switch (event.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
				// Only the first finger can reopen the keyboard. The press still falls through and
				// reaches the engine.
				if (keyboard_wanted && keyboard_toggle_rect.contains((int)event.getX(), (int)event.getY()))
				{
					ShowKeyboardNow(true);
				}
				// falls through
			case MotionEvent.ACTION_POINTER_DOWN:
				applet.myPointerPressed_MultiTouch(event.getPointerId(i) + 1, (int)event.getX(i), (int)event.getY(i));
				break;
			case MotionEvent.ACTION_MOVE:
				// A move event carries every pointer that is down, so each one is reported as a
				// drag.
				for (i = 0; i < event.getPointerCount(); i++)
				{
					applet.myPointerDragged_MultiTouch(event.getPointerId(i) + 1, (int)event.getX(i), (int)event.getY(i));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// For ACTION_UP the action index is 0. For ACTION_POINTER_UP it is the finger that
				// left.
				applet.myPointerReleased_MultiTouch(event.getPointerId(i) + 1, (int)event.getX(i), (int)event.getY(i));
				break;
			case MotionEvent.ACTION_CANCEL:
				applet.myPointerCanceled_MultiTouch();
				break;
			}
		}
		return true;
	}

	/**
	 * Engine key codes: 1 select, 2 back, 3 left softkey, 4 right softkey, 5 delete, 10-13 up,
	 * down, left, right; any other printable key is its character. 0 means not the engine's.
	 */
	static int EngineKeyCode(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:      return 1;
		case KeyEvent.KEYCODE_BACK:       return 2;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:       return 3;
		case KeyEvent.KEYCODE_SOFT_RIGHT: return 4;
		case KeyEvent.KEYCODE_DEL:        return 5;
		case KeyEvent.KEYCODE_DPAD_UP:    return 10;
		case KeyEvent.KEYCODE_DPAD_DOWN:  return 11;
		case KeyEvent.KEYCODE_DPAD_LEFT:  return 12;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return 13;
		}
		int ch = event.getUnicodeChar();
		// Only printable ASCII 32..126 passes. Other keys return 0 and go to the default handling.
		return (ch >= 32 && ch <= 126) ? ch : 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int code = EngineKeyCode(keyCode, event);
		// Keys the engine does not use keep their system behaviour.
		if (code == 0) return super.onKeyDown(keyCode, event);
		synchronized (GS60_Android_Main.sync)
		{
			if (GS60_Android_Main.gs60_android_main.engine_state == 1)
			{
				// Text entry reads the typed character from here.
				GS60_Android_Main.applet.last_raw_keycode = event.getUnicodeChar();
				GS60_Android_Main.applet.propagateKeyPressed(code);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		int code = EngineKeyCode(keyCode, event);
		if (code == 0) return super.onKeyUp(keyCode, event);
		synchronized (GS60_Android_Main.sync)
		{
			if (GS60_Android_Main.gs60_android_main.engine_state == 1) GS60_Android_Main.applet.propagateKeyReleased(code);
		}
		return true;
	}
}

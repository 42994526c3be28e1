package com.pellerio.gameisafoot;

import android.os.SystemClock;

/*
 * Touch input handling: single-pointer drag and release, multi-touch
 * tracking, and pinch gestures.
 */
class GS60_Applet
{

	private GS60_Applet applet;

	// touchscreen handling
	public boolean touchscreen__held;
	public int touchscreen__cur_x;
	public int touchscreen__cur_y;
	public int touchscreen__prev_x;
	public int touchscreen__prev_y;
	public int touchscreen__cur_time;
	public int touchscreen__prev_time;
	private int touchscreen__press_x__UNMODIFIABLE;
	private int touchscreen__press_y__UNMODIFIABLE;
	public boolean touchscreen_gesture__release_in_place;
	public int touchscreen_gesture__significant_delta_x;
	public int touchscreen_gesture__significant_delta_y;

	public int[] multi_touch__held_id = new int[10];
	public int[] multi_touch__prev_x = new int[10];
	public int[] multi_touch__prev_y = new int[10];
	public int[] multi_touch__prev_time = new int[10];
	public int[] multi_touch__press_x = new int[10];
	public int[] multi_touch__press_y = new int[10];
	public int[] multi_touch__press_time = new int[10];
	public int[] multi_touch__cur_x = new int[10];
	public int[] multi_touch__cur_y = new int[10];
	public int[] multi_touch__cur_time = new int[10];

    public GS60_Canvas cur_canvas;
    public boolean consume_all_user_input__be_careful_with_this;

	private boolean multi_touch__single_touch_finger_in_contact;

	// ////////////////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////////////////////////
	private void myPointerDraggedOrReleased_Helper(int x, int y) {
		// take a look at normal/main canvas motion first
		touchscreen__prev_x = touchscreen__cur_x;
		touchscreen__prev_y = touchscreen__cur_y;
		touchscreen__prev_time = touchscreen__cur_time;
		touchscreen__cur_x = x;
		touchscreen__cur_y = y;
		touchscreen__cur_time = (int) SystemClock.uptimeMillis();

		// normal agressive release detection
		int delta_x = x - touchscreen__press_x__UNMODIFIABLE;
		int delta_y = y - touchscreen__press_y__UNMODIFIABLE;
		// Once the pointer moves past the threshold in any axis, the release is no longer in
		// place. Moving back toward the press point does not set the flag back to true.
		if (delta_x >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
				|| delta_y >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
				|| delta_x <= -(applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
				|| delta_y <= -(applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20) {
			touchscreen_gesture__release_in_place = false;
		}
	}

	public void myPointerDragged(int x, int y) {
		if (touchscreen__held) {
			myPointerDraggedOrReleased_Helper(x, y);
			propagateTouchEvent(1);
		}
	}

	public void myPointerReleased(int x, int y) {
		if (touchscreen__held) {
			myPointerDraggedOrReleased_Helper(x, y);

			// agressive release detection
			int delta_x = x - touchscreen__press_x__UNMODIFIABLE;
			int delta_y = y - touchscreen__press_y__UNMODIFIABLE;
			int abs_delta_x = delta_x < 0 ? -delta_x : delta_x;
			int abs_delta_y = delta_y < 0 ? -delta_y : delta_y;
			touchscreen_gesture__significant_delta_x = 0;
			touchscreen_gesture__significant_delta_y = 0;

			// The threshold is (screen width + screen height) / 20. For 480x800 that is 64 pixels
			// in either axis from the press point.
			if (abs_delta_x >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20
					|| abs_delta_y >= (applet.dph_screen_w__use_macro_instead + applet.dph_screen_h__use_macro_instead) / 20) {

				if (abs_delta_x > abs_delta_y) {
					// A zero delta counts as -1, but it can only reach here on the minor axis,
					// because the major axis has passed the threshold.
					touchscreen_gesture__significant_delta_x = (delta_x <= 0 ? -1 : 1);
					// A secondary axis also counts when it is more than half the main axis. For
					// example, dx=100, dy=60 gives x=+1 and y=+1, while dy=40 gives only x=+1.
					if ((abs_delta_y * 100) > (abs_delta_x * 50)) {
						touchscreen_gesture__significant_delta_y = (delta_y <= 0 ? -1 : 1);
					}
				} else {
					touchscreen_gesture__significant_delta_y = (delta_y <= 0 ? -1 : 1);
					if ((abs_delta_x * 100) > (abs_delta_y * 50)) {
						touchscreen_gesture__significant_delta_x = (delta_x <= 0 ? -1 : 1);
					}
				}
			}

			// The release event is sent while touchscreen__held is still true, so handlers see the
			// final position and gesture values before held is cleared.
			propagateTouchEvent(2);
			touchscreen__held = false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////

	private int multiTouch_Helper_ConvertIdToIndex(int id) {
		for (int i = 0; i < 10; ++i) {
			if (multi_touch__held_id[i] == id)
				return i;
		}
		// -1 means the id is not held. Callers skip such events.
		return -1;
	}

	public int multiTouch_Helper_CountCurTouches() {
		int count = 0;
		for (int i = 0; i < 10; ++i) {
			if (multi_touch__held_id[i] != 0) {
				count++;
			}
		}
		return count;
	}

	private void propagateTouchEvent_MultiTouch(int type, int touch_index) {
		// Multi-touch events are dropped while suspended or while all input is being consumed. The
		// state arrays are still updated by the callers.
		if (applet.suspend_flag || consume_all_user_input__be_careful_with_this) {
			return;
		}

		if (cur_canvas != null) {
			cur_canvas.touchEvent_MultiTouch(type, touch_index);
		}
	}

	public void myPointerPressed_MultiTouch(int id, int x, int y) {
		// 10 means no slot. It is kept if the id is already held, or if every slot is full.
		int index = 10;
		for (int i = 0; i < 10; ++i) {
			// Slots are scanned in order and the first match or free slot wins. A held id found in
			// an earlier slot ends the search before any free slot is taken. An id of 0 marks a
			// free slot, so a touch id of 0 cannot be held.
			if (multi_touch__held_id[i] == id) {
				// if we get a press on a touch we're already holding, just ignore it
				index = 10;
				break;
			}
			else if (multi_touch__held_id[i] == 0) {
				index = i;
				break;
			}
		}

		// if no free slots available, just ignore the touch event
		if (index == 10) return;

		multi_touch__held_id[index] = id;

		multi_touch__press_x[index] = multi_touch__prev_x[index] = multi_touch__cur_x[index] = x;
		multi_touch__press_y[index] = multi_touch__prev_y[index] = multi_touch__cur_y[index] = y;
		multi_touch__press_time[index] = multi_touch__prev_time[index] = multi_touch__cur_time[index] = (int) SystemClock
				.uptimeMillis();

		// The single-touch state starts only when this is the first finger down. Fingers added
		// later never start it.
		if (multiTouch_Helper_CountCurTouches() == 1) {
			multi_touch__single_touch_finger_in_contact = true;
		}

		propagateTouchEvent_MultiTouch(0, index);

		// Only the finger in slot 0 drives the single-pointer drag and release path, and only
		// while the single-touch flag is set.
		if (multi_touch__single_touch_finger_in_contact && index == 0) {
			myPointerPressed(x, y);
		}
	}

	private void myPointerDraggedOrReleased_Helper_MultiTouch(int index, int x, int y) {
		multi_touch__prev_x[index] = multi_touch__cur_x[index];
		multi_touch__prev_y[index] = multi_touch__cur_y[index];
		multi_touch__prev_time[index] = multi_touch__cur_time[index];

		multi_touch__cur_x[index] = x;
		multi_touch__cur_y[index] = y;
		multi_touch__cur_time[index] = (int) SystemClock.uptimeMillis();

		// special pinch-to-zoom event
		if (multiTouch_Helper_CountCurTouches() == 2 && !consume_all_user_input__be_careful_with_this) {
			// The other held slot. Exactly two slots are nonzero here, so the loop always finds
			// one, and 0 is only a default.
			int index_other = 0;
			for (int i = 0; i < 10; ++i) {
				if (multi_touch__held_id[i] != 0 && i != index) {
					index_other = i;
					break;
				}
			}

			// compute old distance, then compute new distance; compute ratio of
			// new/old and fire off pinch-zoom event
			int dist_prev = 0;

			// alpha max + beta min approximation of the distance between the two touches
			if (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) > Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14))) {
				// Distance estimate on coordinates shifted left by 14: larger axis times (1 - 1/32
				// - 1/128), about 0.961, plus smaller axis times 1.5 times (1/4 + 1/64), about
				// 0.398. For dx=3, dy=4 this gives about 3.99 times 16384 against a true 5, so it
				// is an approximation.
				dist_prev = Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) - (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 5) - (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) + (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) + (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 1)) >> 6);
			} else {
				dist_prev = Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) - (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 5) - (Math.abs((multi_touch__prev_y[index_other] << 14) - (multi_touch__prev_y[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) + (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) + (Math.abs((multi_touch__prev_x[index_other] << 14) - (multi_touch__prev_x[index] << 14)) >> 1)) >> 6);
			}

			int dist_cur = 0;

			// alpha max + beta min approximation of the distance between the two touches
			if (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) > Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14))) {
				dist_cur = Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) - (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 5) - (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) + (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) + (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 1)) >> 6);
			} else {
				dist_cur = Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) - (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 5) - (Math.abs((multi_touch__cur_y[index_other] << 14) - (multi_touch__cur_y[index] << 14)) >> 7)
						+ ((Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) + (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 1)) >> 2) + ((Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) + (Math.abs((multi_touch__cur_x[index_other] << 14) - (multi_touch__cur_x[index] << 14)) >> 1)) >> 6);
			}

			int pinch_ratio = 1 << 14;
			if (dist_prev != 0) {
				// Ratio of current to previous spread, scaled by 1 << 14, so 16384 means no
				// change. For example, dist_cur twice dist_prev gives 32768. The long cast keeps
				// the shift from overflowing. When dist_prev is 0 the ratio stays 16384, so two
				// touches on the same point never divide by zero.
				pinch_ratio = (int) (((long) dist_cur << 14) / dist_prev);
			}
			// Averages the moving touch's previous and current x with the other touch's current x
			// counted twice, then divides by 4 with a shift.
			int pinch_center_x = (multi_touch__prev_x[index] + multi_touch__cur_x[index]
					+ multi_touch__cur_x[index_other] + multi_touch__cur_x[index_other]) >> 2;
			int pinch_center_y = (multi_touch__prev_y[index] + multi_touch__cur_y[index]
					+ multi_touch__cur_y[index_other] + multi_touch__cur_y[index_other]) >> 2;

			if (cur_canvas != null) {
				cur_canvas.touchEvent_MultiTouch_Pinch(pinch_ratio, pinch_center_x, pinch_center_y);
			}
		}
	}

	public void myPointerDragged_MultiTouch(int id, int x, int y) {
		int index = multiTouch_Helper_ConvertIdToIndex(id);

		if (index >= 0) {
			myPointerDraggedOrReleased_Helper_MultiTouch(index, x, y);

			propagateTouchEvent_MultiTouch(1, index);

			if (multi_touch__single_touch_finger_in_contact && index == 0) {
				myPointerDragged(x, y);
			}
		}
	}

	public void myPointerReleased_MultiTouch(int id, int x, int y) {
		int index = multiTouch_Helper_ConvertIdToIndex(id);

		if (index >= 0) {
			myPointerDraggedOrReleased_Helper_MultiTouch(index, x, y);

			propagateTouchEvent_MultiTouch(2, index);

			// The slot is freed after the release event is sent, so handlers still see the id and
			// the final position.
			multi_touch__held_id[index] = 0;

			if (multi_touch__single_touch_finger_in_contact && index == 0) {
				myPointerReleased(x, y);
			}

			// Releasing slot 0 ends single-touch mode even if other fingers are still down. A
			// later press that lands in slot 0 while fingers remain does not restart it.
			if (index == 0) {
				multi_touch__single_touch_finger_in_contact = false;
			}
		}
	}

	public void myPointerCanceled_MultiTouch() {
		// clear out all held touches
		for (int index = 0; index < 10; index++) {
			multi_touch__held_id[index] = 0;
		}
		multi_touch__single_touch_finger_in_contact = false;

		// Type 3 marks a cancel, sent with index 0 after every slot has been cleared.
		propagateTouchEvent_MultiTouch(3, 0);
	}

}

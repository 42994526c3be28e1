/*
 * Base for screen canvases that gives every input, paint and visibility hook an empty body, leaves
 * ActivateMiniGame and Terminate abstract, and offers Conv__ hooks that a conversation view
 * queries so each subclass overrides only the parts it changes.
 */
package com.pellerio.gameisafoot;

abstract class PROJ_Canvas_Base {
    public GS60_Applet applet;
    public boolean object_list_command_already_parsed;
    public boolean parse_to_start_command;

    public PROJ_Canvas_Base(GS60_Applet app) {
        applet = app;
    }

    public void showNotify(int show_mode) {
    }

    public void hideNotify(int hide_mode) {
    }

    public void paint() {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void TouchEventCallback(int type) {
    }

    public void TouchEventMultiTouchCallback(int type, int index) {
    }

    public void TouchEventPinchCallback(int pinch_factor, int center_x, int center_y) {
    }

    public abstract void ActivateMiniGame(int game_number);

    /**
     * By default the clock runs, there is no time penalty, and any penalty counts as done.
     */
    public boolean ClockRunning() {
        return true;
    }

    public int GetTimePenalty() {
        return 0;
    }

    public void ResetTimePenalty() {
    }

    public boolean IsTimePenaltyDone() {
        return true;
    }

    public abstract void Terminate();

    /**
     * The base draws nothing and returns false; PROJ_Canvas_BookConv overrides both draw hooks to
     * draw and return true.
     */
    public boolean Conv__DrawFrame() {
        return false;
    }

    public boolean Conv__DrawAvatar() {
        return false;
    }

    /**
     * Each Conv__ getter returns the caller's default unchanged unless a subclass overrides it.
     */
    public int Conv__GetTextX(int _default) {
        return _default;
    }

    public int Conv__GetTextY(int _default) {
        return _default;
    }

    public int Conv__GetTextW(int _default) {
        return _default;
    }

    public int Conv__GetTextH(int _default) {
        return _default;
    }

    public int Conv__GetHudH(int _default) {
        return _default;
    }

    public int Conv__GetFadeInRemainingTime(int _default) {
        return _default;
    }

    public int Conv__GetSoundEffectID(int _default) {
        return _default;
    }

    public void Conv__SetAvoidanceBox() {
    }

    public GS60_GraphicalFont Conv__GetFont(GS60_GraphicalFont _default) {
        return _default;
    }

    public int Conv__GetDialogBackgroundColor(int _default) {
        return _default;
    }

    public int Conv__GetDialogFontColor(int _default) {
        return _default;
    }

    public int Conv__GetFontAlignment(int _default) {
        return _default;
    }

}

package com.norvino.keyboardlib.callback;

/**
 * Told by KeyBoardEventBus when the soft keyboard of the window it sits in opens or closes.
 */
public interface IkeyBoardCallback {

    void onKeyBoardShow();

    void onKeyBoardHidden();
}

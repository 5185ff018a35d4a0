package com.evrovo.framework.utils.keyboard;

/**
 * Told when the soft keyboard opens, changes height or closes.
 */
public interface KeyboardHeightObserver {

    /**
     * @param height      the keyboard's height in px, 0 when it is closed
     * @param orientation the screen's orientation, as Configuration.ORIENTATION_*
     */
    void onKeyboardHeightChanged(int height, int orientation);
}

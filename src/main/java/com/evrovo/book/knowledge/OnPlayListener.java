package com.evrovo.book.knowledge;

/**
 * Told about the caption audio of a question page: onPause when the caption starts playing, so
 * the page can pause its own players, and onComplete when it has played to the end.
 */
public interface OnPlayListener {

    void onComplete();

    void onPause();
}

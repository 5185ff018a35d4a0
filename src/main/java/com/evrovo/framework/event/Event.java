package com.evrovo.framework.event;

import java.util.Map;

/**
 * The events posted on the app's EventBus.
 */
public class Event {

    /**
     * A role play was submitted: the screens listing the learner's results reload them.
     */
    public static class RefreshNewSpeechSubmitEvent {
    }

    /**
     * A Chinese point-read paragraph's result was saved: its id, type 1 for reading aloud and 2
     * for reciting, and the saved values ("mp3Url", "userScore", "resultJson").
     */
    public static class ChinesePointReadEvent {

        private final String id;
        private final int type;
        private final Map<String, String> params;

        public ChinesePointReadEvent(String id, int type, Map<String, String> params) {
            this.id = id;
            this.type = type;
            this.params = params;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    /**
     * The sentence lists show or hide their translations.
     */
    public static class RefreshSpeechEvent {

        private final boolean showTranslate;

        public RefreshSpeechEvent(boolean showTranslate) {
            this.showTranslate = showTranslate;
        }

        public boolean isShowTranslate() {
            return showTranslate;
        }
    }

    /**
     * A video dubbing was entered: the dubbing contest's main screen reloads; type says which of
     * its lists.
     */
    public static class RefreshDubbingShowMainActivityEvent {
        private int type;

        public RefreshDubbingShowMainActivityEvent setType(int type) {
            this.type = type;
            return this;
        }

        public int getType() {
            return type;
        }
    }
}

package com.evrovo.framework.event;

/**
 * The events posted on the app's EventBus.
 */
public class Event {

    /**
     * A role play was submitted: the screens listing the learner's results reload them.
     */
    public static class RefreshNewSpeechSubmitEvent {
    }
}

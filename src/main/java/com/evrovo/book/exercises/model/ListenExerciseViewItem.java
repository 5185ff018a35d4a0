package com.evrovo.book.exercises.model;

/**
 * One piece of a question's text as the page lays it out in a flex box: viewType 0 is a line
 * break, any other type a piece of text whose words are defaultValue.
 */
public class ListenExerciseViewItem {

    private int viewType;
    private String defaultValue;

    public int getViewType() {
        return viewType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}

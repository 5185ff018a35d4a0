package com.evrovo.book.questionbank.model;

/**
 * The screen that runs a word course; each word's read-along page reports to it.
 */
public interface IWordCourseView {

    /**
     * The word on show is done: its result is recorded and the next word may follow.
     */
    void questionResult();
}

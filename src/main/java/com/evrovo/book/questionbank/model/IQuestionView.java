package com.evrovo.book.questionbank.model;

/**
 * The screen that pages through the questions; each question page reports to it.
 */
public interface IQuestionView {

    /**
     * The page at position has checked its answer, which is now on its question item.
     */
    void checkQuestion(int position);

    /**
     * The page at position is done and asks for the next one.
     */
    void openNextPage(int position);

    /**
     * The answer card: every question with its state, to jump to one.
     */
    void showAnswerCard();
}

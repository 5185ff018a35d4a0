package com.evrovo.framework.iflytek;

/**
 * A result of the iFlytek evaluator as a screen keeps it; its text (toString) is what the score
 * dialog shows.
 */
public class Result {
}

package com.evrovo.book.questionbank;

/**
 * Told when a question bank page has uploaded its answer; the question pages' listener under the
 * bank's name.
 */
public interface OnUploadListener extends com.evrovo.book.knowledge.OnUploadListener {
}

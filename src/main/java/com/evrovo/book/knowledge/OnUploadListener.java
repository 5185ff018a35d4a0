package com.evrovo.book.knowledge;

/**
 * Told when a question page has finished saving or uploading its answer.
 */
public interface OnUploadListener {

    void onUploadEnd();
}

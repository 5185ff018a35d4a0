package com.evrovo.framework.bean.book;

/**
 * A resource the learner has bought or been given: its id and kind (such as "202", video
 * dubbing).
 */
public class MyResourceItem {

    private String resourceId;
    private String type;
}

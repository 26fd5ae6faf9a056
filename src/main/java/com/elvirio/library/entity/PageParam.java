package com.elvirio.library.entity;

/**
 * Request body of a paged list; pageIndex starts at 1.
 */
public class PageParam {

    private int pageIndex;
    private int pageSize;

    public PageParam(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}

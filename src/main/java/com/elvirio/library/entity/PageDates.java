package com.elvirio.library.entity;

import java.util.List;

/**
 * One page of a paged list. More pages follow while currentPage is below totalPage.
 */
public class PageDates<T> {

    private int currentPage;
    private int totalPage;
    private List<T> dataList;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<T> getDataList() {
        return dataList;
    }
}

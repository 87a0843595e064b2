/*
 * Mutable holder for one page of results: the list object, the total item count across all pages
 * and the number of pages; PageUtils fills all three.
 */
package com.bralelor.commons.utils;

/**
 * 分页结果
 */
public class Pager<T> {

    private T listObject;

    /**
     * long, matching Page.getTotal, while pageCount is an int.
     */
    private long itemCount;

    private int pageCount;

    public T getListObject() {
        return listObject;
    }

    public void setListObject(T listObject) {
        this.listObject = listObject;
    }

    public long getItemCount() {
        return itemCount;
    }

    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}

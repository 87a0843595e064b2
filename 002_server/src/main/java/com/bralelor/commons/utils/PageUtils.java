/*
 * Copies the total item count and page count of a PageHelper Page into a Pager around the given
 * list.
 */
package com.bralelor.commons.utils;

import com.github.pagehelper.Page;

public class PageUtils {

    public static <T> Pager<T> setPageInfo(Page page, T list) {
        Pager<T> pager = new Pager<>();
        pager.setListObject(list);
        pager.setItemCount(page.getTotal());
        pager.setPageCount(page.getPages());
        return pager;
    }
}

package com.ixdeto.watchman.dao.utils;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

/**
 * 分页工具类
 */
public class PageUtil {

    /**
     * Puts records into the given page, keeping its number, size and total.
     */
    public static <T> IPage<T> toPage(IPage<T> page, List<T> records) {
        return page.setRecords(records);
    }
}

package com.valritia.productions.gardenworld.maap.common.io;

import com.valritia.productions.gardenworld.maap.common.BindList;

/**
 * 〈一句话功能简述〉查询结果对象
 */
@SuppressWarnings("all")
public class QueryData {

    /**
     * 数据分页,,
     * 一共有多少页
     */
    public int TOTAL_PAGES;

    /**
     * 数据总记录数
     */
    public int TOTAL_ELEMENTS;

    /**
     * 至上一页分页标记
     * true-没有上一页
     * false-有上一页
     */
    public boolean FIRST_PAGE;

    /**
     * 分页大小，每页多少行数据
     */
    public int SIZE;

    /**
     * 是否还有下一页
     * TRUE-最后一页
     * FALSE-有下一页
     */
    public boolean LAST_PAGE;

    /**
     * 每页多少行数据
     */
    public int NUMBER_OF_ELEMENTS;

    /**
     * 排序规则
     */
    public Object sort;

    /**
     * 当前页数据
     */
    public BindList PAGE_CONTENT;

    /**
     * 从0算起，即第一页是‘0’
     */
    public int NUMBER;

    /**
     * 上一页分页标记
     * true-有上一页
     * false-没有上一页
     */
    public boolean PREVIOUS_PAGE;

    /**
     * 至下一页分页标记
     * true-有下一页
     * false-没有下一页
     */
    public boolean NEXT_PAGE;
}

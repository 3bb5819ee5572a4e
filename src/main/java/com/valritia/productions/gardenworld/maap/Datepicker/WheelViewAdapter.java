package com.valritia.productions.gardenworld.maap.Datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * 滚轮适配器
 *
 */
public interface WheelViewAdapter {
    /**
     * 获取滚轮项目的数目
     *
     * @return 项目数目
     */
    int getItemsCount();

    /**
     * 获得特定索引的滚轮项目
     * Called to get item with specified index
     * 
     * @param index
     *            选中的项目的索引.
     * @param convertView
     *            改造视图对象.
     * @param parent
     *            父母视图
     * @return  项目视图.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空项目视图
     *
     * @param convertView
     *            旧视图转换更高效
     * @param parent
     *            父视图
     * @return 空项目视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     *注册数据集侦听对象。
     * @param observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     *去注册数据集侦听对象。
     * @param observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}

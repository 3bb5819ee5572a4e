package com.valritia.productions.gardenworld.maap.Datepicker;

/**
 * 滚轮点击监听器
 *
 */
public interface OnWheelClickedListener {
    /**
     * 点击滚轮后的回调
     * @param wheel      被点击的滚轮
     * @param itemIndex  被点击项目的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}

package com.valritia.productions.gardenworld.maap.Datepicker;

/**
 * 滚轮滚动的监听器
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始的回调
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束的回掉
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}

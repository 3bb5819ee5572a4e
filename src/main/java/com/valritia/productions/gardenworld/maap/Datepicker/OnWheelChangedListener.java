package com.valritia.productions.gardenworld.maap.Datepicker;

/**
 * 滚轮的监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮改变后的回掉
     * @param wheel       滚轮
     * @param oldValue  旧值
     * @param newValue  新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

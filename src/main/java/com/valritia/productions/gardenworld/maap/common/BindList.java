/*
 * A list of bind items. get returns stored BindItem elements as they are and wraps any other map
 * element in a new BindItem with Normal status. toString gives the same JSON text as toJsonString.
 */
package com.valritia.productions.gardenworld.maap.common;

import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.JsonUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 〈一句话功能简述〉绑定对象的集合
 */
public class BindList extends ArrayList<BindItem> {

    private static final long serialVersionUID = -5456308575485069130L;

    /**
     * 〈一句话功能简述〉获取指定位置的绑定对象，必要时转换为BindItem
     */
    @SuppressWarnings("unchecked")
    @Override
    public BindItem get(int index) {

        // 获取绑定对象
        Map<String, Object> map = super.get(index);

        // 类型转换
        BindItem bindItem;
        if (map instanceof BindItem) {
            bindItem = (BindItem) map;
        } else {
            // The wrapper is not stored back, so a later get of the same index builds a new copy
            // that lacks any earlier changes.
            bindItem = new BindItem();
            bindItem.putAll(map);
            bindItem.setStatus(StatusType.Normal);
        }

        return bindItem;
    }

    /**
     * 〈一句话功能简述〉转换为json字符串
     */
    public String toJsonString() {
        return JsonUtil.toJSONString(this);
    }

    /**
     * 字符串形式即json串，调用方以JSON解析
     */
    @Override
    public String toString() {
        return toJsonString();
    }
}

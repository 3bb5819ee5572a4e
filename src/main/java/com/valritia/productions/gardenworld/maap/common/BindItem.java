/*
 * A string-keyed HashMap that also carries a row status. The status starts as Normal, and the
 * first put or remove through this class moves Normal to Modify; any other status set with
 * setStatus stays as it is. The JSON constructor copies the parsed map in and then sets Normal, so
 * loaded content does not count as a change.
 */
package com.valritia.productions.gardenworld.maap.common;

import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 〈一句话功能简述〉绑定对象， 继承自Map<String,Object>
 */
public class BindItem extends HashMap<String, Object> {

    private static final long serialVersionUID = -944741892674060700L;

    /**
     * 行状态
     */
    private StatusType status;

    /**
     * 构造器
     */
    public BindItem() {

        status = StatusType.Normal;
    }

    /**
     * 构造器
     *
     * @param jsonStr json串
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BindItem(String jsonStr) {
        Map map = JsonUtil.parseObject(jsonStr, Map.class);
        this.putAll(map);
        status = StatusType.Normal;
    }

    /**
     * 〈一句话功能简述〉获取行状态
     */
    public StatusType getStatus() {
        return status;
    }

    /**
     * 〈一句话功能简述〉设置行状态
     */
    @SuppressWarnings("unused")
    public void setStatus(StatusType value) {
        this.status = value;
    }

    /**
     * 自动维护行状态
     */
    @Override
    public Object put(String key, Object value) {
        // The status changes even when the new value equals the old one or, for remove, when the
        // key is absent.
        if (status == StatusType.Normal)
            status = StatusType.Modify;
        return super.put(key, value);
    }

    /**
     * 自动维护行状态
     */
    @Override
    public Object remove(Object key) {
        if (status == StatusType.Normal)
            status = StatusType.Modify;

        return super.remove(key);
    }

    /**
     * 〈一句话功能简述〉转换为json字符串
     */
    public String toJsonString() {
        return JsonUtil.toJSONString(this);
    }
}

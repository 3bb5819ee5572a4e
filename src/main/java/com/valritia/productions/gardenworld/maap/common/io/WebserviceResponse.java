package com.valritia.productions.gardenworld.maap.common.io;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 服务端响应通用对象
 *
 */
public class WebserviceResponse implements Serializable {
	private static final long serialVersionUID = -4313107994226457678L;

	/**
	 * 响应数据
	 */
	private Object concreteDataObject;

	/**
	 * 数据类型
	 */
	@JSONField(name = "DATA_TYPE")
	protected GenericIoDataType dataType;

	/**
	 * 数据内容
	 */
	@JSONField(name = "DATA_CONTENT")
	private String dataContent;
	
	/**
	 * @param concreteDataObject the concreteDataObject to set
	 */
	public void setConcreteDataObject(Object concreteDataObject) {
		this.concreteDataObject = concreteDataObject;
	}

	/**
	 * @return the dataType
	 */
	public GenericIoDataType getDataType() {
		return dataType;
	}

	/**
	 * @param responseType the dataType to set
	 */
	public void setDataType(GenericIoDataType responseType) {
		this.dataType = responseType;
	}

	/**
	 * 将Base64编码的数据内容解码后解析为JSON对象，内容为空时返回null
	 */
	public Object getConcreteDataObject() {
		Object o = null;
		if(StringUtils.isEmpty(dataContent))
		{
			concreteDataObject = null;
		}
		else{
			// The content is Base64 text and is decoded before the JSON parse; unlike the
			// parsed-object field in the other response class, the result is not cached here.
			String content = Base64Util.decode(this.dataContent);
			o = JSON.parse(content);
		}
		return o;
	}
	public <T> T getConcreteDataObject(Class<T> cls) throws Exception {
		Object o = null;
		if(StringUtils.isEmpty(dataContent))
		{
			concreteDataObject = null;
		}
		else{
			String content = Base64Util.decode(this.dataContent);
			// For an exception type the decoded content is read as a map, and its MESSAGE value
			// becomes the exception text; when MESSAGE is missing the text is empty.
			if (GenericIoDataType.EXCEPTION == dataType) {
				Map<String, String> data = JSON.parseObject(content, Map.class);
				String s = "";
				if (data.containsKey("MESSAGE")) {
					s = data.get("MESSAGE");
				}
				throw new Exception(s);
			}
			// Empty content returns null, not an instance of cls.
			o = JSON.parseObject(content, cls);
		}
		return (T) o;
	}

	/**
	 * @return the dataContent
	 */
	public String getDataContent() {
		return dataContent;
	}

	/**
	 * @param dataContent the dataContent to set
	 */
	public void setDataContent(String dataContent) {
		this.dataContent = dataContent;
	}
}

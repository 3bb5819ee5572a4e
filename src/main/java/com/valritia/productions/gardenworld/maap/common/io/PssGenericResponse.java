package com.valritia.productions.gardenworld.maap.common.io;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.Serializable;

/**
 * 服务端响应通用对象
 *
 */
public class PssGenericResponse implements Serializable {
	private static final long serialVersionUID = -3021968665619391877L;

	/**
	 * 响应数据
	 */
	private Object concreteDataObject;

	/**
	 * 数据类型
	 */
	protected GenericIoDataType dataType;

	/**
	 * 数据内容
	 */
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
	 * 将数据内容解析为JSON对象，内容为空时返回null
	 */
	public Object getConcreteDataObject() {
		Object retObject = null;
		// Empty content clears the cached object and returns null, so callers can test for "no
		// data" with a null check.
		if(StringUtils.isEmpty(dataContent))
		{
			concreteDataObject = null;
		}
		else{
			// Each call parses the content again and refreshes the cached object; the value passed
			// to setConcreteDataObject is replaced.
			retObject = JSON.parse(dataContent);
			concreteDataObject = retObject;
		}
		return retObject;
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

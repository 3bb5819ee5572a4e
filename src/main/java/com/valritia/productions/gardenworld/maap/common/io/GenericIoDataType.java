/*
 * Kinds of data a response can carry: plain text, JSON, or an exception.
 */
package com.valritia.productions.gardenworld.maap.common.io;

/**
 * 响应数据类型
 */
public enum GenericIoDataType {
	STRING, JSON, EXCEPTION
}

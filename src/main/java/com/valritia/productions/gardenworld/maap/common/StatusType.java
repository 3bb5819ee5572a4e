/*
 * Row states; Webservice.save sends each item's state name, such as Modify.
 */
package com.valritia.productions.gardenworld.maap.common;

/**
 * 行状态
 */
public enum StatusType {
	Normal, Modify, New, Delete
}

package com.valritia.productions.gardenworld.maap.entity;

/**
 * 离园打卡
 *
 */
public class LeaveInfo extends CheckinInfo {
}

package com.valritia.productions.gardenworld.maap.entity;

/**
 * 入园打卡
 *
 */
public class ArriveInfo extends CheckinInfo {
}

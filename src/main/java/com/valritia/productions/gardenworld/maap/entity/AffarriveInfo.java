package com.valritia.productions.gardenworld.maap.entity;

/**
 * 第二次入园打卡（打卡方式 attmode 为 1 时）
 *
 */
public class AffarriveInfo extends CheckinInfo {
}

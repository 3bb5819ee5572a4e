package com.valritia.productions.gardenworld.maap.entity;

/**
 * 第二次离园打卡（打卡方式 attmode 为 1 时）
 *
 */
public class AffleaveInfo extends CheckinInfo {
}

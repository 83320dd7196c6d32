package com.zendevo.entity;

/** A Wi-Fi network (NetControlFrag keeps a field of this type). */
public class Wifi {
}

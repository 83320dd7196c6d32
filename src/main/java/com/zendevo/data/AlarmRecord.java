package com.zendevo.data;

/** A camera alarm kept on the phone for a user: the camera, when, what, and its picture once fetched. */
public class AlarmRecord {
    public long id;
    public String activeUser;
    public String deviceId;
    public String alarmTime;
    public String alarmType;
    public String alarmPictruePath;
}

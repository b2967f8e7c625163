package com.mm.android.direct.gdmsspad.door.eventmassage;

/**
 * One stored door event (call or alarm) as EventMessageStore reads it from "door_pushMessages".
 */
public class PushMessage {
    public String id;
    public String title;
    public String content;
    public int deviceId;
    public String deviceSerialNo;
    public String callId;
    public String sourceNo;
    public String time;
    public boolean checked;
    public String deviceName;
}

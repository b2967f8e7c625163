/*
 * A mutable holder for one device row, shared by two lists that use different accessor names for
 * the same data.
 */
package com.mm.android.direct.gdmsspad.push;

/**
 * A device row of the push lists (PushListFragment: push on/off and a status text) and of the
 * simulated-push picker (SimlutePushFragment: checked device). The device id, its name and the
 * selection have one field each under the names both lists use.
 */
public class DeviceItem {
    private int id;
    private String name;
    private boolean selected;
    private boolean pushOn;
    private boolean offline;
    private String statusText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Same field as getId.
     */
    public int getDeviceId() {
        return id;
    }

    public void setDeviceId(int deviceId) {
        this.id = deviceId;
    }

    /**
     * Same field as getName.
     */
    public String getDesc() {
        return name;
    }

    public void setDesc(String desc) {
        this.name = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same field as isSelected, so a check in one list shows as selected in the other.
     */
    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean checked) {
        this.selected = checked;
    }

    public boolean isPushOn() {
        return pushOn;
    }

    public void setPushOn(boolean pushOn) {
        this.pushOn = pushOn;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}

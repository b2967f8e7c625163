/*
 * A name and type pair behind one row of AlarmTypePopup.
 */
package com.mm.android.direct.gdmsspad.push;

/**
 * A filter of the alarm message list: its shown name and the type that UnreadPushCounter matches
 * ("all", "other" or an event type).
 */
public class AlarmType {
    private String name;
    /**
     * Matched as a string.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

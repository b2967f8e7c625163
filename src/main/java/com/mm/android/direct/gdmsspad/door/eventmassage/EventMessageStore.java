/*
 * Keeps door event messages in the SharedPreferences file "door_pushMessages", one entry per
 * message keyed by its id. Each value holds eight fields joined by "::": id, title, content,
 * device id, serial or call id, source number, time and a 0/1 read flag. The keys "first" and
 * "last" share the file but are not messages, so loading and clearing skip them. Reads rebuild
 * PushMessage objects and refresh each device name from DeviceManager, and writes change one entry
 * or all of them with a synchronous commit.
 */
package com.mm.android.direct.gdmsspad.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.data.DeviceManager;
import com.mm.data.ModuleDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 门禁 uc消息 本地存储管理
 */
public class EventMessageStore {

    private static EventMessageStore instance;

    private EventMessageStore() {

    }

    /**
     * synchronized so two threads calling first at the same moment cannot create two instances.
     */
    public static synchronized EventMessageStore getInstance() {
        if (instance == null) {
            instance = new EventMessageStore();
        }
        return instance;
    }

    /**
     * Bubble sort, descending by numeric id; each id must parse as an int or NumberFormatException
     * is thrown. Numbers matter here: ids "3", "10", "7" end as 10, 7, 3, while string order would
     * give 7, 3, 10.
     */
    private void sortById(List<PushMessage> messages) {

        // 排序，最新的消息在最前面
        for (int i = 0; i < messages.size(); i++) {
            for (int j = 0; j < messages.size() - i - 1; j++) {
                if (Integer.parseInt(messages.get(j).id) < Integer.parseInt(messages.get(j + 1).id)) {
                    PushMessage temp = messages.get(j);
                    messages.set(j, messages.get(j + 1));
                    messages.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * Parses one stored value, taking the id from field 0 rather than from a preference key. A
     * value with fewer than eight fields throws ArrayIndexOutOfBoundsException, and a non-numeric
     * device id or flag throws NumberFormatException.
     */
    public PushMessage parseRecord(String recordStr) {
        String[] vs = recordStr.split("::");
        String id = vs[0];
        String title = vs[1];
        String content = vs[2];
        int deviceId = Integer.valueOf(vs[3]);
        String deviceSerialNo = vs[4];
        String sourceNo = vs[5];
        String time = vs[6];
        // Any non-zero flag counts as read.
        boolean isChecked = Integer.valueOf(vs[7]) != 0;

        // 重新获取设备名称
        ModuleDeviceInfo dev = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
        // The name is looked up on every parse, so a renamed device shows its current name and a
        // removed one shows an empty string; the cast expects the stored device to be a
        // ModuleDeviceInfo.
        String deviceName = dev == null ? "" : dev.getDeviceName();

        PushMessage message = new PushMessage();
        message.id = id;
        message.title = title;
        message.content = content;
        message.deviceId = deviceId;
        message.deviceSerialNo = deviceSerialNo;
        // Field 4 of a door record is the call id (DoorC2dmHandler stores it there).
        message.callId = deviceSerialNo;
        message.sourceNo = sourceNo;
        message.time = time;
        message.checked = isChecked;
        message.deviceName = deviceName;
        return message;
    }

    public List<PushMessage> loadMessages(Context context) {
        List<PushMessage> messages = new ArrayList<PushMessage>();

        SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);

        Map<String, ?> pushMessages = pref.getAll();
        for (Map.Entry<String, ?> pm : pushMessages.entrySet()) {
            // Skips the two reserved keys; every other value is cast to String and split on "::".
            if (pm.getKey().equals("first") || pm.getKey().equals("last")) {
                continue;
            }
            String[] vs = ((String) pm.getValue()).split("::");
            String title = vs[1];
            String content = vs[2];
            int deviceId = Integer.valueOf(vs[3]);
            String deviceSerialNo = vs[4];
            String sourceNo = vs[5];
            String time = vs[6];
            boolean isChecked = Integer.valueOf(vs[7]) != 0;

            // 重新获取设备名称
            ModuleDeviceInfo dev = (ModuleDeviceInfo) DeviceManager.getInstance().getDeviceById(deviceId);
            String deviceName = dev == null ? "" : dev.getDeviceName();

            PushMessage message = new PushMessage();
            // The id is taken from the key, which is what removeMessage and markAsRead look
            // entries up by.
            message.id = pm.getKey();
            message.title = title;
            message.content = content;
            message.deviceId = deviceId;
            message.deviceSerialNo = deviceSerialNo;
            message.sourceNo = sourceNo;
            message.time = time;
            message.checked = isChecked;
            message.deviceName = deviceName;
            messages.add(message);

        }

        // getAll() returns the entries in no defined order, so this sort is what puts the newest
        // message first.
        sortById(messages);

        return messages;
    }

    public void removeMessage(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(id);
        // commit writes before returning, so the reload that callers run next already sees the
        // removal.
        editor.commit();
    }

    public void clearMessages(Context context) {
        SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        Iterator<?> it = map.entrySet().iterator();
        SharedPreferences.Editor editor = pref.edit();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();

            // Only the reserved keys survive; all removals are written in a single commit.
            if (entry.getKey().equals("first") || entry.getKey().equals("last")) {
                continue;
            }

            String id = entry.getKey();
            editor.remove(id);
        }
        editor.commit();
    }

    public void markAsRead(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences("door_pushMessages", Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        Iterator<?> it = map.entrySet().iterator();
        SharedPreferences.Editor editor = pref.edit();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            if (entry.getKey().equals(id)) {
                String s = entry.getValue();
                // Drops the last "::" field and appends 1, so a value ending "::0" ends "::1" and
                // the other seven fields stay as they were; if no key matches id, nothing is
                // written.
                String t = s.substring(0, s.lastIndexOf("::"));
                editor.putString(id, t + "::" + "1");
                editor.commit();
                break;
            }
        }
    }
}

/*
 * Singleton helper that writes blind-detect alarm settings into a CFG_SHELTER_INFO owned by the
 * caller, and hands device requests to ShelterConfigManager. Each setter changes one field of the
 * struct or of its stuEventHandler in place, and does nothing when the struct is null. The class
 * keeps no state besides its lazily created instance. A struct filled through the setters can be
 * passed to requestShelterConfig, while requestShelterInfo sends only the device, channel and
 * listener.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.buss.shelter.ShelterConfigManager;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.MaskUtil;

public class BlindDetectConfig {
    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static BlindDetectConfig instance;

    public static BlindDetectConfig getInstance() {
        if (instance == null) {
            instance = new BlindDetectConfig();
        }

        return instance;
    }

    public void setRecordLatch(CFG_SHELTER_INFO shelterInfo, int recordLatch) {
        if (shelterInfo != null) {
            // A null struct is ignored without an exception, as in every setter here, so the
            // caller gets no sign that nothing was written.
            shelterInfo.stuEventHandler.nRecordLatch = recordLatch;
        }
    }

    public void setEnable(CFG_SHELTER_INFO shelterInfo, boolean enable) {
        if (shelterInfo != null) {
            shelterInfo.bEnable = enable;
        }
    }

    /**
     * The bit of each given index is set in the existing dwRecordMask array, and abRecordMask is
     * set so the mask counts as present when the config is sent.
     */
    public void setRecordMask(CFG_SHELTER_INFO shelterInfo, int[] recordMask) {
        if (shelterInfo != null) {
            MaskUtil.fillMask(recordMask, shelterInfo.stuEventHandler.dwRecordMask);
            shelterInfo.stuEventHandler.abRecordMask = true;
        }
    }

    public void setTimeSection(CFG_SHELTER_INFO shelterInfo, CFG_TIME_SECTION[][] timeSection) {
        if (shelterInfo != null) {
            // Only the reference is stored, so later changes to the caller's array show up in the
            // struct.
            shelterInfo.stuTimeSection = timeSection;
        }
    }

    /**
     * Only forwards to ShelterConfigManager. The result comes back through the listener, not as a
     * return value.
     */
    public void requestShelterConfig(DeviceInfo deviceInfo, int channel, CFG_SHELTER_INFO shelterInfo, ShelterConfigManager.ShelterConfigListener listener) {
        ShelterConfigManager.getInstance().requestShelterConfig(deviceInfo, channel, shelterInfo, listener);
    }

    public void requestShelterInfo(DeviceInfo deviceInfo, int channel, ShelterConfigManager.ShelterConfigListener listener) {
        // Unlike requestShelterConfig, no struct is passed; ShelterConfigManager receives only the
        // device, the channel and the listener.
        ShelterConfigManager.getInstance().requestShelterInfo(deviceInfo, channel, listener);
    }

    public void setAlarmOutLatch(CFG_SHELTER_INFO shelterInfo, int alarmOutLatch) {
        if (shelterInfo != null) {
            shelterInfo.stuEventHandler.nAlarmOutLatch = alarmOutLatch;
        }
    }

    public void setRecordEnable(CFG_SHELTER_INFO shelterInfo, boolean enable) {
        if (shelterInfo != null) {
            shelterInfo.stuEventHandler.bRecordEnable = enable;
        }
    }

    /**
     * Same rule as setRecordMask: set bits in dwAlarmOutMask in place, then mark it present with
     * abAlarmOutMask.
     */
    public void setAlarmOutMask(CFG_SHELTER_INFO shelterInfo, int[] alarmOutMask) {
        if (shelterInfo != null) {
            MaskUtil.fillMask(alarmOutMask, shelterInfo.stuEventHandler.dwAlarmOutMask);
            shelterInfo.stuEventHandler.abAlarmOutMask = true;
        }
    }

    public void setAlarmOutEnable(CFG_SHELTER_INFO shelterInfo, boolean enable) {
        if (shelterInfo != null) {
            shelterInfo.stuEventHandler.bAlarmOutEn = enable;
        }
    }

    public void setSnapshotEnable(CFG_SHELTER_INFO shelterInfo, boolean enable) {
        if (shelterInfo != null) {
            shelterInfo.stuEventHandler.bSnapshotEn = enable;
        }
    }
}

/*
 * Keeps one shared helper whose setters write edited motion-detection values straight into a
 * CFG_MOTION_INFO in memory, while its two other methods pass get and set requests for one device
 * channel on to MotionConfigManager, with results arriving through a MotionConfigListener. Every
 * setter does nothing when handed a null info object. The setters never contact the device
 * themselves, so edits reach it only when the same object is later passed to setMotionConfig.
 * Region and sensitivity writes pick their target the same way, by the object's abDetectRegion
 * flag.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.data.DeviceInfo;
import com.mm.buss.motion.MotionConfigManager;
import com.mm.buss.motion.MotionConfigManager.MotionConfigListener;
import com.mm.logic.utility.DataUtils;

/** 移动侦测配置数据操作辅助类 */
public class MotionDetectConfig
{
    /**
     * Created on the first getInstance call and reused after that; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static MotionDetectConfig instance;
    
    private MotionDetectConfig()
    {
    }
    
    /** 获取单例 */
    public static MotionDetectConfig getInstance()
    {
        if (instance == null)
        {
            instance = new MotionDetectConfig();
        }
        return instance;
    }
    
    /** 设置联动输出延时 */
    public void setEventLatch(CFG_MOTION_INFO motionInfo, int value)
    {
        if (motionInfo != null)
        {
            // The event latch lives in the nested event handler, like the other linkage settings
            // below.
            motionInfo.stuEventHandler.nEventLatch = value;
        }
    }
    
    /** enable detect */
    public void setEnable(CFG_MOTION_INFO motionInfo, boolean check)
    {
        if (motionInfo != null)
        {
            motionInfo.bEnable = check;
        }
    }
    
    /** 设置录像通道联动 */
    public void setRecordMask(CFG_MOTION_INFO motionInfo, int[] mask)
    {
        if (motionInfo != null)
        {
            // The existing dwRecordMask array is passed as the target, so the field itself is not
            // reassigned; the flag beside it is then set to true.
            DataUtils.indicesToBitmask(mask, motionInfo.stuEventHandler.dwRecordMask);
            motionInfo.stuEventHandler.abRecordMask = true;
        }
    }
    
    /** 设置检测区域 */
    public void setDetectRegion(CFG_MOTION_INFO motionInfo, byte[][] region)
    {
        if (motionInfo != null)
        {
            // When abDetectRegion is set, the grid of the first stuRegion entry is edited;
            // otherwise the top-level byRegion grid is. setSenseLevel makes the same choice, so
            // both settings land in the same place.
            byte[][] codeBlocks = motionInfo.abDetectRegion ? motionInfo.stuRegion[0].byRegion : motionInfo.byRegion;
            
            // Writes a fixed 32 by 32 grid. Cells covered by the input are copied and all others
            // are zeroed, so nothing from the previous region survives. For example, a 20-row
            // input with 24 columns per row fills rows 0-19, columns 0-23, and clears the rest.
            // Input beyond 32 rows or columns is ignored, and region and each of its rows must be
            // non-null.
            for (int i = 0; i < 32; i++)
            {
                if (i < region.length)
                {
                    for (int j = 0; j < 32; j++)
                    {
                        if (j < region[i].length)
                        {
                            codeBlocks[i][j] = region[i][j];
                        }
                        else
                        {
                            codeBlocks[i][j] = 0;
                        }
                    }
                }
                else
                {
                    for (int j = 0; j < 32; j++)
                    {
                        codeBlocks[i][j] = 0;
                    }
                }
            }
        }
    }
    
    /** 设置布绩时间段,[星期数]:当天的6个时间段 */
    public void setTimeSection(CFG_MOTION_INFO motionInfo, CFG_TIME_SECTION[][] timeSections)
    {
        if (motionInfo != null)
        {
            // Stores the caller's array reference, so later changes to that array also change this
            // config.
            motionInfo.stuTimeSection = timeSections;
        }
    }
    
    /** 设置移动侦测参数 */
    public void setMotionConfig(DeviceInfo deviceInfo, int channel,
            CFG_MOTION_INFO motionConfig, MotionConfigListener callback)
    {
        // The result is delivered through the callback rather than returned.
        MotionConfigManager.getInstance().setMotionConfig(deviceInfo, channel, motionConfig, callback);
    }
    
    /** 获取移动侦测参数 */
    public void getMotionConfig(DeviceInfo deviceInfo, int channel, MotionConfigListener listener)
    {
        MotionConfigManager.getInstance().getMotionConfig(deviceInfo, channel, listener);
    }
    
    /** 设置灵敏度 */
    public void setSenseLevel(CFG_MOTION_INFO motionInfo, int senseLv)
    {
        if (motionInfo != null)
        {
            if (motionInfo.abDetectRegion)
            {
                motionInfo.stuRegion[0].nSenseLevel = senseLv;
            }
            else
            {
                motionInfo.nSenseLevel = senseLv;
            }
        }
    }
    
    /** enable flash */
    public void setFlashEnable(CFG_MOTION_INFO motionInfo, boolean flashEnable)
    {
        if (motionInfo != null)
        {
            motionInfo.stuEventHandler.bFlashEnable = flashEnable;
        }
    }
    
    /** 设置alarmOut */
    public void setAlarmOutMask(CFG_MOTION_INFO motionInfo, int[] outs)
    {
        if (motionInfo != null)
        {
            DataUtils.indicesToBitmask(outs, motionInfo.stuEventHandler.dwAlarmOutMask);
            motionInfo.stuEventHandler.abAlarmOutMask = true;
        }
    }
    
    /** flash延时 */
    public void setFlashLatch(CFG_MOTION_INFO motionInfo,int latchTime)
    {
        if (motionInfo!=null)
        {
            motionInfo.stuEventHandler.nFlashLatch=latchTime;
        }
    }
    /** 录像使能 */
    public void setRecordEnable(CFG_MOTION_INFO motionInfo, boolean isEnable)
    {
        if(motionInfo!=null)
            motionInfo.stuEventHandler.bRecordEnable = isEnable;
    }
    

        /** 设置录像的延时 */
    public void setRecordLatch(CFG_MOTION_INFO motionInfo, int latchTime)
    {
        if (motionInfo != null)
            motionInfo.stuEventHandler.nRecordLatch = latchTime;
    }

    
    /** 设置报警输出 */
    public void setAlarmOutEnable(CFG_MOTION_INFO motionInfo,boolean isAlarmOutEn)
    {
        if (motionInfo!=null)
            motionInfo.stuEventHandler.bAlarmOutEn= isAlarmOutEn;
    }
    
    /** 输出的延时 */
    public void setAlarmOutLatch(CFG_MOTION_INFO motionInfo, int latchTime)
    {
        if (motionInfo != null)
            motionInfo.stuEventHandler.nAlarmOutLatch = latchTime;
    }
    
    /** 抓拍的使能 */
    public void setSnapshotEnable(CFG_MOTION_INFO motionInfo, boolean isSnapshotEn)
    {
        if (motionInfo != null)
            motionInfo.stuEventHandler.bSnapshotEn = isSnapshotEn;
    }
}

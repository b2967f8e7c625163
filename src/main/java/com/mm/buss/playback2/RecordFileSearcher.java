/*
 * Queries a device for recorded files between two times, clips each file to that window and
 * appends the ones of the wanted type to a caller-owned list. One instance is created on the first
 * getInstance call and reused afterwards. Each searchRecords call makes up to three query attempts
 * with a 100-entry buffer, and a full buffer triggers a recursive call that continues from the
 * last file's end time.
 */
package com.mm.buss.playback2;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.logic.utility.TimeUtils;

import java.util.List;

public class RecordFileSearcher
{
    private static RecordFileSearcher instance;

    public static RecordFileSearcher getInstance()
    {
        if (instance == null)
        {
            instance = new RecordFileSearcher();
        }
        return instance;
    }

    @SuppressLint("UseValueOf")
    public boolean searchRecords(List<NET_RECORDFILE_INFO> records, long loginHandle,
            int channel, NET_TIME starttime, NET_TIME endtime, int recordType)
    {
        int retryTimes = 3;
        NET_RECORDFILE_INFO[] recordsBuffer = null;

        // A failed query uses up one of the three attempts; if all three fail, the whole list is
        // cleared, including pages added by earlier recursive calls, and false is returned.
        while (retryTimes-- > 0)
        {
            // Fresh entry objects for each query, since the objects added to records are the
            // buffer entries themselves and must not be refilled by a later query.
            recordsBuffer = new NET_RECORDFILE_INFO[100];
            for (int j = 0; j < recordsBuffer.length; j++)
            {
                recordsBuffer[j] = new NET_RECORDFILE_INFO();
            }
            Integer nRetMax = new Integer(0);
            boolean bRet = INetSDK.QueryRecordFile(loginHandle, channel, 0, starttime, endtime, "",
                    recordsBuffer, nRetMax, 5000, false);
            if (!bRet)
            {
                continue;
            }

            for (int i = 0; i < nRetMax; i++)
            {
                // Clip to the window: with a 10:00 to 11:00 window, a file from 09:50 to 10:20 is
                // kept as 10:00 to 10:20.
                if (TimeUtils.compareTime(starttime, recordsBuffer[i].starttime) > 0)
                {
                    recordsBuffer[i].starttime = starttime;
                }
                if (TimeUtils.compareTime(endtime, recordsBuffer[i].endtime) < 0)
                {
                    recordsBuffer[i].endtime = endtime;
                }
                // -1 keeps every record type; any other value keeps only files whose
                // nRecordFileType equals it.
                if (recordType == -1)
                {
                    records.add(recordsBuffer[i]);
                }
                else
                {
                    if (recordsBuffer[i].nRecordFileType == recordType)
                    {
                        records.add(recordsBuffer[i]);
                    }
                }
            }

            // A full buffer means there may be more records: continue from the last one
            if (nRetMax == recordsBuffer.length)
            {
                // The next page starts at the clipped end time of the 100th entry, and its outcome
                // becomes this call's result.
                return searchRecords(records, loginHandle, channel,
                        recordsBuffer[recordsBuffer.length - 1].endtime, endtime, recordType);
            }
            return true;
        }

        records.clear();
        return false;
    }

}

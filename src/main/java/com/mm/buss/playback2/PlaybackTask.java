/*
 * Prepares record playback for one device channel as a background job: startPlayback requests a
 * replay channel from the playback manager, sets device modes and searches recorded files in the
 * time window, and onPostExecute hands the integer result to the callback. The search fills the
 * records list and sets streamMode, and deliverResult passes both on, so they hold what the last
 * search found. The result is 0 on success, the SDK's last error, or one of two fixed negative
 * codes.
 */
package com.mm.buss.playback2;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.ChannelInfo;
import com.mm.data.DeviceInfo;
import com.mm.params.PlaybackRequest;
import com.mm.params.PlaybackResult;
import com.mm.buss.task.BackgroundTask;
import com.mm.buss.manager.PlaybackManager;
import com.mm.logic.utility.CodeMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaybackTask extends BackgroundTask
{
    public ChannelInfo channelInfo;
    private int channel;
    private int streamMode;
    private NET_TIME startTime;
    private NET_TIME endTime;
    private int recordType;
    private ResultCallback callback;
    private List<NET_RECORDFILE_INFO> records;

    public PlaybackTask(int channel, DeviceInfo deviceInfo, ChannelInfo channelInfo,
            NET_TIME startTime, NET_TIME endTime, int recordType, ResultCallback callback)
    {
        this.channel = channel;
        this.deviceInfo = deviceInfo;
        this.channelInfo = channelInfo;
        this.startTime = startTime;
        this.endTime = endTime;
        this.recordType = recordType;
        this.callback = callback;

        records = new ArrayList<>();
    }

    @Override
    protected Integer startPlayback(LoginHandle loginHandle, String... params)
    {
        PlaybackRequest playbackRequest = new PlaybackRequest();
        playbackRequest.deviceId = deviceInfo.getId();
        // Replay channel name uses the one-based channel number padded to two digits: getNum() 0
        // gives "Replay_01", 11 gives "Replay_12".
        playbackRequest.channelName = "Replay_"
                + String.format(Locale.US, "%02d", channelInfo.getNum() + 1);
        PlaybackResult playbackResult = new PlaybackResult();
        boolean playResult = PlaybackManager.getInstance().request(loginHandle.handle,
                playbackRequest, playbackResult);
        // Checked before playResult, so error code -7777 returns the SDK's last error even when
        // request returned true.
        if (playbackResult.errorCode == -7777)
        {
            return INetSDK.GetLastError();

        }
        else if (playResult)
        {
            // Mode reported to the callback when the first search finds records; on the two
            // failure branches streamMode stays at the int default 0.
            streamMode = deviceInfo.getStreamMode();
            INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
            INetSDK.SetDeviceMode(loginHandle.handle, 6, deviceInfo.getStreamMode());
            boolean isSearchOk = RecordFileSearcher.getInstance()
                    .searchRecords(records, loginHandle.handle,
                            channelInfo.getNum(), startTime, endTime,
                            recordType);
            if (isSearchOk && records.size() != 0)
            {
                return 0;
            }

            // Nothing found: retry the search with the other stream mode
            int anotherStreamMode = CodeMapper
                    .mapCodeTwoToOne(deviceInfo.getStreamMode());
            // Records is empty here either way, because a failed search clears it and a successful
            // one added nothing, so the retry starts from an empty list.
            INetSDK.SetDeviceMode(loginHandle.handle, 6, anotherStreamMode);
            isSearchOk = RecordFileSearcher.getInstance()
                    .searchRecords(records, loginHandle.handle,
                            channelInfo.getNum(), startTime, endTime,
                            recordType);
            if (!isSearchOk)
            {
                return INetSDK.GetLastError();
            }

            if (records.size() == 0)
            {
                // Both stream modes were searched without error but neither found any record.
                return -2147483624;
            }
            // Only now does streamMode switch, so the callback reports the mode that actually
            // produced the records.
            streamMode = anotherStreamMode;

            return 0;
        }
        else
        {
            // The manager request failed without the -7777 error code.
            return -2147483269;
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((Integer) result);
    }

    protected void deliverResult(Integer result)
    {
        // With no callback the result and the found records are dropped.
        if (callback != null)
        {
            callback.onPlaybackResult(result, channel, deviceInfo,
                    channelInfo.getId(), channelInfo.getNum(), records, streamMode,
                    recordType);
        }
    }

    /**
     * Receives the outcome: result is 0 or an error code, index is the channel number, records
     * holds the clipped files and streamMode the mode they were found with.
     */
    public interface ResultCallback
    {
        void onPlaybackResult(int result, int channel, DeviceInfo deviceInfo, int channelId, int index,
                List<NET_RECORDFILE_INFO> records, int streamMode, int recordType);
    }
}

/*
 * Shows one alarm message in one of three tabs. showTab builds a new child fragment each time a
 * tab opens, from the message string and linked channels found in this fragment's arguments. The
 * live tab gets the message as it is. The two playback tabs get a device channel and a time window
 * worked out from the message's fields. While locked, taps on the tabs are ignored.
 */
package com.mm.android.direct.gdmsspad.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.playback.PlaybackFragment;
import com.mm.android.direct.gdmsspad.playback.PlaybackImageFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The view of one alarm message (arguments msg, pushType, linkChannelNums), in three tabs:
 * live view of the event's channels, playback of its record and of its pictures. A snapshot push
 * (pushType 0) opens on the pictures, a video push (1) on the record, others on the live view.
 * While the pictures download the tabs are locked.
 */
public class PushEventsTabFragment extends BaseFragment implements View.OnClickListener {

    private View[] tabs;
    /**
     * The open tab's fragment, kept so that activity results can be passed on to it.
     */
    private Fragment current;
    /**
     * Set from outside; onClick checks it, but the first tab opened in onCreateView is not
     * affected.
     */
    private boolean locked;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_events_tab_layout, container, false);
        tabs = new View[] {view.findViewById(R.id.push_tab_live), view.findViewById(R.id.push_tab_record),
                view.findViewById(R.id.push_tab_picture)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        int pushType = getArguments().getInt("pushType");
        // Maps pushType to a tab index: 0 gives 2 (pictures), 1 gives 1 (record), any other value
        // gives 0 (live).
        showTab(pushType == 0 ? 2 : pushType == 1 ? 1 : 0);
        return view;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // A tap on the tab already open still rebuilds its fragment.
            if (tabs[i] == v && !locked) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        Bundle pushArgs = getArguments();
        String msg = pushArgs.getString("msg");
        int[] links = pushArgs.getIntArray("linkChannelNums");
        Bundle args = new Bundle();
        // Every child is told it runs inside a push event and not in the normal preview or
        // playback.
        args.putBoolean("isPushEvent", true);
        if (index == 0) {
            args.putString("msg", msg);
            args.putInt("pushType", pushArgs.getInt("pushType"));
            args.putIntArray("linkChannelNums", links);
            current = new LivePreviewFragment();
        } else {
            // Fields: name::deviceId::channel::eventType::time::... An alarm input's record is
            // played on its first linked channel.
            String[] fields = msg.split("::");
            // With links {4}, channel 4 is used; with no links, the channel comes from the third
            // field of the message.
            int channelNum = links != null && links.length > 0 ? links[0] : Integer.parseInt(fields[2]);
            // The channel is looked up by the message's device id and the chosen channel number.
            ChannelInfo channel = ChannelManager.getInstance().getChannel(Integer.parseInt(fields[1]), channelNum);
            // -1 is passed when ChannelManager does not know the channel.
            args.putInt("channelId", channel == null ? -1 : channel.getId());
            args.putInt("channelNum", channelNum);
            // Records and pictures are searched from half a minute before the event to a minute
            // after it; the picture search takes whole minutes.
            String format = index == 1 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm";
            // For an event at 12:00:10, the record tab searches from 11:59:40 to 12:01:10 and the
            // pictures tab from 11:59 to 12:01.
            args.putString("startTime", formatTime(fields[4], -30, format));
            args.putString("endTime", formatTime(fields[4], 60, format));
            current = index == 1 ? new PlaybackFragment() : new PlaybackImageFragment();
        }
        current.setArguments(args);
        // Replacing the fragment drops the previous tab's fragment from fragment_content.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, current).commitAllowingStateLoss();
    }

    private static String formatTime(String time, int offsetSeconds, String format) {
        Calendar calendar = Calendar.getInstance();
        // If the time can't be parsed, the calendar keeps the current time and the window is
        // placed around now.
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.SECOND, offsetSeconds);
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (current != null) {
            // Results go to the open tab's fragment too, since startActivityForResult may have
            // been called on it.
            current.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleMessege(Message msg) {
    }
}

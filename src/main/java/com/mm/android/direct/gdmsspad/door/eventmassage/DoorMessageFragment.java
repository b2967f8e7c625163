/*
 * Shows the stored door event messages as a list, newest first, and lets the user mark them read,
 * delete one or clear all. Messages come from EventMessageStore. The fragment keeps one list that
 * the adapter also holds, and every change is written to the store first and then reloaded into
 * that same list by refreshMessages. Registering with DoorC2dmHandler in onCreate and
 * unregistering in onDestroy means pushes reach onPushChanged only while the fragment exists. It
 * also takes over parts of the host activity's title bar, where a delete icon clears all messages.
 */
package com.mm.android.direct.gdmsspad.door.eventmassage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.c2dm.DoorC2dmHandler;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.push.PushBadgeListener;
import com.mm.common.baseClass.BaseFragment;

import java.util.List;

/**
 * 门禁 uc消息列表页面
 */
public class DoorMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PushBadgeListener {

    private ListView listView;
    /**
     * Shared with the adapter by reference, so after initViews it must be refilled in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<PushMessage> messages;
    private MessageAdapter adapter;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoorC2dmHandler.getInstance().registerListener(this);
    }

    /**
     * Returns null because onCreateView below inflates its own layout without calling the base
     * class.
     */
    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadMessages must run before initViews, which hands the list to the adapter, and
        // showEmpty after it, because it needs listView and emptyView.
        View root = inflater.inflate(R.layout.common_list, container, false);
        loadMessages();
        initViews(root);
        showEmpty(messages.isEmpty());
        return root;
    }

    private void initViews(View root) {
        root.findViewById(R.id.title_layout).setVisibility(View.GONE);
        // The title bar belongs to the activity layout, not this fragment's view: the fragment's
        // own title_layout is hidden and the activity title is repointed, with the delete icon
        // shown and wired to onClick, door_tag hidden and the centre text set to the event list
        // string.
        View title = getActivity().findViewById(R.id.title);
        ImageView iv = (ImageView) title.findViewById(R.id.title_right_image);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.devicemanager_body_delete_n);
        iv.setOnClickListener(this);
        title.findViewById(R.id.door_tag).setVisibility(View.GONE);
        title.findViewById(R.id.title_center).setVisibility(View.VISIBLE);
        ((TextView) title.findViewById(R.id.title_center)).setText(R.string.fun_event_list);

        listView = (ListView) root.findViewById(R.id.list);
        adapter = new MessageAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        emptyView = root.findViewById(R.id.empty_layout);
    }

    /**
     * Toggles between the list and the empty placeholder; callers pass messages.isEmpty() after
     * each load.
     */
    private void showEmpty(boolean isEmpty) {
        if (isEmpty) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadMessages() {
        messages = EventMessageStore.getInstance().loadMessages(getActivity());
    }

    private void confirmClearAll() {
        // With nothing to clear, a toast is shown instead of the dialog.
        if (messages == null || messages.size() == 0) {
            showToast(R.string.push_no_data);
            return;
        }

        // setCancelable(false) stops Back or an outside tap from closing the dialog, so only
        // Confirm or Cancel dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_allpush_confirm).setCancelable(false);
        dialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store is cleared before the reload, so the list shown afterwards reflects
                // what the store really holds.
                EventMessageStore.getInstance().clearMessages(getActivity());
                refreshMessages();
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    private void refreshMessages() {
        // Clears and refills the same list object so the adapter, which holds this reference,
        // picks up the new data on notifyDataSetChanged.
        messages.clear();
        messages.addAll(EventMessageStore.getInstance().loadMessages(getActivity()));
        adapter.notifyDataSetChanged();
        showEmpty(messages.isEmpty());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the page was hidden show up; on first
        // display the list is loaded in onCreateView and again here.
        refreshMessages();
    }

    /**
     * Adapter over the fragment's message list; the fragment's click handlers index messages
     * directly by position instead of going through getItem or getItemId.
     */
    class MessageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<PushMessage> messages;
        private final int callIcon = R.drawable.door_event_body_call_n;
        private final int armIcon = R.drawable.door_event_body_arm_n;
        private final int callOkIcon = R.drawable.door_event_body_call_ok_n;
        private final int callNoIcon = R.drawable.door_event_body_call_no_n;
        private final int newsOkIcon = R.drawable.door_event_body_news_ok_n;
        private final int newsNoIcon = R.drawable.door_event_body_news_no_n;

        public MessageAdapter(Context context, List<PushMessage> messages) {
            this.inflater = LayoutInflater.from(context);
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            
            return null;
        }

        @Override
        public long getItemId(int position) {
            
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are recycled: the holder stored as the tag on first inflation saves the
            // findViewById calls when a row is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.door_massage_item, null);
                vh = new ViewHolder();

                vh.eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
                vh.statusIcon = (ImageView) convertView.findViewById(R.id.statue_icon);
                vh.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                vh.eventType = (TextView) convertView.findViewById(R.id.event_type);
                vh.time = (TextView) convertView.findViewById(R.id.time);
                vh.line = convertView.findViewById(R.id.line);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            PushMessage msg = messages.get(position);
            // Each branch sets both icons and the type text, which matters because a recycled row
            // still carries the previous row's values. A "call" content gets the call icons and a
            // fixed label, and any other content gets the arm icons and shows its own text. For
            // example, an unread "call" shows callNoIcon and a read alarm shows newsOkIcon.
            if ("call".equals(msg.content)) {
                vh.eventIcon.setBackgroundResource(callIcon);
                if (msg.checked) {
                    vh.statusIcon.setBackgroundResource(callOkIcon);
                } else {
                    vh.statusIcon.setBackgroundResource(callNoIcon);
                }
                vh.eventType.setText(R.string.push_door_call);
            } else {
                vh.eventIcon.setBackgroundResource(armIcon);
                if (msg.checked) {
                    vh.statusIcon.setBackgroundResource(newsOkIcon);
                } else {
                    vh.statusIcon.setBackgroundResource(newsNoIcon);
                }
                vh.eventType.setText(msg.content);
            }
            vh.deviceName.setText(msg.deviceName);
            vh.time.setText(msg.time);
            return convertView;
        }

        class ViewHolder {
            ImageView eventIcon;
            ImageView statusIcon;
            TextView deviceName;
            TextView eventType;
            TextView time;
            View line;
        }
    }

    /**
     * Only the activity title's delete icon is wired to this listener, in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_image:

            confirmClearAll();

            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into messages because the adapter shows this same list in the
        // same order.
        PushMessage msg = messages.get(position);

        if ("call".equals(msg.content)) {
            // 视频呼叫，点击无效果
            return;
        } else {
            // 布防告警

            // 设置已读，用小圆点标记
            if (!msg.checked) {
                // The in-memory flag is set, the stored record is flipped to read, and
                // refreshMessages reloads from the store so the row's status icon changes; an
                // already-read item does nothing.
                msg.checked = true;
                EventMessageStore.getInstance().markAsRead(getActivity(), msg.id);
                refreshMessages();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        final PushMessage target = messages.get(position);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_confirm).setCancelable(false);
        dialog.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int w) {

                // target is the message looked up at the time of the long click, so a refresh
                // while the dialog is open does not change which message is removed.
                EventMessageStore.getInstance().removeMessage(getActivity(), target.id);
                refreshMessages();
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onPushChanged() {
        // Skips the refresh while the page is hidden or before its views exist; onResume reloads
        // when the page comes back.
        if (!isVisible() || adapter == null) {
            return;
        }
        
        // The refresh touches the adapter and views, so runOnUiThread moves it to the main thread
        // whatever thread the push callback arrives on.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshMessages();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the handler from calling back into a
        // destroyed fragment.
        DoorC2dmHandler.getInstance().unregisterListener(this);
        super.onDestroy();
    }
}

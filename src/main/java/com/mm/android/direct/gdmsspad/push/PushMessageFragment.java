/*
 * Lists stored push alarm messages under a selectable type filter and opens the tapped one in the
 * right-hand pane. Messages come from UnreadPushCounter as "::"-separated strings.
 * parseAlarmMessages splits each into a map, sorts the maps by alarm key, largest first, and
 * reports the unread count to the activity. AlarmAdapter then draws the rows and fetches face
 * thumbnails when needed. reloadAlarmList is the shared refresh path, called after reads, deletes,
 * filter changes, push notifications and message 23. onCreate must run before onCreateChildView,
 * because it builds the filter list and the current filter that view setup reads.
 */
package com.mm.android.direct.gdmsspad.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmsspad.utility.UIUtility;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.alarm.GetAlarmInConfigTask;
import com.mm.buss.face.DownFacePictureTask;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.dialog.CommonAlertDialog;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.UnreadPushCounter;
import com.mm.logic.utility.DataUtils;
import com.mm.logic.utility.ErrorMessageUtility;
import com.mm.logic.utility.FileUtils;
import com.mm.android.direct.gdmsspad.PushTestService;
import com.mm.android.direct.gdmsspad.c2dm.PushDataCenter;
import com.mm.buss.push.PushBadgeListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Registers itself in onCreate as a PushBadgeListener and as the PushTestService callback, so
 * onPushChanged refreshes the list when a push arrives; both registrations are undone in
 * onDestroy.
 */
public class PushMessageFragment extends BaseFragment implements PushBadgeListener {

    /**
     * Shown in place of the list when the current filter has no messages; it is switched only
     * through showEmptyState.
     */
    private View emptyView;

    private ListView listView;

    /**
     * Created in initViews and null until the view exists, which onPushChanged checks before
     * refreshing.
     */
    private AlarmAdapter adapter = null;

    /**
     * One map per message, built by parseAlarmMessages with keys such as alarmKey, alarmTime and
     * alarmMsg; after the first parse it is cleared and refilled in place, so the adapter keeps
     * reading the same list object.
     */
    private List<Map<String, String>> alarmList;

    /**
     * Count of rows whose read flag is "0"; it is recomputed on every parse and sent to the
     * activity in a bundle.
     */
    private int newMessageNum;

    private Activity activity;

    /**
     * Passed to the events pane that is opened; set from display height against width when the
     * view is created, and from the orientation on each configuration change.
     */
    private boolean isPortrait = false;

    private CommonTitle title;
    private ImageView centerImage;
    private AlarmTypePopup alarmTypePopup;
    /**
     * Current filter, starting as the "all" entry; its type string selects which messages
     * UnreadPushCounter returns and which files delete-all removes.
     */
    private AlarmType alarmType;

    /**
     * Set only during delete-all and cleared by dismissProgress.
     */
    private ProgressDialog progressDialog;
    /**
     * Channel indices linked to the last AlarmLocal alarm that was opened; null until one is
     * opened, and passed along with every later openPushEvents call.
     */
    private int[] linkChannelNums;

    /**
     * Holds the last thumbnail decoded by getView, scaled to 64 by 64.
     */
    private Bitmap thumbnail;
    /**
     * Face picture root from FileUtils, set in onCreateChildView before any row is drawn; each
     * face alarm's pictures live under imageDir + alarmId + "/".
     */
    private String imageDir;

    /**
     * Draws the alarmList rows and marks read and unread messages; for face detection alarms it
     * shows a cached thumbnail or starts a download task for one.
     */
    private class AlarmAdapter extends BaseAdapter implements DownFacePictureTask.OnDownloadListener {

        private LayoutInflater inflater;

        /**
         * Stored on each row view through setTag, so findViewById runs once per row view rather
         * than once per bind.
         */
        class ViewHolder {
            TextView idView;

            TextView deviceView;

            TextView timeView;

            TextView typeView;

            ImageView stateView;

            ImageView imageView;
        }

        public AlarmAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returns zero before the first parse, so the list can be bound before any data exists.
         */
        public int getCount() {
            return alarmList == null ? 0 : alarmList.size();
        }

        public Object getItem(int pos) {
            return alarmList.get(pos);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row from its map; parseAlarmMessages puts every key read here into every row
         * it builds.
         */
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.push_message_item, null);

                holder.idView = (TextView) convertView.findViewById(R.id.push_id);
                holder.deviceView = (TextView) convertView.findViewById(R.id.push_device);
                holder.timeView = (TextView) convertView.findViewById(R.id.push_time);
                holder.typeView = (TextView) convertView.findViewById(R.id.push_type_name);
                holder.stateView = (ImageView) convertView.findViewById(R.id.push_state);

                holder.imageView = (ImageView) convertView.findViewById(R.id.push_img);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String alarmDevice = ((String) alarmList.get(pos).get("alarmDevice")).toString();
            String alarmTime = ((String) alarmList.get(pos).get("alarmTime")).toString();

            String alarmShowType = ((String) alarmList.get(pos).get("alarmShowType")).toString();
            String alarmKeyType = ((String) alarmList.get(pos).get("alarmKeyType")).toString();

            String alarmRead = ((String) alarmList.get(pos).get("alarmRead")).toString();
            String alarmId = ((String) alarmList.get(pos).get("alarmId")).toString();
            String deviceId = ((String) alarmList.get(pos).get("deviceId")).toString();
            String channelNum = ((String) alarmList.get(pos).get("channelNum")).toString();
            // A read row (flag "1") gets the read icon and grey text; any other flag value gets
            // the new-message icon and white text.
            if (alarmRead.equals("1")) {
                holder.stateView.setImageResource(R.drawable.push_message_s);
                holder.deviceView.setTextColor(Color.rgb(0xc6, 0xc6, 0xc6));
                holder.timeView.setTextColor(Color.rgb(0xc6, 0xc6, 0xc6));
                holder.typeView.setTextColor(Color.rgb(0xc6, 0xc6, 0xc6));

            } else {
                holder.stateView.setImageResource(R.drawable.push_newmessage_s);
                holder.deviceView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                holder.timeView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
                holder.typeView.setTextColor(Color.rgb(0xff, 0xff, 0xff));
            }

            String msg = ((String) alarmList.get(pos).get("alarmMsg")).toString();
            String pushType = ((String) alarmList.get(pos).get("alarmPushType")).toString();

            // The full raw message is kept as the hint of the first text view and the push type as
            // its text; the item click handler reads both back from the row, not from alarmList.
            holder.idView.setHint(msg);
            holder.idView.setText(pushType);
            holder.deviceView.setText(alarmDevice);
            holder.timeView.setText(alarmTime);
            holder.typeView.setText(alarmShowType);

            // Reset on every bind, because a recycled row may still show the face image of another
            // position.
            holder.imageView.setVisibility(View.INVISIBLE);
            if (alarmKeyType.equals("FaceDetection")) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.eventlist_face);
                // The row position as a string, set on the image view and handed to the download
                // task along with that view.
                String tag = String.valueOf(pos);
                holder.imageView.setTag(tag);
                Date alarmdate = null;
                // Stored alarm times use yyyy-MM-dd HH:mm:ss; they are reformatted below into the
                // fourteen-digit yyyyMMddHHmmss form used as the picture file name, so an hour of
                // 9 becomes 09.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    alarmdate = df.parse(alarmTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(alarmdate);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, hence the + 1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int miniute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                String alarmTimeStr = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, miniute, second);
                // The picture and its thumbnail, which carries a thumb suffix, share one folder
                // per alarm id under imageDir; deleteAlarm removes that folder.
                String imgPath = imageDir + alarmId + "/";
                String imgName = imgPath + alarmTimeStr + ".jpg";
                String imgNameThumb = imgPath + alarmTimeStr + "thumb.jpg";
                File file = new File(imgNameThumb);
                // A thumbnail already on disk is decoded and shown directly; otherwise a download
                // task is started for this row.
                if (file.exists()) {
                    thumbnail = BitmapFactory.decodeFile(imgNameThumb, null);
                    if (thumbnail != null) {
                        String content = "alarmId：" + alarmId + ",本地缩略图已存在，直接显示" + thumbnail.getWidth() + ","
                                + thumbnail.getHeight();
                        LogHelper.d("DownFacePictureTask", content, null);
                        // Scaled to a fixed 64 by 64 without filtering before it is shown.
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, 64, 64, false);
                        holder.imageView.setImageBitmap(thumbnail);

                    }

                } else {

                    // The stored device id string is parsed back to an int, and the one-based
                    // channel is turned back into an index: channel 1 in the row is requested as
                    // index 0.
                    Integer deviceIds = Integer.parseInt(deviceId);
                    DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceIds);
                    try {
                        new DownFacePictureTask(holder.imageView, deviceInfo, Integer.parseInt(channelNum) - 1, tag,
                                imgPath, imgName, imgNameThumb, alarmTime, this).execute();
                    } catch (RejectedExecutionException e) {
                        // When the executor rejects the task, the error is only logged and the row
                        // keeps the default face icon set above.
                        e.printStackTrace();
                    }
                }

            }

            return convertView;
        }

        /**
         * Only logs the outcome: 0 means a download, -1 means the picture already existed, and any
         * other value is logged as a failure code. The row image is not touched here.
         */
        @Override
        public void onDownloadResult(int resultCode, String imageName, String tag) {
            if (resultCode == 0) {
                LogHelper.d("DownFacePictureTask", "下载图片成功", null);
            } else if (resultCode == -1) {
                LogHelper.d("DownFacePictureTask", "图片已存在，不重复下载", null);
            } else {
                LogHelper.d("DownFacePictureTask", "下载图片失败：" + resultCode, null);
            }
        }
    }

    /**
     * After confirmation, removes one stored message by its alarm key, deletes the files linked to
     * it and reloads the list.
     */
    private void deleteAlarm(final int pos) {
        // Read before the dialog opens, so the callback deletes the long-pressed row even if
        // alarmList is refilled while the dialog is showing.
        final String key = alarmList.get(pos).get("alarmKey").toString();
        showConfirmAndCancelDialog(activity, R.string.common_msg_del_confirm,
                new CommonAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        SharedPreferences pushInfos = activity.getSharedPreferences(
                                "pushMessage", Context.MODE_PRIVATE);
                        // Files are removed only when the stored message is still present; the
                        // preference entry is removed either way.
                        String alarmMessage = pushInfos.getString(key, null);
                        if (alarmMessage != null) {
                            // In the stored string, field 4 is the alarm time and field 5 is the
                            // id that names the pushImage subfolder.
                            String[] alarmDetailDetail = alarmMessage.split("::");
                            String alarmTime = alarmDetailDetail[4].toString();
                            String alarmId = alarmDetailDetail[5].toString();
                            String packageName = activity.getPackageName();
                            // The path takes the last package name segment with its leading dot,
                            // so package a.b.c gives sdcard/.c/pushImage/; the pushId from the
                            // demoDevice preferences, the field 5 id and the formatted alarm time
                            // are then appended.
                            String path = "sdcard/" + packageName.substring(packageName.lastIndexOf(".")) + "/"
                                    + "pushImage" + "/";
                            SharedPreferences demoDeviceSettings = activity.getSharedPreferences(
                                    "demoDevice", Context.MODE_PRIVATE);
                            String macAddr = demoDeviceSettings.getString("pushId", null);
                            path = path + macAddr + "/" + alarmId + "/";
                            String dateLogPath = path + UIUtility.formatTime(alarmTime, "yyyy-MM-dd HH:mm:ss")
                                    + "/";
                            UIUtility.deletePath(dateLogPath);
                            // Also removes this alarm's face picture folder under imageDir.
                            UIUtility.deletePath(imageDir + alarmId + "/");
                        }
                        SharedPreferences.Editor editor = pushInfos.edit();
                        editor.remove(key);
                        // The entry is removed before reloadAlarmList runs, and the empty view is
                        // then updated from the refreshed list.
                        editor.commit();
                        reloadAlarmList();

                        showEmptyState(alarmList.isEmpty());
                        dialog.cancel();

                    }
                });
    }

    /**
     * Replaces the right pane and adds the change to the back stack, so Back returns to the
     * previous pane. commitAllowingStateLoss lets the commit go through even after the activity
     * has saved its state, as can happen when this is called from an async result.
     */
    private void showRightFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.right_fragment, fragment);
        ft.addToBackStack(null);

        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the title and the list; a row click opens the message and a long press deletes it.
     */
    private void initViews(View view) {
        initTitle(view);

        emptyView = view.findViewById(R.id.empty_layout);
        listView = (ListView) view.findViewById(R.id.event_list);

        adapter = new AlarmAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated taps on the same view inside UIUtility's double-click window are
                // ignored.
                if (!UIUtility.isFastDoubleClick(view.getId())) {
                    // The row's first child is the id text view filled in getView, which carries
                    // the raw message in its hint and the push type in its text.
                    final TextView tv = (TextView) ((RelativeLayout) view).getChildAt(0);

                    final String msg = tv.getHint().toString();
                    try {
                        SharedPreferences pushInfos = activity.getSharedPreferences(
                                "pushMessage", Context.MODE_PRIVATE);
                        // Marks the message read by replacing the last field of the raw message
                        // with "1" and storing it under the field 7 key, so a message ending in
                        // ::0 is saved ending in ::1.
                        final String[] pushMsg = msg.split("::");
                        String key = pushMsg[7];
                        String newmsg = msg.substring(0, msg.lastIndexOf("::"));
                        newmsg = newmsg + "::" + "1";
                        SharedPreferences.Editor editor = pushInfos.edit();
                        editor.putString(key, newmsg);
                        editor.commit();

                        // Storage alarms have no events to open, so only the read state is
                        // refreshed.
                        String pushType = pushMsg[3];
                        if (pushType.equals("StorageNotExist") || pushType.equals("StorageLowSpace")
                                        || pushType.equals("StorageFailure")) {
                            reloadAlarmList();
                            return;
                        } else if (pushType.equals("AlarmLocal")) {
                            // Local alarm input alarms first fetch that input's configuration to
                            // find the channels it records; a non-cancelable progress dialog shows
                            // until the result arrives.
                            showProgressDialog(R.string.common_msg_wait, false);
                            final DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.parseInt(pushMsg[1]));

                            new GetAlarmInConfigTask(deviceInfo, Integer.valueOf(pushMsg[2]),
                                    new GetAlarmInConfigTask.OnResultListener() {
                                        @Override
                                        public void onResult(int result, CFG_ALARMIN_INFO alarmInfo) {
                                            hindProgressDialog();
                                            if (result != 0) {
                                                showToast(ErrorMessageUtility.getErrorMessage(result,
                                                        getActivity()));
                                            } else {
                                                // Each set bit of the record mask becomes one linked
                                                // channel index.
                                                linkChannelNums = DataUtils.bitmaskToIndices(alarmInfo.stuEventHandler.dwRecordMask);
                                                for (int i = 0; i < linkChannelNums.length; i++) {
                                                    Log.i("nxw_alarm", "channelNum:" + linkChannelNums[i]);
                                                }

                                                // With no recording channels linked, a single
                                                // channel is used: the alarm's channel index, or
                                                // channelCount - 1 when the index is above the
                                                // channel count. For example, index 6 on a
                                                // four-channel device gives 3.
                                                if (linkChannelNums.length == 0) {
                                                    linkChannelNums = new int[1];
                                                    int channelCount = ChannelManager.getInstance().getChannelCount(deviceInfo.getId());
                                                    if (Integer.valueOf(pushMsg[2]) > channelCount) {
                                                        linkChannelNums[0] = channelCount - 1;
                                                    } else {
                                                        linkChannelNums[0] = Integer.valueOf(pushMsg[2]);
                                                    }
                                                }

                                                // The row's push type text is passed on as the
                                                // pushType of the events pane.
                                                int channelNum = Integer.parseInt(tv.getText().toString());
                                                openPushEvents(msg, channelNum);
                                            }
                                        }
                                    }).execute();
                            // Returns now; the events pane is opened from the callback above, or
                            // not at all when the config request fails.
                            return;
                        }
                    } catch (Exception e) {
                        // A parse or index failure above is logged and falls through to the
                        // generic open below.
                        e.printStackTrace();
                    }

                    // Push type stays 0 when the row text is not a number.
                    int channelNum = 0;
                    try {
                        channelNum = Integer.parseInt(tv.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reloadAlarmList();
                    openPushEvents(msg, channelNum);
                }
            }
        });

        // A long press deletes after confirmation; returning true consumes the event, so the click
        // handler does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {

                deleteAlarm(pos);
                return true;
            }
        });

    }

    /**
     * Opens a pushed message according to its push type. Type 0 needs mounted external storage
     * with enough free space, type 1 needs only mounted storage, and any other type opens
     * directly; a failed check shows a toast and opens nothing.
     */
    private void dispatchPush(String msg, int from) {
        switch (from) {
        case 0:
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (UIUtility.hasEnoughStorage()) {
                    openPushEvents(msg, from);
                } else {
                    showToast(R.string.common_msg_sdcard_full);
                }
            } else {
                showToast(R.string.pb_sdcard_not_exist);
            }
            break;
        case 1:
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                openPushEvents(msg, from);
            } else {
                showToast(R.string.pb_sdcard_not_exist);
            }
            break;
        case 2:
        case 3:
            openPushEvents(msg, from);
            break;
        default:
            openPushEvents(msg, from);
            break;
        }
    }

    /**
     * Rebuilds alarmList from raw "::" strings, recounts unread messages, sorts the rows by alarm
     * key and sends the count to the activity.
     */
    private void parseAlarmMessages(ArrayList<String> msgList) {
        if (alarmList == null) {
            alarmList = new ArrayList<Map<String, String>>();
        } else {
            alarmList.clear();
        }
        newMessageNum = 0;
        String alarmShowType, alarmKeyType;
        // Fields read here: 0 device name, 1 device id, 2 zero-based channel index, 3 alarm type
        // key, 4 time, 6 push type, 7 id and 8 read flag; call alarms keep their read flag in
        // field 10.
        for (int i = 0; i < msgList.size(); i++) {
            String msg = msgList.get(i);
            String[] pushMsgDetail = msg.split("::");
            alarmKeyType = pushMsgDetail[3];
            String alarmDevice = pushMsgDetail[0];
            // The channel is stored one-based, so a field 2 value of 0 becomes "1".
            String channelNum = String.valueOf((Integer.parseInt(pushMsgDetail[2]) + 1));
            alarmShowType = DataUtils.getPushTypeText(activity.getApplicationContext(), alarmKeyType);
            String alarmTime = pushMsgDetail[4];
            // These defaults remain when trailing fields are missing; an index failure in the
            // block below keeps whatever was assigned before it, so a message without a read flag
            // counts as unread.
            String alarmRead = "0";
            String alarmId = "0";
            String alarmPushType="0";
            try {
                alarmId = pushMsgDetail[7];
                // Call alarms get a fixed push type of 3.
                if (alarmKeyType.equals("NoAnswerCall")
                        || alarmKeyType.equals("CallNoAnswered")) {
                    alarmPushType = String.valueOf(3);
                    alarmRead = pushMsgDetail[10];
                } else {
                    alarmPushType = pushMsgDetail[6];
                    alarmRead = pushMsgDetail[8];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, String> map = new HashMap<String, String>();
            // The sort key is the same field 7 id stored as alarmId; sortByAlarmKey and
            // deleteAlarm read it back.
            map.put("alarmKey", alarmId);
            map.put("alarmShowType", alarmShowType);
            map.put("alarmKeyType", alarmKeyType);

            // Storage alarms show only the device name; AlarmNet adds the alarm input label and
            // all other types add the channel label, each followed by the one-based number.
            if (pushMsgDetail[3].equals("StorageNotExist")
                    || pushMsgDetail[3].equals("StorageLowSpace")
                    || pushMsgDetail[3].equals("StorageFailure")) {
                map.put("alarmDevice", alarmDevice);
            } else {
                if (pushMsgDetail[3].equals("AlarmNet")) {
                    map.put("alarmDevice", alarmDevice + " - " + getString(R.string.remote_alarm_in) + " "
                            + channelNum);
                } else {
                    map.put("alarmDevice", alarmDevice + " - " + getString(R.string.remote_chn_num) + " "
                            + channelNum);
                }
            }
            map.put("alarmTime", alarmTime);
            map.put("channelNum", channelNum);
            map.put("deviceId", pushMsgDetail[1]);
            map.put("alarmMsg", msg);
            map.put("alarmPushType", alarmPushType);
            map.put("alarmId", alarmId);
            map.put("alarmRead", alarmRead);

            alarmList.add(map);
            if (alarmRead.equals("0")) {
                newMessageNum++;
            }

        }
        // Sorted before the count is sent, so the rows are in descending key order whenever the
        // adapter redraws.
        sortByAlarmKey(alarmList);
        Bundle bundle = new Bundle();
        bundle.putInt("newMessageNum", newMessageNum);
        // Reports the unread count under newMessageNum to the main fragment through sendToActivity
        // with message code 22.
        sendToActivity(22, bundle, R.id.main_fragment);
    }

    /**
     * Bubble sort on the integer alarmKey, largest first; each pass moves the smallest remaining
     * key to the end, so keys 3, 7, 5 end as 7, 5, 3. A key that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private void sortByAlarmKey(List<Map<String, String>> msgList) {
        for (int i = 0; i < msgList.size(); i++) {
            for (int j = 0; j < msgList.size() - i - 1; j++) {
                if (Integer.parseInt(msgList.get(j).get("alarmKey")) < Integer
                        .parseInt(msgList.get(j + 1).get("alarmKey"))) {
                    Map<String, String> tmp = msgList.get(j);
                    msgList.set(j, msgList.get(j + 1));
                    msgList.set(j + 1, tmp);
                }
            }
        }
    }

    /**
     * Shows exactly one of the list and the empty view, and needs initViews to have run.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps isPortrait current for panes opened later and resizes the type popup to the new
     * display width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;

        }
        resizeAlarmTypePopup();
    }

    /**
     * alarmType and the popup are built here, because onCreateChildView and initTitle read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        initAlarmTypes();
        // New pushes, real or simulated, refresh the list and the unread count.
        PushDataCenter.getInstance().registerListener(this);
        PushTestService.setCallback(this);
    }

    /**
     * Unregisters both push callbacks, so pushes stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        PushDataCenter.getInstance().unregisterListener(this);
        PushTestService.setCallback(null);
        super.onDestroy();
    }

    /**
     * Posts the refresh to the UI thread. It returns early before the view is built, and skips the
     * refresh if the fragment is no longer added when the posted task runs.
     */
    @Override
    public void onPushChanged() {
        if (adapter == null || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    reloadAlarmList();
                    showEmptyState(alarmList.isEmpty());
                }
            }
        });
    }

    /**
     * The order matters: imageDir is set before rows can draw, the parse runs before the adapter
     * is bound, initViews runs before showEmptyState, and loadPushFromArguments runs after the
     * list exists so an incoming push can open its pane.
     */
    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.push_message_fragment_layout, container, false);

        imageDir = FileUtils.getFacePicturePath(getActivity());

        parseAlarmMessages(UnreadPushCounter.getInstance(activity).getMessages(alarmType.getType()));
        initViews(rootView);
        loadPushFromArguments();
        showEmptyState(alarmList.isEmpty());
        // Orientation is judged here from the current display size, not from the configuration.
        if (getActivity().getWindowManager().getDefaultDisplay().getHeight() > getActivity().getWindowManager()
                .getDefaultDisplay().getWidth()) {

            isPortrait = true;
        } else {

            isPortrait = false;
        }
        return rootView;
    }

    /**
     * Each resume sends message code 31 with is_port set to false to the main fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_port", false);
        sendToActivity(31, bundle, R.id.main_fragment);
    }

    /**
     * Opens a message passed in the arguments, using its pushType value to choose the storage
     * checks in dispatchPush.
     */
    private void loadPushFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String push = bundle.getString("msg");
            int pushLen = bundle.getInt("pushType");

            if (push != null) {
                String[] pushMsgDetail = push.split("::");
                String pushType = pushMsgDetail[3];
                // Storage alarms are not opened and their arguments are kept. Any other push is
                // dispatched once and the bundle is cleared, so a recreated view does not open the
                // same message again.
                if (!pushType.equals("StorageNotExist")
                        && !pushType.equals("StorageLowSpace")
                        && !pushType.equals("StorageFailure")) {
                    dispatchPush(push, pushLen);
                    bundle.clear();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Message 23 triggers a full reload and an empty-state update; all other codes are ignored.
     */
    @Override
    public void handleMessege(Message msg) {

        if (msg.what == 23) {
            reloadAlarmList();
            showEmptyState(alarmList.isEmpty());

        }
    }

    /**
     * Sets up the title bar: the right icon deletes all messages of the current filter, and the
     * center icon opens the type filter popup.
     */
    private void initTitle(View view) {
        title = (CommonTitle) view.findViewById(R.id.title_layout);
        title.setTheme(1);
        title.setLeftVisibility(View.INVISIBLE);
        title.setRightVisibility(View.VISIBLE);
        title.setRightIcon(R.drawable.common_title_deleteall);
        title.setRightListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                SharedPreferences pushInfos = activity.getSharedPreferences(
                        "pushMessage", Context.MODE_PRIVATE);
                // This is empty only when the pushMessage preferences hold no entries at all,
                // whatever the current filter.
                if (pushInfos.getAll().isEmpty()) {
                    showToast(R.string.push_no_data);
                } else {
                    showConfirmAndCancelDialog(activity, R.string.common_msg_del_allpush_confirm,
                            new CommonAlertDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    progressDialog = ProgressDialog.show(activity, activity.getString(R.string.common_msg_wait),
                                            activity.getString(R.string.common_msg_wait));
                                    progressDialog.setCancelable(false);
                                    // Copied on the UI thread, because the background thread needs
                                    // these raw messages after storage is cleared, and alarmList
                                    // may be refilled in the meantime.
                                    final List<Map<String, String>> deletedAlarms = new ArrayList<Map<String, String>>(alarmList);

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // Runs on a background thread: it deletes the stored
                                            // messages for the filter first, then the related
                                            // picture folders.
                                            UnreadPushCounter.getInstance(activity).deleteMessages(alarmType.getType());

                                            String packageName = activity.getPackageName();
                                            String path = "sdcard/" + packageName.substring(packageName.lastIndexOf("."))
                                                    + "/" + "pushImage" + "/";
                                            // With the all filter the whole pushImage folder is
                                            // removed; otherwise only the folders named by field 5
                                            // of each deleted row are removed, skipping messages
                                            // with too few fields.
                                            if (alarmType.getType().equals("all")) {
                                                UIUtility.deletePath(path);
                                            } else {
                                                String macAddr = activity.getSharedPreferences("demoDevice",
                                                        Context.MODE_PRIVATE).getString("pushId", null);
                                                for (Map<String, String> alarm : deletedAlarms) {
                                                    String[] fields = alarm.get("alarmMsg").split("::");
                                                    if (fields.length > 5) {
                                                        UIUtility.deletePath(path + macAddr + "/" + fields[5] + "/");
                                                    }
                                                }
                                            }

                                            // Face pictures are removed only when the filter can
                                            // contain face alarms.
                                            if (alarmType.getType().equals("FaceDetection")
                                                    || alarmType.getType().equals("all")) {
                                                FileUtils.deletePath(imageDir);
                                            }
                                            dismissProgress();
                                            activity.setResult(Activity.RESULT_CANCELED, null);
                                            // The list and empty view are updated back on the UI
                                            // thread, with the empty view forced on.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    reloadAlarmList();
                                                    showEmptyState(true);
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            });
                }
            }
        });

        title.setRightExVisibility(View.INVISIBLE);
        title.setDividerVisibility(View.GONE);
        title.setTitleText(alarmType.getName());

        centerImage = (ImageView) view.findViewById(R.id.title_center_image);
        centerImage.setImageResource(R.drawable.alarm_message_select);
        title.setCenterIconVisibility(View.VISIBLE);
        title.setCenterListener(new TitleListener() {
            @Override
            public void onTitleClick(View v) {
                centerImage.setSelected(true);
                alarmTypePopup.showAsDropDown(title, 0, 0);
            }
        });
    }

    /**
     * Starts a PushEventsTabFragment in the right pane with the raw message, the push type, the
     * orientation and the last linked channel set, which may be null.
     */
    private void openPushEvents(String msg, int from) {
        PushEventsTabFragment pushEventsTabFragment = new PushEventsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pushType", from);
        bundle.putString("msg", msg);
        bundle.putBoolean("is_port", isPortrait);
        bundle.putIntArray("linkChannelNums", linkChannelNums);
        pushEventsTabFragment.setArguments(bundle);
        showRightFragment(pushEventsTabFragment);
    }

    /**
     * Does nothing when no dialog is showing, and clears the field after dismissing one.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds four filter entries, all, face detection, motion and other, and selects all. The
     * popup width is two thirds of the display width, so 1200 pixels gives 800.
     */
    private void initAlarmTypes() {
        ArrayList<AlarmType> alarmTypes = new ArrayList<AlarmType>();

        AlarmType allType = new AlarmType();
        allType.setName(getString(R.string.push_all_alarm));
        allType.setType("all");
        alarmTypes.add(allType);

        AlarmType faceType = new AlarmType();
        faceType.setName(DataUtils.getPushTypeText(getActivity(), "FaceDetection"));
        faceType.setType("FaceDetection");
        alarmTypes.add(faceType);

        AlarmType motionType = new AlarmType();
        motionType.setName(DataUtils.getPushTypeText(getActivity(), "VideoMotion"));
        motionType.setType("VideoMotion");
        alarmTypes.add(motionType);

        AlarmType otherType = new AlarmType();
        otherType.setName(getString(R.string.push_other_alarm));
        otherType.setType("other");
        alarmTypes.add(otherType);
        alarmType = alarmTypes.get(0);

        int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 2.0 / 3.0);
        int height = getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height);
        alarmTypePopup = new AlarmTypePopup(getActivity(), alarmTypes, width, height);
        alarmTypePopup.setListener(new AlarmTypePopup.AlarmTypeListener() {
            @Override
            public void onDismiss() {
                centerImage.setSelected(false);
            }

            // Switching the filter updates the title and reloads the rows for the chosen type.
            @Override
            public void onSelected(AlarmType alarmType) {
                PushMessageFragment.this.alarmType = alarmType;
                title.setTitleText(alarmType.getName());
                reloadAlarmList();
                showEmptyState(alarmList.isEmpty());
            }
        });
    }

    /**
     * The width is always recalculated; the height is reapplied only while the popup is showing.
     */
    private void resizeAlarmTypePopup() {
        int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 2.0 / 3.0);

        alarmTypePopup.setWidth(width);
        if (alarmTypePopup.isShowing()) {
            int height = getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height);
            alarmTypePopup.update(width, height);
        }
    }

    /**
     * The shared refresh: it reads the current filter's messages, reparses them and redraws. It
     * uses adapter, so it must not run before initViews.
     */
    private void reloadAlarmList() {
        parseAlarmMessages(UnreadPushCounter.getInstance(getActivity()).getMessages(alarmType.getType()));
        adapter.notifyDataSetChanged();
    }
}

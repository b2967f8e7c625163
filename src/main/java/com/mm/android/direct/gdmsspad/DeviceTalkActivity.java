/*
 * Shows a popup-sized list of cloud devices so the user can pick one to talk to. The caller passes
 * the id of the talk already open in the "talkId" extra. The chosen device's id comes back in the
 * "talkId" result extra with RESULT_OK. onCreate sizes the window, then loadTalkList reads the
 * current id and fetches the devices, then initListView binds the adapter and the click handler.
 * Both of these read talkList and currentTalkId. The row whose id matches currentTalkId shows the
 * talk icon, and tapping that row only shows a toast.
 */
package com.mm.android.direct.gdmsspad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.data.DeviceInfo;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.cloud.CloudManager;
import com.mm.controller.title.CommonTitle;

import java.util.List;

public class DeviceTalkActivity extends Activity {

    /**
     * Id of the device whose talk is already open, read from the "talkId" extra. It is -1 when the
     * extra is missing, so no row is marked and no tap is refused unless a device has id -1.
     */
    private int currentTalkId;

    /**
     * Backing list used by the adapter's getCount and getView and by the click handler;
     * loadTalkList replaces it with a fresh list from CloudManager.
     */
    private List<DeviceInfo> talkList;

    private TalkAdapter adapter;

    /**
     * Single toast reused across taps, so a new message replaces the shown one instead of queuing
     * another.
     */
    private Toast toast;

    /**
     * Must run after loadTalkList, because the adapter is built on talkList and the click handler
     * compares against currentTalkId.
     */
    private void initListView() {
        initTitle();

        this.adapter = new TalkAdapter(this, R.layout.device_item, talkList);
        ListView devicesListView = (ListView) this.findViewById(R.id.talk_list);
        devicesListView.setAdapter(adapter);

        devicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();

                int talkId = talkList.get(position).getId();

                // Picking the device already talking keeps the activity open and sets no result;
                // any other pick returns its id and closes.
                if (talkId == currentTalkId) {
                    showToast(R.string.preview_talk_already_opend);
                } else {

                    intent.putExtra("talkId", talkId);

                    DeviceTalkActivity.this.setResult(RESULT_OK, intent);
                    DeviceTalkActivity.this.finish();
                }
            }
        });
    }

    /**
     * Does nothing once the activity is finishing. The first call creates the toast with
     * LENGTH_LONG, but the duration is set to LENGTH_SHORT before every show, so each toast is
     * short.
     */
    private void showToast(final int resId) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (null == toast) {
                        toast = Toast.makeText(DeviceTalkActivity.this, resId, Toast.LENGTH_LONG);
                    }

                    toast.setText(resId);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }

    private void initTitle() {

        CommonTitle title = (CommonTitle) this.findViewById(R.id.title_layout);
        title.setTheme(3);
        title.setLeftVisibility(View.INVISIBLE);
        title.setRightVisibility(View.INVISIBLE);
        title.setRightExVisibility(View.INVISIBLE);
        title.setTitleText(this.getString(R.string.preview_talk));

    }

    /**
     * Each row shows the device name and a fixed device icon; the arrow view is reused as the
     * "talk open" marker.
     */
    private class TalkAdapter extends ArrayAdapter<Object> {
        private LayoutInflater inflater;
        private int layoutResId;

        public TalkAdapter(Context context, int resourceId, List<?> devices) {
            super(context, resourceId, (List<Object>) devices);

            this.inflater = LayoutInflater.from(context);
            this.layoutResId = resourceId;
        }

        @Override
        public int getCount() {
            // Counts the activity's talkList field directly rather than the adapter's own storage.
            return talkList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Standard view recycling: a new row is inflated and its child views are cached in a
            // ViewHolder tag, while a recycled row reuses the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(layoutResId, null);

                holder.descriptionView = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int talkId = talkList.get(position).getId();
            String desc = talkList.get(position).getName();

            holder.descriptionView.setText(desc);

            holder.iconView.setBackgroundResource(R.drawable.devicemanager_device);

            // Hidden first on every bind, because a recycled row may still show the marker from
            // the device it displayed before.
            holder.arrowView.setVisibility(View.GONE);

            if (currentTalkId == talkId) {
                holder.arrowView.setImageResource(R.drawable.livepreview_body_talk);
                holder.arrowView.setVisibility(View.VISIBLE);
            }

            return convertView;

        }

        class ViewHolder {
            TextView descriptionView;
            ImageView iconView;
            ImageView arrowView;
        }
    }

    private void loadTalkList() {

        Intent intent = this.getIntent();

        // Defaults to -1 when the caller passes no current talk.
        this.currentTalkId = intent.getIntExtra("talkId", -1);

        // On a repeat call the previous list is emptied before the field is replaced with the list
        // from getDeviceList(0, this).
        if (talkList != null) {
            talkList.clear();
        }

        this.talkList = CloudManager.getInstance().getDeviceList(0, this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.livepreview_talk_list_layout);

        // The window is shrunk to the popup body dimensions before the list is loaded and bound.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
        params.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);

        this.getWindow().setAttributes(params);

        loadTalkList();
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

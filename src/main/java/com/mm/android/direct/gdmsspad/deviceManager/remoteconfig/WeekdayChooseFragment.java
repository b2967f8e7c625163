/*
 * Lets the user pick weekdays from a list and reports the choice to the fragment that opened it.
 * The "type" argument picks the mode. In single choice, tapping a row selects that day, notifies
 * the parent and closes at once. In the two multi-choice modes, row 0 stands for all days, taps
 * toggle days in selectedDays, and the save button forwards the list. WeekdayAdapter draws each
 * row's check from selectedDays and stores "on" or "off" as the check view's tag. toggleDay reads
 * that tag back to decide whether a tap selects or clears. readArguments must run before initViews
 * because the row labels and the save button's visibility depend on type.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.flashlight.FlashlightConfigFragment;
import com.mm.android.direct.gdmsspad.deviceManager.remoteconfig.recordplan.RecordPlanSettingFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;

import java.util.ArrayList;

public class WeekdayChooseFragment extends BaseFragment {

    /**
     * Receives the result and is set only by newInstance; each callback is skipped when it is null
     * or of an unhandled type.
     */
    private Fragment parentFragment;

    private ListView listView;
    private WeekdayAdapter adapter;
    /**
     * In type 1 it holds row positions; in types 2 and 3 it holds day indexes 0 to 6, one less
     * than the row. The contains checks keep duplicates out, and the all-days check in getView
     * relies on that.
     */
    private ArrayList<Integer> selectedDays = new ArrayList<Integer>();
    /**
     * Row labels; they stay null for an unknown type, which leaves the list empty.
     */
    private String[] dayNames;
    
    private int type; // 1 single choice, 2 multi-choice, 3 multi-choice that always keeps index selected
    private int index; // day that stays selected in type 3

    public static WeekdayChooseFragment newInstance(Fragment parentFragment) {
        WeekdayChooseFragment fragment = new WeekdayChooseFragment();
        fragment.parentFragment = parentFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        readArguments();
        initViews(view);
        return view;
    }

    private void readArguments() {
        // A missing type falls back to single choice.
        type = getArguments().getInt("type", 1);

        if(type == 1){
            dayNames = getResources().getStringArray(R.array.week);
            // Types 1 and 2 take the caller's list in place of the empty initial one. Type 3
            // ignores any passed days and starts with only index selected.
            selectedDays = getArguments().getIntegerArrayList("usefulDays");
        }else if(type == 2){
            dayNames = getResources().getStringArray(R.array.week_all);
            selectedDays = getArguments().getIntegerArrayList("usefulDays");
        }else if(type == 3){
            index = getArguments().getInt("index", 0);
            dayNames = getResources().getStringArray(R.array.week_all);
            selectedDays.add(index);
        }
    }

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listtree, container, false);
    }

    private void initViews(View view) {
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.common_title_date);
        
        ImageView save = (ImageView) view.findViewById(R.id.title_right_image);
        save.setVisibility(View.VISIBLE);
        save.setBackgroundResource(R.drawable.title_save_btn);

        // Single choice applies itself on tap, so there is nothing to save.
        if (1 == type) {
            save.setVisibility(View.INVISIBLE);
        }
        
        save.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each matching parent receives the selectedDays list itself, and the screen
                // closes even if none matches.
                if (null != parentFragment && parentFragment instanceof DetectSettingFragment) {
                    ((DetectSettingFragment) parentFragment).setCopiedDays(selectedDays);
                }
                
                if (null != parentFragment && parentFragment instanceof RecordPlanSettingFragment) {
                    ((RecordPlanSettingFragment) parentFragment).onWeekdaysChosen(selectedDays);
                }
                
                if (null != parentFragment && parentFragment instanceof FlashlightConfigFragment) {
                    ((FlashlightConfigFragment) parentFragment).setUsefulDays(selectedDays);
                }
                
                getFragmentManager().popBackStack();
            }
        });
        
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's check view carries the on/off tag that toggleDay tests, so tapping the
                // row and tapping the check behave the same.
                ImageView arrow = (ImageView) view.findViewById(R.id.device_arrow);
                
                toggleDay(arrow, position);
            }
        });
        adapter = new WeekdayAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Handles a tap on a row. In the multi-choice types row 0 toggles all days
     * and any other row stands for day pos - 1.
     */
    private void toggleDay(ImageView image, int pos) {
        // Tapping the day already selected does nothing. Otherwise it becomes the only selection,
        // the parent is told the position, and the screen closes without Save.
        if (type == 1) {
            if (!image.getTag().equals("on")) {
                selectedDays.clear();
                selectedDays.add(pos);
                adapter.notifyDataSetChanged();
                if (null != parentFragment && parentFragment instanceof DetectSettingFragment) {
                    ((DetectSettingFragment) parentFragment).selectDay(pos);
                }
                else if (null != parentFragment && parentFragment instanceof RecordPlanSettingFragment) {
                    ((RecordPlanSettingFragment) parentFragment).onDaySelected(pos);
                }
                getFragmentManager().popBackStack();
            }
        }
        else {
            if (0 == pos) {
                // Row 0 is "on" only when all seven days are selected, so this clears them all;
                // type 3 keeps its pinned day.
                if (image.getTag().equals("on")) {
                    selectedDays.clear();
                    if (3 == type)
                        selectedDays.add(index);
                }
                else {
                    // Adds only the missing days, so the list reaches seven entries and row 0
                    // turns on.
                    for (int i = 0; i < 7; i++) {
                        if (!selectedDays.contains(i)) {
                            selectedDays.add(i);
                        }
                    }
                }
            }
            else {
                if (image.getTag().equals("on")) {
                    if (3 == type) {
                        // The pinned day of type 3 cannot be cleared, and returning early also
                        // skips the redraw. For example, with index 2, tapping row 3 while it is
                        // on changes nothing.
                        if (index == pos - 1)
                            return;
                        
                        // The Integer cast selects remove(Object), which removes the day value
                        // rather than the element at that position. Removing day 5 from {5, 1}
                        // leaves {1}, where remove(int) would throw on index 5.
                        selectedDays.remove((Integer) (pos - 1));
                    }
                    else {
                        selectedDays.remove((Integer) (pos - 1));
                    }
                }
                else {
                    if (!selectedDays.contains(pos - 1)) {
                        selectedDays.add(pos - 1);
                    }
                }
            }
            
            // The redraw refreshes every tag, so the next tap reads the new state.
            adapter.notifyDataSetChanged();
        }
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void handleMessege(Message msg) {
    }

    private class WeekdayAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public WeekdayAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // There are no rows until readArguments has set labels for a known type.
            return dayNames == null ? 0 : dayNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                // Inflated without a parent, so the root's layout params are not applied; later
                // binds reuse the row through its ViewHolder tag.
                convertView = inflater.inflate(R.layout.device_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.desc = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.arrow = (ImageView) convertView.findViewById(R.id.device_arrow);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.icon.setVisibility(ImageView.GONE);
            holder.desc.setText(dayNames[position]);
            // Clears any foreground image so that only the background shows the checked or
            // unchecked state.
            holder.arrow.setImageDrawable(null);

            // The tag and background are set on every bind because a recycled row keeps the
            // previous row's values.
            if (type == 1) {
                if (selectedDays.contains(position)) {
                    holder.arrow.setTag("on");
                    holder.arrow.setBackgroundResource(R.drawable.cameralist_body_check_h);
                }
                else {
                    holder.arrow.setTag("off");
                    holder.arrow.setBackgroundResource(R.drawable.cameralist_body_check_n);
                }
            }
            else {
                if (position == 0) {
                    // Row 0 counts as checked by list size alone, which relies on the list holding
                    // distinct days 0 to 6. For example, type 2 with {0, 2} shows row 0 off and
                    // rows 1 and 3 on.
                    if (selectedDays.size() == 7) {
                        holder.arrow.setTag("on");
                        holder.arrow.setBackgroundResource(R.drawable.cameralist_body_check_h);
                    }
                    else {
                        holder.arrow.setTag("off");
                        holder.arrow.setBackgroundResource(R.drawable.cameralist_body_check_n);
                    }
                }
                else {
                    if (selectedDays.contains(position - 1)) {
                        holder.arrow.setTag("on");
                        holder.arrow.setBackgroundResource(R.drawable.cameralist_body_check_h);
                    }
                    else {
                        holder.arrow.setTag("off");
                        holder.arrow.setBackgroundResource(R.drawable.cameralist_body_check_n);
                    }
                }
            }

            // A new listener on each bind captures this row's position, so a recycled check view
            // never toggles its old row.
            holder.arrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageView image = (ImageView) v;
                    toggleDay(image, position);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView desc;
            ImageView arrow;
        }
    }
}

/*
 * Lets the user pick a country from the countries XML resource and saves the choice. Rows whose
 * value is "title" are section headers: the adapter records their positions so that touching a
 * letter scrolls there, and clicking one changes no selection. A search box filters rows by name
 * prefix into filteredCountries. Selecting a filtered row maps it back into the full list and
 * leaves search mode. Back is ignored and outside taps do not close the window, so the complete
 * button, enabled after a row click, is the only exit; it stores the value and passes it on for
 * relay setup.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmsspad.widget.CountryLetterListView;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseActivity;
import com.mm.logic.utility.PreferenceUtils;
import com.mm.logic.utility.UIUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SplashCountrySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CountryLetterListView.OnTouchingLetterChangedListener {
	
	/**
	 * The full list in resource order, headers included; each map has a name key and a value key.
	 */
	private List<Map<String, String>> countries;
	/**
	 * Rows matching the current search text; empty when not searching or when the search text is
	 * empty.
	 */
	private List<Map<String, String>> filteredCountries;
	/**
	 * Starts empty, so no row shows the select icon until the user clicks one.
	 */
	private String selectedName = "";
	private String selectedValue = "";
	private CountryAdapter adapter;
	
	private View searchNormalView;
	private View searchView;
	private View searchCancelView;
	private EditText searchEdit;
	private boolean isSearching = false;
	
	private ListView cityListView;
	private CountryLetterListView letterListView;
    private HashMap<String, Integer> titleIndex;//存放分组标题和与之对应的列表位置
    private TextView completeButton;
	
	/**
	 * Height is the screen height minus the status bar, capped at popup_body_height, and width is
	 * popup_body_width. Example: an 800 px screen with a 40 px status bar gives 760, which a 600
	 * px popup height caps to 600.
	 */
	private void adjustWindowSize() {
		Display display = getWindowManager().getDefaultDisplay();
		int displayHeight = display.getHeight() - UIUtility.getStatusBarHeight(this);
		int popupHeight = getResources().getDimensionPixelOffset(R.dimen.popup_body_height);
		if (displayHeight > popupHeight) {
			displayHeight = popupHeight;
		}
		
		android.view.WindowManager.LayoutParams windowLayoutParams = this.getWindow().getAttributes();
		windowLayoutParams.height = displayHeight;
		windowLayoutParams.width = getResources().getDimensionPixelOffset(R.dimen.popup_body_width);
		
		this.getWindow().setAttributes(windowLayoutParams);
	}

	private void initData() {
		countries = loadCountries();
		filteredCountries = new ArrayList<Map<String,String>>();
		// Created before initViews because the CountryAdapter constructor writes header positions
		// into it.
		titleIndex = new HashMap<String, Integer>();
	}
		
	private void initViews() {
		completeButton = (TextView)findViewById(R.id.splash_country_select_complete);
		completeButton.setOnClickListener(this);
		// Disabled and dimmed to a third of full opacity until onItemClick runs.
		completeButton.setClickable(false);
		completeButton.setAlpha(0.33f);
		
		cityListView = (ListView) findViewById(R.id.city_list);
        letterListView = (CountryLetterListView) findViewById(R.id.cityLetterListView);
        letterListView.setOnTouchingLetterChangedListener(this);
        adapter = new CountryAdapter(this, countries);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(this);
        
		searchNormalView = findViewById(R.id.device_search_normal);
		searchNormalView.setOnClickListener(this);
		searchView = findViewById(R.id.device_search_search);
		searchCancelView = findViewById(R.id.device_search_cancel);
		searchCancelView.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.device_search_search_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text changes are ignored outside search mode, which also turns the setText("")
				// in exitSearchMode into a no-op here.
				if (isSearching) {
					if ("".equalsIgnoreCase(s.toString())) {
						filteredCountries.clear();
						adapter.setItems(countries);
					} else {
						filteredCountries.clear();
						for(Map<String, String> s2 : countries){
							// A case-insensitive prefix match on the name that skips header rows;
							// for example, typing "ch" keeps a name starting with Ch, while a
							// header whose name starts with "ch" is still dropped because its
							// value is title.
							if (s2.get("name").toLowerCase().startsWith(s.toString().toLowerCase()) && !"title".equals(s2.get("value").toLowerCase())) {
								filteredCountries.add(s2);
							}
						}
						adapter.setItems(filteredCountries);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * isSearching is cleared before setText so the watcher does not filter again; the full list is
	 * then restored explicitly.
	 */
	private void exitSearchMode() {
		isSearching = false;
		searchView.setVisibility(View.GONE);
		searchNormalView.setVisibility(View.VISIBLE);
		searchCancelView.setVisibility(View.GONE);
		searchEdit.setText("");
		filteredCountries.clear();
		hindSoftKeyboard();
		adapter.setItems(countries);
	}

	/**
	 * Walks the parser event by event. On each item start tag, the name attribute becomes name and
	 * the element text becomes value, with nextText leaving the parser on the end tag before
	 * next() moves on. A parse or IO error stops the walk, and the items read so far are returned.
	 */
	private List<Map<String, String>> loadCountries() {
		List<Map<String, String>> countries = new ArrayList<Map<String, String>>();
		XmlResourceParser parser = getResources().getXml(R.xml.countries);
		if (parser != null) {
			try {
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if (parser.getName().equals("item")) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", parser.getAttributeValue(null, "name"));
							map.put("value", parser.nextText());
							countries.add(map);
						}
					}
					parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		return countries;
	}
	
	public class CountryAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String, String>> items;

		public CountryAdapter(Context context, List<Map<String, String>> items) {
			this.context = context;
			this.items = items;
			// Positions index the list passed in, the full countries list, so scrollToLetter
			// targets full-list rows; a repeated header name keeps its last position.
			for (int i=0; i<items.size(); i++) {
				if (items.get(i).get("value").equals("title")) {
					titleIndex.put(items.get(i).get("name"), i);
				}
			}
		}

		/**
		 * Swaps the backing list by reference and redraws, so the list shown is whichever list
		 * object was passed last.
		 */
		public void setItems(List<Map<String, String>> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.splash_country_item, parent, false);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.country_item_layout);
				holder.nameView = (TextView) convertView.findViewById(R.id.country_name);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.country_select_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(items.get(position).get("name"));
			// Recycled rows may come from either kind, so both branches set colour, enabled state,
			// background and height: header rows are 30 dp and grey, selectable rows 36 dp, white
			// and transparent.
			if (items.get(position).get("value").equals("title")) {
				holder.nameView.setTextColor(getResources().getColor(R.color.colour_device_search_gray));
				holder.nameView.setEnabled(false);
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.listview_item_bg_color));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
				params.height = UIUtility.dpToPx(SplashCountrySelectActivity.this, 30.0F);
				holder.itemLayout.setLayoutParams(params);
			} else {
				holder.nameView.setTextColor(getResources().getColor(R.color.white));
				holder.nameView.setEnabled(true);
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
				params.height = UIUtility.dpToPx(SplashCountrySelectActivity.this, 36.0F);
				holder.itemLayout.setLayoutParams(params);
			}
			// Matching is by name, so the icon follows the chosen country in both the full and the
			// filtered list.
			if (selectedName.equals(items.get(position).get("name"))) {
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectIcon.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		class ViewHolder {
			RelativeLayout itemLayout;
			TextView nameView;
			ImageView selectIcon;
		}
	}
    
	@Override
	public void scrollToLetter(String s) {
		// Letters without a header row are ignored.
		if(titleIndex.get(s) != null){
			final int i=titleIndex.get(s);
			cityListView.setSelection(i);
		}
	}

	/**
	 * Back does nothing, so the selection step cannot be skipped.
	 */
	@Override
	public void onBackPressed() {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.device_search_normal: {
				isSearching = true;
				searchView.setVisibility(View.VISIBLE);
				searchNormalView.setVisibility(View.GONE);
				searchCancelView.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				showInputMethod();
			}
			break;
			case R.id.device_search_cancel: {
				exitSearchMode();
			}
			break;
			case R.id.splash_country_select_complete: {
				hindSoftKeyboard();
				// The chosen value is both saved in preferences and handed, with the fixed relay
				// address, to the name-resolution component before the window closes.
				PreferenceUtils.saveFirstSelectCountry(this, selectedValue);
				INameSolution.instance().setTcpRelayInfo("relay.example:443", selectedValue);
				finish();
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_country_select);
		// Outside taps do not close the window; initData must run before initViews because the
		// adapter reads countries and titleIndex.
		setFinishOnTouchOutside(false);
		adjustWindowSize();
		initData();
		initViews();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While searching, position indexes filteredCountries; when the search box is empty, that
		// list is empty and the adapter shows countries, so the else branch indexes the right
		// list.
		if (isSearching && filteredCountries.size()>0) {
			selectedName = filteredCountries.get(position).get("name");
			selectedValue = filteredCountries.get(position).get("value");
			int index=-1;
			// Finds the clicked country in the full list, taking the last match if names repeat,
			// so the list can scroll to it after search ends.
			for(int i=0;i<countries.size();i++){
				if (countries.get(i).get("name").equals(selectedName)) {
					index = i;
				}
			}
			adapter.setItems(countries);
			cityListView.requestFocusFromTouch();
			cityListView.setSelection(index);
			exitSearchMode();
		} else {
			// Header rows are not selectable, so clicking one leaves the current selection
			// unchanged.
			if (!countries.get(position).get("value").equals("title")) {
				selectedName = countries.get(position).get("name");
				selectedValue = countries.get(position).get("value");
				adapter.setItems(countries);
			}
		}
		completeButton.setClickable(true);
		completeButton.setAlpha(1f);
    }
}

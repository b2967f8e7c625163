/*
 * Reusable list picker: the caller builds a SelectableAdapter, passes it to newInstance and sets
 * arguments from createArguments, plus the optional "titleTheme", "leftVisable", "isBack" and
 * "isKeyBack". In single-select mode a tap checks only that row and sends its position to the
 * activity under the given event id. In multi-select mode taps toggle rows and build
 * selectedIndexes, which go out as "indexList" only when the title's back button is pressed.
 */
package com.mm.android.direct.gdmsspad.push;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.gdmsspad.spinner.CheckableItem;
import com.mm.android.direct.gdmsspad.spinner.SelectableAdapter;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.title.CommonTitle;
import com.mm.controller.title.TitleListener;

import java.util.ArrayList;

public class CommonSpinnerFragment extends BaseFragment implements BaseFragment.onKeyDownLister {

	private String title;
	private ListView listView;

	private SelectableAdapter adapter;
	private boolean multiSelect;
	private ArrayList<Integer> selectedIndexes;
	private int eventId;
	/**
	 * Set in onCreate and onResume, nulled in onDestroy.
	 */
	public static CommonSpinnerFragment instance = null;
	/**
	 * From "isBack", default true: a single-select tap also closes the picker.
	 */
	private boolean popOnSelect;
	/**
	 * From "isKeyBack", default true; when false the back key is left unhandled here.
	 */
	private boolean keyBackEnabled;

	public static Bundle createArguments(String title, boolean b, int eventID) {
		Bundle arguments = new Bundle();
		arguments.putBoolean("isMutSelect", b);
		arguments.putInt("eventId", eventID);
		arguments.putString("title", title);
		return arguments;
	}

	/**
	 * The adapter is kept in a field, not in the arguments, so after recreation it comes from the
	 * state saved in onSaveInstanceState.
	 */
	public static CommonSpinnerFragment newInstance(SelectableAdapter adapter) {
		CommonSpinnerFragment instance = new CommonSpinnerFragment();
		instance.adapter = adapter;
		return instance;
	}

	private void initList(View v) {
		listView = (ListView) v.findViewById(R.id.common_list);

		View emptyHeader = new View(getActivity());

		listView.addHeaderView(emptyHeader);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions are shifted by the empty header view
				if (multiSelect) {

					CheckableItem item = adapter.getEntry(position - 1);
					if (item.checked) {
						item.checked = false;
						// The Integer cast makes this remove by value, not by index, so unchecking
						// position 2 removes the entry 2 wherever it sits.
						selectedIndexes.remove((Integer) (position - 1));
					} else {
						item.checked = true;
						selectedIndexes.add(position - 1);
					}
					adapter.notifyDataSetChanged();
				} else {
					int count = adapter.getCount();
					// Clears every other row so exactly one stays checked.
					for (int i = 0; i < count; i++) {
						CheckableItem checkableItem = adapter.getEntry(i);
						if (i == (position - 1)) {
							checkableItem.checked = true;
						} else {
							checkableItem.checked = false;
						}
					}
					if (popOnSelect) {
						// Closing with popBackStack happens before the event is sent; the event is
						// sent either way.
						dismiss();
					} else {
						adapter.notifyDataSetChanged();
					}
					Bundle b = new Bundle();
					// Row positions count the header as 0, so tapping the third item sends 2.
					b.putInt("position", position - 1);
					sendToActivity(eventId, b, com.mm.android.direct.thailand_psi_pad_ocs.R.id.main_fragment);
				}

			}
		});
		initTitle(v);
	}

	private void readArguments() {
		// Starts from the adapter's pre-checked rows, so items already selected stay in the result
		// unless the user unchecks them.
		selectedIndexes = adapter.getCheckedPositions();
		title = getArguments().getString("title");
		multiSelect = getArguments().getBoolean("isMutSelect");
		eventId = getArguments().getInt("eventId");
		popOnSelect = getArguments().getBoolean("isBack", true);
		keyBackEnabled = getArguments().getBoolean("isKeyBack", true);

	}

	private void initTitle(View v) {
		final View parent = v.findViewById(R.id.parent);

		int theme = getArguments().getInt("titleTheme", 0);
		final CommonTitle commonTitle = (CommonTitle) v.findViewById(R.id.common_title);
		commonTitle.setTheme(theme);

		int leftVisable = getArguments().getInt("leftVisable", View.VISIBLE);
		commonTitle.setLeftVisibility(leftVisable);

		commonTitle.setLeftIcon(R.drawable.common_title_back);
		commonTitle.setLeftListener(new TitleListener() {
			@Override
			public void onTitleClick(View view) {
				// Only multi-select sends a result on back; single-select has already sent its
				// pick on the tap.
				if (multiSelect) {
					dismiss();
					Bundle b = new Bundle();
					b.putIntegerArrayList("indexList", selectedIndexes);
					sendToActivity(eventId, b, R.id.main_fragment);
				} else {
					dismiss();
				}
			}
		});

		commonTitle.setRightVisibility(View.INVISIBLE);
		commonTitle.setRightExVisibility(View.INVISIBLE);

		commonTitle.setTitleText(title);

		switch (theme) {
		case 1:
			listView.setHeaderDividersEnabled(false);
			break;
		case 3:
			listView.setHeaderDividersEnabled(false);
			break;
		default:
			break;
		}

	}

	public void dismiss() {
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			adapter = new SelectableAdapter(savedInstanceState, getActivity());
		}
		instance = this;
	}

	@Override
	protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is built in onCreateView instead.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_sectitle_list_layout, container, false);

		readArguments();
		initList(view);

		setOnBackKeyLister(this);

		return view;
	}

	@Override
	public void handleMessege(Message msg) {

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setOnBackKeyLister(null);
	}

	@Override
	public boolean onBackPressed() {

		if (!keyBackEnabled) {
			// Returning false lets the back key be handled elsewhere.
			return false;
		}

		dismiss();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (instance == null) {
			instance = this;
		}
		
		hindSoftKeyboard();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter so onCreate can rebuild it when the fragment is recreated.
		adapter.saveState(outState);
	}
}

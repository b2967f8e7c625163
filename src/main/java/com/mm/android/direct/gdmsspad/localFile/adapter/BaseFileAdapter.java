/*
 * Forms the base of the grid adapters for date-grouped file lists. It supplies sticky headers, a
 * position-indexed selection and an edit-mode flag, and leaves the cells to subclasses. Headers
 * read the first eight characters of the file name after the last slash as a yyyyMMdd date.
 * Switching edit mode on starts a fresh, empty selection. Every notifyDataSetChanged also reports
 * to the listener whether the list is empty. Count, header and selection follow paths, while
 * getPath and getItem may read filteredPaths instead.
 */
package com.mm.android.direct.gdmsspad.localFile.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.StickyHeaderAdapter;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;

public abstract class BaseFileAdapter extends BaseAdapter implements StickyHeaderAdapter {

	private boolean editMode;
	private Context context;
	private ArrayList<String> paths;
	private ArrayList<String> filteredPaths;
	/**
	 * Package-private so subclasses can reach it. BitSet grows on demand, so positions past the
	 * initial size still work.
	 */
	BitSet selection;

	private OnEmptyStateListener listener;

	public interface OnEmptyStateListener {
		public void onEmptyStateChanged(boolean isEmpty);
	}

	public BaseFileAdapter(Context context, ArrayList<String> paths, ArrayList<String> filteredPaths) {
		this.context = context;
		this.paths = paths;
		this.filteredPaths = filteredPaths;
		this.selection = new BitSet(this.paths.size());

		this.editMode = false;
	}

	/**
	 * Uses the same yyyy-MM-dd shape that getHeaderTitle builds, so a plain equals can match it.
	 */
	private String today() {
		return (String) DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime());
	}

	private String yesterday() {
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls across month and year ends, so the first day of a month yields the last
		// day of the month before.
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		return (String) DateFormat.format("yyyy-MM-dd", calendar.getTime());
	}

	// File names start with the date as yyyyMMdd; that number groups items under one header.
	@Override
	public long getHeaderId(int position) {
		String path = paths.get(position);
		int dash = path.lastIndexOf("/");
		// A name shorter than eight characters after the slash throws here, outside the try;
		// "12345678_a.jpg" gives header id 12345678.
		String date = path.substring(dash + 1, dash + 9);

		long result = 0;
		try {
			result = Long.parseLong(date);
		} catch (Exception e) {}

		return result;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.localfile_grid_header_item, null);

			holder = new HeaderHolder();
			holder.label = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(holder);
		
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		holder.label.setText(getHeaderTitle(position));
		return convertView;
	}

	public void setListener(OnEmptyStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Turning edit mode on discards the earlier selection; turning it off keeps the bits as they
	 * are.
	 */
	public void setEditMode(boolean editMode) {
		if (editMode) {
			this.selection = new BitSet(paths.size());
		}

		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Reads from filteredPaths when it has one entry per path, otherwise from paths, and copies
	 * the chosen list on every call.
	 */
	public String getPath(int position) {
		ArrayList<String> link = new ArrayList<String>();
		if (filteredPaths != null && filteredPaths.size() > 0 && filteredPaths.size() == paths.size()) {
			link.addAll(filteredPaths);
		} else {
			link.addAll(paths);
		}
		return link.get(position);
	}

	public void selectAll(boolean selected) {
		// Sets bits 0 to paths.size() - 1 to the given value in one call.
		selection.set(0, paths.size(), selected);
		notifyDataSetChanged();
	}

	public boolean isAllSelected() {
		// An empty list with no bits set counts as all selected, since 0 equals 0.
		return selection.cardinality() == paths.size();
	}

	public String getOriginalPath(int position) {
		return paths.get(position);
	}

	public boolean hasSelection() {
		return selection.cardinality() != 0;
	}

	public String getDateString(int position) {
		String path = paths.get(position);
		int dash = path.lastIndexOf("/");
		// Gives the same eight characters as dashed year, month and day, so "12345678" becomes
		// "1234-56-78".
		return String.format("%1$s-%2$s-%3$s", path.substring(dash + 1, dash + 5), path.substring(dash + 5, dash + 7), path.substring(dash + 7, dash + 9));

	}

	public BitSet getSelection() {
		return selection;
	}

	public String getHeaderTitle(int position) {
		String today = today();
		String yesterday = yesterday();
		String path = paths.get(position);
		int dash = path.lastIndexOf("/");
		String value = String.format("%1$s-%2$s-%3$s", path.substring(dash + 1, dash + 5), path.substring(dash + 5, dash + 7), path.substring(dash + 7, dash + 9));

		// Only a date equal to today's or yesterday's string is replaced by a localized label;
		// every other date shows as yyyy-MM-dd.
		if (value.equals(today)) {
			value = context.getString(R.string.localfile_grid_header_today);
		} else if (value.equals(yesterday)) {
			value = context.getString(R.string.localfile_grid_header_yesterday);
		}

		return value;
	}

	public void toggleSelection(int position) {
		selection.set(position, !selection.get(position));
		notifyDataSetChanged();
	}

	public boolean isSelected(int position) {
		return selection.get(position);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new RuntimeException("inflate this by subclass");
	}

	@Override
	public void notifyDataSetChanged() {
		// Runs after every refresh, including selection toggles, so the listener is called far
		// more often than the emptiness actually changes.
		super.notifyDataSetChanged();

		if (listener != null) {
			listener.onEmptyStateChanged(getCount() == 0);
		}
	}

	class HeaderHolder {
		TextView label;
	}

}

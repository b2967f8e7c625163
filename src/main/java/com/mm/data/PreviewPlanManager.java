/*
 * Reads and writes the plan through AppManager.db(). toValues always writes row id 1, so addPlan
 * replaces that one row and updatePlan rewrites whatever rows exist. The camera ids are stored as
 * comma-joined text and are split back into Integers when read.
 */
package com.mm.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Keeps the last live preview plan as the single row of the "preview_plan" table. */
public class PreviewPlanManager {

	private static PreviewPlanManager instance;

	public static synchronized PreviewPlanManager instance() {
		if (instance == null) {
			instance = new PreviewPlanManager();
		}
		return instance;
	}

	/** null when no plan was saved yet. */
	public CameraIdList getPlan() {
		Cursor c = AppManager.db().query("preview_plan", new String[] { "split_number", "ids" }, null, null, null, null,
				null);
		try {
			// An empty table means no plan was ever added.
			if (!c.moveToFirst()) {
				return null;
			}
			CameraIdList plan = new CameraIdList();
			plan.setSplitNumber(c.getInt(0));
			List<Integer> ids = new ArrayList<Integer>();
			// For example, "3,5,9" gives [3, 5, 9]. An empty string splits to no items and gives
			// an empty id list, while a part that is not a number throws NumberFormatException.
			for (String id : TextUtils.split(c.getString(1), ",")) {
				ids.add(Integer.valueOf(id));
			}
			plan.setIds(ids);
			return plan;
		} finally {
			// The cursor is closed on every exit, including the early null return.
			c.close();
		}
	}

	public void addPlan(CameraIdList plan) {
		AppManager.db().insertWithOnConflict("preview_plan", null, toValues(plan), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updatePlan(CameraIdList plan) {
		// Without a where clause, every row is rewritten; on an empty table nothing is written, so
		// addPlan has to create the row first.
		AppManager.db().update("preview_plan", toValues(plan), null, null);
	}

	private static ContentValues toValues(CameraIdList plan) {
		ContentValues v = new ContentValues();
		v.put("id", 1);
		v.put("split_number", plan.getSplitNumber());
		v.put("ids", TextUtils.join(",", plan.getIds()));
		return v;
	}
}

/*
 * Mutable record for one row of a hierarchical list. It holds id and number, name, parent link and
 * depth, expanded and shown flags, online and favorite values, selection state and an optional
 * file path. The constructor sets the tree and status fields; show, favorite, sortOrder,
 * selectState, previewNum and filePath keep their defaults until set.
 */
package com.mm.android.direct.gdmsspad;

public class ListElement {
	
	/**
	 * Tri-state selection, with a partial state between all and none.
	 */
	public enum SelectState {
		ALL_SELECTED, HALF_SELECTED, NO_SELECTED
	}

	private int id;
	private int num;
	private String name;
	private boolean hasParent;
	private boolean hasChild;
	private int parentId;
	private String parentName;
	private int level;
	private boolean show;
	private int online;
	/**
	 * Integer favorite value set by the constructor; it is separate from the boolean favorite flag
	 * below, which only setFavorite changes.
	 */
	private int favoriteValue;
	private int groupId;
	private boolean favorite;
	private boolean expanded;
	private int sortOrder;
	/**
	 * Public and defaults to -1 until setPreviewNum or a direct write sets it.
	 */
	public int previewNum = -1;
	private SelectState selectState = SelectState.NO_SELECTED;
	private String filePath;

	
	/**
	 * isExpanded becomes expanded; show starts false and selectState starts NO_SELECTED.
	 */
	public ListElement(int id, int num, String name, boolean hasParent,
			boolean hasChild, int parentId, String parentName, int level, boolean isExpanded,
			int online, int favoriteValue, int groupId) {
		super();
		this.id = id;
		this.num = num;
		this.name = name;
		this.hasParent = hasParent;
		this.hasChild = hasChild;
		this.parentId = parentId;
		this.parentName = parentName;
		this.level = level;
		this.expanded = isExpanded;
		this.online = online;
		this.favoriteValue = favoriteValue;
		this.groupId = groupId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setPreviewNum(int num) {
		this.previewNum = num;
	}
	
	public void setSelectState(SelectState selectState) {
		this.selectState = selectState;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setShow(boolean isShow) {
		this.show = isShow;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public int getLevel() {
		return level;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setExpanded(boolean isExpanded) {
		this.expanded = isExpanded;
	}
	
	public boolean isExpanded() {
		return expanded;
	}

	public int getId() {
		return id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public int getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public int getFavoriteValue() {
		return favoriteValue;
	}
	
	public int getGroupId() {
		return groupId;
	}

	public boolean isShow() {
		return show;
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	
	public int getOnline() {
		return online;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	public SelectState getSelectState() {
		return selectState;
	}

	/**
	 * The labels differ from the field names: hasParent prints as mhasParent, online as isOnline
	 * and favoriteValue as isFavorite. The favorite flag, sortOrder and selectState are not
	 * printed.
	 */
	@Override
	public String toString() {
		return "ListElement [id=" + id + ", num=" + num + ", name=" + name
				+ ", mhasParent=" + hasParent + ", mhasChild=" + hasChild
				+ ", parent=" + parentId + ", parentName=" + parentName
				+ ", level=" + level + ", isShow=" + show + ", isOnline="
				+ online + ", isFavorite=" + favoriteValue + ", groupId="
				+ groupId + ", expanded=" + expanded + ", previewNum=" + previewNum 
				+ ", filePath=" + filePath + "]";
	}

}

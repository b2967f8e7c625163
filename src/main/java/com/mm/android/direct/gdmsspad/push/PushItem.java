/*
 * Holds one node of a two-level subscription tree, and because the class is Serializable a whole
 * tree, children included, can be written out through Java serialization. Only whether code is
 * null decides a node's kind. Its children sit in one mutable list that getSubItems and
 * getChildren both return directly, so edits made through either are seen by the node. Lookups by
 * id walk that list in order.
 */
package com.mm.android.direct.gdmsspad.push;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the push subscription tree of PushConfigFragment: an event type (code) with one sub
 * item per channel or alarm input, or a group of event types (no code) such as the intelligent
 * events. id is the channel row id or the alarm input, index the channel number sent to the device.
 */
public class PushItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized items readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String code;
    private int index;
    private boolean checked;
    /**
     * Starts empty rather than null, so a new item can take children at once; setSubItems may
     * replace it, even with null, which hasSubItems allows for.
     */
    private ArrayList<PushItem> subItems = new ArrayList<PushItem>();

    public PushItem() {
    }

    /**
     * The index defaults to the id, so PushItem(3, name, code) sends channel number 3.
     */
    public PushItem(int id, String name, String code) {
        this(id, name, code, id);
    }

    /**
     * The index has no setter, so it is fixed once the item is built.
     */
    public PushItem(int id, String name, String code, int index) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<PushItem> getSubItems() {
        return subItems;
    }

    /** The sub items as the pickers list them. */
    public ArrayList<PushItem> getChildren() {
        return subItems;
    }

    public void setSubItems(ArrayList<PushItem> subItems) {
        this.subItems = subItems;
    }

    /** The sub item with this id, or null. */
    public PushItem getSubItem(int id) {
        // A linear scan that returns the first match when ids repeat.
        for (PushItem item : subItems) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public boolean hasSubItems() {
        return subItems != null && !subItems.isEmpty();
    }

    /** A group holds event types rather than channels, and has no event code of its own. */
    public boolean isGroup() {
        // Only null marks a group; any non-null code, whatever its value, makes an event type.
        return code == null;
    }
}

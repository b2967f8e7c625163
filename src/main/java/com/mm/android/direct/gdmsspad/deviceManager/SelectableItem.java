/*
 * Serializable item holding an id, a name and a selected flag. The flag starts false and is the
 * only field with a setter, and only the name and the flag can be read back.
 */
package com.mm.android.direct.gdmsspad.deviceManager;

import java.io.Serializable;

public class SelectableItem implements Serializable {

    private boolean selected;

    private int id;

    private String name;

    public SelectableItem() {
    }

    public SelectableItem(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}

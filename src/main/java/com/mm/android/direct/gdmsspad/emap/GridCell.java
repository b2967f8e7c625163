package com.mm.android.direct.gdmsspad.emap;

/**
 * Cell definition in grid map.
 */
public class GridCell {
    int x;
    int y;

    /**
     * Stores the x and y cell coordinates as given, unchecked.
     */
    public GridCell(int _x, int _y) {
        this.x = _x;
        this.y = _y;
    }

}

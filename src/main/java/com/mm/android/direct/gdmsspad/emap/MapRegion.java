/*
 * Value holder for an occupied area of the grid map: a latitude and longitude plus three GridCell
 * corners (anchor, top-right and bottom-right), all set once by the constructor.
 */
package com.mm.android.direct.gdmsspad.emap;

/**
 * Occupied area in grid map.
 */
public class MapRegion {
    double latitude;
    double longitude;
    GridCell anchor;
    GridCell topRight;
    GridCell bottomRight;

    public MapRegion(double latitude, double longitude, GridCell anchor,
                     GridCell topRight, GridCell bottomRight) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.anchor = anchor;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
    }
}

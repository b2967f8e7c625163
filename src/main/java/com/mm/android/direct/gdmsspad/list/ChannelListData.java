package com.mm.android.direct.gdmsspad.list;

import com.mm.android.direct.gdmsspad.ListElement;

import java.util.ArrayList;

/**
 * One two-level channel tree of ChannelDataProvider. parents are the top rows (devices or favourite
 * groups), childGroups holds the children of parent i at index i (the parent's sortOrder),
 * allChannels holds every element, each parent followed by its children, and displayList the rows
 * a list shows.
 */
public class ChannelListData {
    public ArrayList<ListElement> parents = new ArrayList<>();
    public ArrayList<ListElement> displayList = new ArrayList<>();
    public ArrayList<ListElement> allChannels = new ArrayList<>();
    public ArrayList<ArrayList<ListElement>> childGroups = new ArrayList<>();
}

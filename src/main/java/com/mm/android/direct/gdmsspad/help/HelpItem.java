package com.mm.android.direct.gdmsspad.help;

/** One row of the help list: its id, title string and the HTML page it opens. */
public class HelpItem {

    public String id;
    public int titleResId;
    public String htmlFile;

    public HelpItem copy() {
        HelpItem item = new HelpItem();
        item.id = id;
        item.titleResId = titleResId;
        item.htmlFile = htmlFile;
        return item;
    }
}

/*
 * Serializable title, number and checked entry shown by SelectableAdapter; checked starts false.
 */
package com.mm.android.direct.gdmsspad.spinner;

import java.io.Serializable;

public class CheckableItem implements Serializable{
	public String title;
	public int number;
	public boolean checked = false;
	
	public CheckableItem(String title, int number) {
		this.title = title;
		this.number = number;
	}
}

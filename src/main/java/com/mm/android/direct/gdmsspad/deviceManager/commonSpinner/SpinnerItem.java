/*
 * A serializable list choice holding a title, a position, and selected and enabled flags, passed
 * inside fragment arguments.
 */
package com.mm.android.direct.gdmsspad.deviceManager.commonSpinner;

import java.io.Serializable;

public class SpinnerItem implements Serializable{

	public boolean selected = false;
	public boolean enabled = true;
	public int position;	
	public String title;
	
	public SpinnerItem(String itemName, int position){
		this.title = itemName;
		this.position = position;
	}
}

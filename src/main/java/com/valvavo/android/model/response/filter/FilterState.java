/*
 * Holds one filter entry's selection flag and the Credentials option it refers to, with depth
 * starting at 1.
 */
package com.valvavo.android.model.response.filter;

import com.valvavo.android.model.response.Credentials;

public class FilterState {
	private int			depth	= 1;
	private boolean			selected;
	private Credentials	option;

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setOption(Credentials option) {
		this.option = option;
	}	
}

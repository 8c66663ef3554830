/*
 * Keeps ProductGroup entries by string key, together with one current SelectionGroup context that
 * starts null.
 */
package com.valvavo.android.model.response.store;

import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.response.selection.SelectionGroup;

import java.util.HashMap;

public class ResponseStore {
	private HashMap<String,ProductGroup> entries = new HashMap<String,ProductGroup>();
	private SelectionGroup	context	= null;
	
	/**
	 * Null entries are ignored, so an earlier entry under the same key survives; getEntry returns
	 * null for keys never stored.
	 */
	public void putEntry(String key, ProductGroup entry) {
		if (entry == null)
			return;
		entries.put(key, entry);
	}

	public ProductGroup getEntry(String key) {
		return entries.get(key);
	}
	
	public SelectionGroup getContext() {
		return this.context;
	}

	public void setContext(SelectionGroup group) {
		this.context = group;
	}		
}

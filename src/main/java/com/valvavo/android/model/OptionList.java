package com.valvavo.android.model;

import com.valvavo.android.model.response.ProductOption;
public class OptionList {

    public void addOption(ProductOption arg0) {
    }
}

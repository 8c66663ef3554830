package com.valvavo.android.model.response.catalog;

public class SelectedFilter {
}

package com.valvavo.android.model.response.catalog2;

public class BannerItem {
}

package com.valvavo.android.lib.recentlyviewed;

public class RecentlyViewedRepository {
}

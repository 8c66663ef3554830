/*
 * Runs the same link routing as its parent, then also shows a layout on this activity.
 */
package com.valvavo.android.view.activity;

import android.os.Bundle;

import com.valvavo.android.R;

public class DeeplinkVisibilityActivity extends DeepLinkActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_deeplink);
  }

}

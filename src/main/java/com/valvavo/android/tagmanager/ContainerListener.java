/*
 * Implements Tag Manager's container-available callback, but both it and applyContainer have empty
 * bodies, so any container passed in is ignored.
 */
package com.valvavo.android.tagmanager;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerListener implements ContainerHolder.ContainerAvailableListener {
  public static void applyContainer(Container container) {
  }

  @Override
  public void onContainerAvailable(ContainerHolder containerHolder, String s) {
  }
}

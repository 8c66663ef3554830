/*
 * Keeps one process-wide Tag Manager ContainerHolder in a static field; each setHolder call
 * replaces the previous holder.
 */
package com.valvavo.android.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

public class TagManagerHolder {
  private static ContainerHolder holder;

  public static void setHolder(ContainerHolder containerHolder) {
    holder = containerHolder;
  }
}

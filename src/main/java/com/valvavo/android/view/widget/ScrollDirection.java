/*
 * Three constants, a stopped state and an up or down direction.
 */
package com.valvavo.android.view.widget;

public enum ScrollDirection {
  STOP, UP, DOWN
}

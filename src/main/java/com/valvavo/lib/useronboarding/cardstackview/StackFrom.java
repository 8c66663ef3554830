package com.valvavo.lib.useronboarding.cardstackview;

/** The side on which the cards under the top card peek out. */
public enum StackFrom {
    None,
    Top,
    Bottom,
    Left,
    Right
}

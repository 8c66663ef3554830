/*
 * Actions a resolved voice query maps to; unrecognised names become OpenCatalog.
 */
package com.valvavo.android.voice;

public enum VoiceAction {
    ERROR,
    OpenCatalog,
    RefreshFilter,
    AddFilter,
    RemoveFilter,
    OPENDEEPLINK
}

/*
 * Exposes a list of step strings through getEvents; nothing here assigns it, so it reads as null
 * unless a subclass overrides the getter.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
public class StepsPage {
    private ArrayList<String> events;

    public ArrayList<String> getEvents() {
        return events;
    }
}

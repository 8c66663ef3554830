package util;

import java.util.ArrayList;

/**
 * The item list of a notification payload (the carousel's items).
 */
public class ItemList<T> extends ArrayList<T> {
}

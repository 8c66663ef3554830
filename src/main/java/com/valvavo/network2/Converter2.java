/*
 * Generic contract that turns a T into an E and toggles an active flag on an E.
 */
package com.valvavo.network2;

public interface Converter2<T, E> {
    public E convert(T data);
    public void setActive(E data, boolean isActive);
}

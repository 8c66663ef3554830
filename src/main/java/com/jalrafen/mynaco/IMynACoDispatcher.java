/*
 * Callback contract that hands an implementer a MynACoDispatcher instance.
 */
package com.jalrafen.mynaco;

public interface IMynACoDispatcher {
    public void getDispatcher(MynACoDispatcher mynACoDispatcher);
}

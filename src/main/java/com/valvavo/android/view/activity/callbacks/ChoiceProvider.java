package com.valvavo.android.view.activity.callbacks;

/**
 * Supplies a string choice.
 */
public interface ChoiceProvider {

    /**
     * a generic method to get a string from generic classes
     *
     * @return the choice
     */
    String getChoice();

}

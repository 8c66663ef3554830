/*
 * Holds a form field's name, value, hint and error text, plus a response code and a state.
 */
package com.valvavo.android.model.response;

public class FormField {
    /**
     * responseCode and state have getters only, and nothing in this class writes them.
     */
    private String responseCode;
    private String state;

    public FormField() {
    }

    String value;

    String name;

    String hint;

    String error;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getState() {
        return state;
    }

    public String getResponseCode() {
        return responseCode;
    }
}

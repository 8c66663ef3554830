package com.valvavo.android.model.response;

public class MeasuredItem {
    private String name;
    private float weight;

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setName(String name) {
        this.name = name;
    }
}

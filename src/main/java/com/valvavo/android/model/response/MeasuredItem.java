package com.valvavo.android.model.response;

public class MeasuredItem {
    private String unit;
    private String name;
    private float weight;

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getWeight() {
        return weight;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}

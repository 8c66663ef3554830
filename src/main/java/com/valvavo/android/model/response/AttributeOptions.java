/*
 * Plain holder for one attribute's label, default value and two keyed maps: optionMap gives each
 * option name a numeric range, attributeMap gives each key a list of strings. It does no parsing
 * or checking of its own, and label has a getter but no setter here.
 */
package com.valvavo.android.model.response;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeOptions {
    String label;
    String defaultValue;
    HashMap<String, OptionRange> optionMap;
    HashMap<String, ArrayList<String>> attributeMap;

    public HashMap<String, ArrayList<String>> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(HashMap<String, ArrayList<String>> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public HashMap<String, OptionRange> getOptionMap() {
        return optionMap;
    }

    public void setOptionMap(HashMap<String, OptionRange> optionMap) {
        this.optionMap = optionMap;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Two plain ints with no check that min does not exceed max; both are 0 when never set.
     */
    public static class OptionRange {
        int min;
        int max;

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }
}

package com.jalrafen.mynaco.builders.resultset;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The type Widget.
 */
public class Widget implements Serializable {

    /**
     * The Type.
     */
    @SerializedName("type")
    public String type;
    /**
     * The Name.
     */
    @SerializedName("name")
    public String name;
    /**
     * The H position.
     */
    @SerializedName("h_position")
    public Integer h_position;
    /**
     * The V position.
     */
    @SerializedName("v_position")
    public Integer v_position;
    /**
     * The Data set.
     */
    @SerializedName("data_set")
    public DataSet dataSet = new DataSet();

    public Widget() {
    }

    /**
     * Instantiates a new Widget.
     *
     * @param sibling the sibling
     */
    public Widget(Widget sibling) {
        // The type, name and positions are copied directly. The Integer positions are shared,
        // which is harmless because Integer is immutable.
        this.type = sibling.type;

        this.name = sibling.name;

        this.h_position = sibling.h_position;

        this.v_position = sibling.v_position;

        DataSet dataSet = sibling.dataSet;

        // The data set is copied through its own copy constructor. A null data set stays null.
        this.dataSet = dataSet != null ? new DataSet(dataSet) : null;
    }

    /**
     * Instantiates a new Widget.
     *
     * @param type    the type
     * @param name    the name
     * @param dataSet the data set
     */
    public Widget(String type, String name, DataSet dataSet) {
        this.type = type;
        this.name = name;
        // The positions stay null here, and the data set passed in is stored by reference.
        this.dataSet = dataSet;
    }

    /**
     * Instantiates a new Widget.
     *
     * @param type      the type
     * @param name      the name
     * @param dataSet   the data set
     * @param hPosition the h position
     * @param vPosition the v position
     */
    public Widget(String type, String name, DataSet dataSet, int hPosition, int vPosition) {
        this.type = type;
        this.name = name;
        this.dataSet = dataSet;
        // The int arguments are autoboxed, so positions set through this constructor are never
        // null.
        this.h_position = hPosition;
        this.v_position = vPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared, so a subclass instance never equals a plain Widget.
        if (o == null || getClass() != o.getClass()) return false;
        Widget widget = (Widget) o;
        // True only when type, name, both positions and dataSet all match.
        return (!Objects.equal(type, widget.type)) || !Objects.equal(name, widget.name)
                || !Objects.equal(v_position, widget.v_position)
                || !Objects.equal(h_position, widget.h_position)
                || !Objects.equal(dataSet, widget.dataSet) ? false : true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type,name,v_position,h_position,dataSet);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("type", type).add("name", name).add("v_position", v_position).add("h_position", h_position).add("dataSet", dataSet).toString();
    }
}

/*
 * Describes one set of results: request id, service, paging position, and a list of Entity objects
 * written by Gson under the key "data". It has three constructors, which differ in whether the
 * entity list exists.
 */
package com.jalrafen.mynaco.builders.resultset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSet implements Serializable {

    @SerializedName("request_id")
    public String request_id;

    @SerializedName("service")
    public String service;

    @SerializedName("page_number")
    public Integer pageNumber;

    @SerializedName("starting_position")
    public Integer startingPosition;

    @SerializedName("data")
    public List<Entity> entities;


    public DataSet() {
        // Only this constructor creates an empty list. The (requestId, service) one leaves
        // entities, pageNumber and startingPosition null.
        this.entities = new ArrayList<>();
    }

    public DataSet(String requestId, String service) {
        this.request_id = requestId;
        this.service = service;
    }

    public DataSet(DataSet dataSet) {

        this.request_id = dataSet.request_id;
        this.service = dataSet.service;
        this.pageNumber = dataSet.pageNumber;
        this.startingPosition = dataSet.startingPosition;
        // Copies into a new ArrayList so adding to or removing from one list does not affect the
        // other, though both still hold the same Entity objects. A null list stays null.
        this.entities = dataSet.entities != null ? new ArrayList<>(dataSet.entities) : null;
    }

}

/*
 * Read-only result that holds an action, a resolved query and a map of named parameters. The
 * parameter values are kept as Gson JsonElement trees, so the reader decides how to read each
 * value's type.
 */
package com.valvavo.android.model;

import java.util.HashMap;
import com.google.gson.JsonElement;
public class ParameterResult {
    private HashMap<String,JsonElement> parameters;
    private String resolvedQuery;
    private String action;

    public String getAction() {
        return action;
    }

    public String getResolvedQuery() {
        return resolvedQuery;
    }

    public HashMap<String,JsonElement> getParameters() {
        return parameters;
    }
}

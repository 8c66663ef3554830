/*
 * Marks catalog filter options as enabled from a JSON selection, on a background thread. The JSON
 * is read as an object whose "filters" array holds entries with an "id" and a "values" array. Each
 * id is matched without regard to case against a refine attribute key, and each value against that
 * attribute's option keys. The given CatalogResponse is changed in place and nothing is returned.
 */
package com.valvavo.android.util;

import android.os.AsyncTask;

import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.FilterOption;
import com.valvavo.android.model.response.catalog.RefineAttribute;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterApplyTask extends AsyncTask<Void, Void, Void> {

    CatalogResponse catalogResponse;
    String filtersJson;

    public FilterApplyTask(String filtersJson, CatalogResponse catalogResponse) {
        this.catalogResponse = catalogResponse;
        this.filtersJson = filtersJson;
    }

    // Enables the options listed in the filters JSON on the matching refine attributes
    @Override
    protected Void doInBackground(Void... params) {
        // catalogResponse and its refine data must be non-null, because they are read outside the
        // try.
        ArrayList<RefineAttribute> refineAttributes = catalogResponse.getRefineData().getFilters();

        try {
            // optJSONArray returns null when "filters" is missing, in which case there is
            // nothing to apply.
            JSONArray filterArray = new JSONObject(filtersJson).optJSONArray("filters");
            if (filterArray == null) {
                return null;
            }

            for (int i = 0; i < filterArray.length(); i++) {
                JSONObject object = filterArray.optJSONObject(i);
                String id = object.optString("id");
                JSONArray values = object.optJSONArray("values");
                // An entry without a values array is skipped without stopping the remaining
                // entries.
                if (values == null) {
                    continue;
                }

                for (int j = 0; j < refineAttributes.size(); j++) {

                    if (StringHelper.equalsIgnoreCaseNullSafe(refineAttributes.get(j).getKey(), id)) {
                        RefineAttribute refineAttribute = refineAttributes.get(j);

                        for (int k = 0; k < values.length(); k++) {

                            for (int l = 0; l < refineAttribute.getOptions().size(); l++) {
                                FilterOption option = refineAttribute.getOptions().get(l);
                                // Options are only enabled here, never cleared, so options already
                                // enabled stay on; a value matching no option key is ignored.
                                if (StringHelper.equalsIgnoreCaseNullSafe((String) values.get(k), option.getKey())) {
                                    option.setEnabled(true);
                                }
                            }
                        }
                        // Only the first attribute whose key matches the id is updated.
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is logged, and any options enabled before the error stay enabled.
            Logger.logException(e);
        }

        return null;
    }
}

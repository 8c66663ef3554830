/*
 * Turns a MynacoEvent into an MAEventResultSet. instance() gives a fresh builder, and data() and
 * optionally type() feed it before build(context) runs three steps in order. First processData
 * copies category, action, label and any ecommerce details into the event's own payload map, so
 * the caller's map is changed. Then prepareMeta fills client id, app, user, network, device,
 * session, geo and timestamp. Last, one of two payload shapes is chosen: when the payload has a
 * non-empty "eventType", a structured MAEventPayload is built; otherwise the payload map itself,
 * minus "abTest", becomes mDataMap. data() must come first, since every step reads
 * mynacoEvent.payload.
 */
package com.jalrafen.mynaco.builders.impl;

import android.content.Context;
import android.util.Log;

import com.jalrafen.mynaco.MynACo;
import com.jalrafen.mynaco.builders.IMYNEventBuilder;
import com.jalrafen.mynaco.builders.resultset.App;
import com.jalrafen.mynaco.builders.resultset.Device;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.Geo;
import com.jalrafen.mynaco.builders.resultset.MAEventPayload;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.builders.resultset.Network;
import com.jalrafen.mynaco.builders.resultset.Session;
import com.jalrafen.mynaco.builders.resultset.User;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.config.MAToolConfigurator;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.exceptions.MynacoException;
import com.jalrafen.mynaco.utils.MetaDataHelper;
import com.jalrafen.mynaco.utils.MynACoUtility;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class MAEventBuilder implements IMYNEventBuilder {

    private static final String TAG = "MAEventBuilder";
    /**
     * Set only by data(), and dereferenced without a null check in processData and prepareMeta, so
     * it must be set before build().
     */
    private MynacoEvent mynacoEvent;
    /**
     * Created once per builder and returned by build(), so a second build() call refills and
     * returns the same object rather than a new one.
     */
    private MAEventResultSet mMaEventResultSet;

    /**
     * Stamped on eventPayloadVersion only for events whose payload carries a non-empty
     * "eventType"; other events leave that field unset.
     */
    public static final String PAYLOAD_VERSION = "1.1.0";

    /**
     * Private, so builders are made only through instance(), each with its own empty
     * MAEventResultSet.
     */
    private MAEventBuilder() {
        mMaEventResultSet = new MAEventResultSet();
    }

    public static MAEventBuilder instance() {
        return new MAEventBuilder();
    }

    @Override
    public MAEventBuilder data(MynacoEvent event) {
        this.mynacoEvent = event;
        return this;
    }

    /**
     * Writes the inherited eventId, which EventResultset marks transient, so Java serialization
     * leaves it out of the stream.
     */
    public MAEventBuilder type(String eventId) {
        this.mMaEventResultSet.eventId = eventId;
        return this;
    }

    @Override
    public EventResultset build(Context context) {
        // processData must run first so the category, action, label and ecommerce keys are already
        // in the payload when it is handed over as mDataMap below.
        processData();
        prepareMeta(context);
        // The same "eventType" test is made inside prepareMeta, so the structured payload and the
        // version 1.1.0 fields always appear together. For example, eventType "click" takes this
        // branch, while an empty or missing value takes the map branch.
        if(StringUtils.isNotEmpty(MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "eventType"))) {

            mMaEventResultSet.eventPayload = new MAEventPayload();

            preparePayloadMeta();

        } else {

            // prepareMeta has already copied "abTest" into the result set's own abTest field, so
            // removing it here keeps it out of mDataMap without losing it.
            if(mynacoEvent != null && mynacoEvent.payload != null && this.mynacoEvent.payload.containsKey("abTest")) {
                mynacoEvent.payload.remove("abTest");
            }

            // Assigns the map instance, not a copy, so later changes to the event's payload show
            // up in the result set.
            this.mMaEventResultSet.mDataMap = this.mynacoEvent.payload;
        }
        return this.mMaEventResultSet;
    }

    private void preparePayloadMeta() {

        mMaEventResultSet.eventPayload.screen = mynacoEvent.screen;
        mMaEventResultSet.eventPayload.widget = mynacoEvent.widget;
        mMaEventResultSet.eventPayload.widgetItems = mynacoEvent.widgetItems;
        mMaEventResultSet.eventPayload.userData = mynacoEvent.userData;
        mMaEventResultSet.eventPayload.dataSet = mynacoEvent.dataSet;
        mMaEventResultSet.eventPayload.customData = mynacoEvent.customData;
        mMaEventResultSet.eventPayload.mappingData = mynacoEvent.mappingData;
        // Unlike the other fields, actionOnEntity is read from the payload map, not from a field
        // of the event.
        mMaEventResultSet.eventPayload.actionOnEntity = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "actionOnEntity");
    }

    private void prepareMeta(Context context) {
        // When nothing is registered under "MA", or the entry is another configurator type, the
        // instanceof test fails and clientId stays unset.
        AToolConfigurator toolConfigurator = (AToolConfigurator) MynACo.instance().getToolConfiguratorMap().get("MA");
        if (toolConfigurator instanceof MAToolConfigurator) {
            MAToolConfigurator maToolConfigurator = (MAToolConfigurator) toolConfigurator;
            try {
                // If getClientId throws, the error is only logged and the rest of the metadata is
                // still built, with clientId left unset.
                this.mMaEventResultSet.clientId = maToolConfigurator.getClientId();
            } catch (MynacoException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        this.mMaEventResultSet.eventVersion = MetaDataHelper.getSharedInstance().getEventVersion();
        this.mMaEventResultSet.app = new App(context);
        try {
            // An absent key yields null. A value that is not a map fails the cast, and the
            // resulting ClassCastException is caught, logged and leaves abTest unset.
            this.mMaEventResultSet.abTest = (HashMap<String, String>) this.mynacoEvent.payload.get("abTest");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        this.mMaEventResultSet.user = buildUser();
        this.mMaEventResultSet.network = new Network(context);
        // Device gets the application context, while the others get the passed context, so its
        // device year fields are filled only when the Application object implements
        // MynacoListener.
        this.mMaEventResultSet.device = new Device(context.getApplicationContext(), MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "installationID"));
        this.mMaEventResultSet.session = new Session(context, this.mynacoEvent);
        this.mMaEventResultSet.geo = new Geo(context);
        this.mMaEventResultSet.timestamp = System.currentTimeMillis();

        // Fields of payload version 1.1.0, only for events that carry an event type

        if(StringUtils.isNotEmpty(MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "eventType"))) {

            mMaEventResultSet.eventPayloadVersion = PAYLOAD_VERSION;

            // The sequence value is fetched only for events with an eventType, so plain events
            // neither get nor consume one.
            mMaEventResultSet.eventSequence = MetaDataHelper.getSharedInstance().getAutoIncrementId(context);

            mMaEventResultSet.eventCategory = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "eventCategory");

            mMaEventResultSet.eventType = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "eventType");
        }

        // Set for both payload shapes, taken from the payload's "eventName" key.
        this.mMaEventResultSet.type = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "eventName");
    }

    /**
     * An empty or "0" custLogin gives an anonymous user with an empty id and a logged-in flag of
     * false, whatever "isLoggedIn" says. ruLoginID and uidx are passed through in both cases. For
     * example, custLogin "0" with isLoggedIn true gives User("", ruLoginID, false, uidx).
     */
    private User buildUser() {
        String loggedInCustomerId = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "custLogin");
        Boolean isLoggedIn = MynACoUtility.getPropValueAsBooleanForKey(mynacoEvent.payload, "isLoggedIn");
        String loggedInRuLoginID = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "ruLoginID");
        String uidx = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "uidx");
        if (StringUtils.isEmpty(loggedInCustomerId) || loggedInCustomerId.equalsIgnoreCase("0")) {
            return new User("", loggedInRuLoginID, false, uidx);
        }
        return new User(loggedInCustomerId, loggedInRuLoginID, isLoggedIn, uidx);
    }

    /**
     * Category, action and label are always written. Transaction keys need a non-empty transaction
     * id, so an id of "" adds no txn-* keys even when revenue is set. Checkout keys need only a
     * checkout object, list names need non-empty strings, and the three lists need only to be
     * non-null.
     */
    private void processData() {
        mynacoEvent.payload.put("category", mynacoEvent.category);
        mynacoEvent.payload.put("action", mynacoEvent.action);
        mynacoEvent.payload.put("label", mynacoEvent.label);

        if (mynacoEvent.ecommerce != null && mynacoEvent.ecommerce.transaction != null && StringUtils.isNotEmpty(mynacoEvent.ecommerce.transaction.id)) {
            mynacoEvent.payload.put("txn-id", mynacoEvent.ecommerce.transaction.id);
            mynacoEvent.payload.put("txn-revenue", mynacoEvent.ecommerce.transaction.revenue);
            mynacoEvent.payload.put("txn-tax", mynacoEvent.ecommerce.transaction.tax);
            mynacoEvent.payload.put("txn-shipping", mynacoEvent.ecommerce.transaction.shipping);
        }

        if (mynacoEvent.ecommerce != null && mynacoEvent.ecommerce.checkout != null) {
            mynacoEvent.payload.put("ck-options", mynacoEvent.ecommerce.checkout.options);
            mynacoEvent.payload.put("ck-step", mynacoEvent.ecommerce.checkout.step);
        }

        if (mynacoEvent.ecommerce != null && StringUtils.isNotEmpty(mynacoEvent.ecommerce.productListName)) {
            mynacoEvent.payload.put("product-list-name", mynacoEvent.ecommerce.productListName);
        }

        if (mynacoEvent.ecommerce != null && StringUtils.isNotEmpty(mynacoEvent.ecommerce.impressionListName)) {
            mynacoEvent.payload.put("impression-list-name", mynacoEvent.ecommerce.impressionListName);
        }

        if (mynacoEvent.ecommerce != null && mynacoEvent.ecommerce.mProductList != null) {
            mynacoEvent.payload.put("products", mynacoEvent.ecommerce.mProductList);
        }

        if (mynacoEvent.ecommerce != null && mynacoEvent.ecommerce.mImpressionList != null) {
            mynacoEvent.payload.put("impressions", mynacoEvent.ecommerce.mImpressionList);
        }

        if (mynacoEvent.ecommerce != null && mynacoEvent.ecommerce.mPromotionList != null) {
            mynacoEvent.payload.put("promotions", mynacoEvent.ecommerce.mPromotionList);
        }
    }

}

/*
 * Holds the process-wide setup for sending events: tool configurators, a tool list, a dispatcher
 * and a stats preference store, usually reached through the lazily created instance(). initialize
 * and initializeSync fill these in, start JobScheduler with the application context, pick a
 * dispatcher and then call its init or initSync. sendEvent hands events to MynacoEventQueue, while
 * the sendEventSync overloads pass them straight to MynACoDispatcher and return its Response. The
 * stats preferences are static, so they are fetched once and shared by every instance.
 */
package com.jalrafen.mynaco;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrafen.job.scheduler.JobScheduler;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.config.AToolConfigurator;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.exceptions.MynacoException;
import com.jalrafen.mynaco.stats.StatsCollector;
import com.jalrafen.mynaco.utils.MetaDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * This class is used to configure the various tools.
 */

public class MynACo implements IMynacoActivity, IMynacoUser {

    /**
     * Returned by instance(); the public constructor still lets callers create separate objects.
     */
    private static MynACo mMynACo;
    private static final String TAG = MynACo.class.getSimpleName();

    /**
     * Null until initialize or initializeSync assigns it.
     */
    private Map<String, AToolConfigurator> mToolConfiguratorMap;
    /**
     * Starts as an empty list, then is replaced by the caller's list reference in either
     * initialize method.
     */
    private List<String> mTools;
    private MynACoDispatcher mMynACoDispatcher;
    private Map<String, String> customHeaders;

    /**
     * The first initialization that finds this null sets it; later calls keep the existing value.
     */
    private static SharedPreferences mStatsSharedPreferences;


    public MynACo() {

        mTools = new ArrayList<>();
    }


    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static MynACo instance() {
        if (mMynACo == null) {
            mMynACo = new MynACo();
        }
        return mMynACo;
    }

    public Map<String, AToolConfigurator> getToolConfiguratorMap() {
        return mToolConfiguratorMap;
    }

    public void initialize(final Context context, final Map<String,
            AToolConfigurator> toolConfiguratorMap, final List<String> tools) {

        // Passing the application context keeps JobScheduler's static dispatcher from holding an
        // activity context.
        JobScheduler.init(context.getApplicationContext());

        mToolConfiguratorMap = toolConfiguratorMap;
        mTools = tools;
        // Unlike initializeSync, this path reassigns the configuration and runs init again on
        // every call.
        mMynACoDispatcher = MynACoDispatcher.getSharedInstance(context);
        if(mStatsSharedPreferences == null) {
            mStatsSharedPreferences = StatsCollector.getStatsPreference(context);
        }
        mMynACoDispatcher.init(context);
    }

    public void initializeSync(final Context context, final Map<String,
            AToolConfigurator> toolConfiguratorMap, final List<String> tools) {
        // Once any dispatcher exists, whether from initialize, sendEvent or an earlier call, the
        // maps, tools and dispatcher are left unchanged.
        if(mMynACoDispatcher == null) {
            mToolConfiguratorMap = toolConfiguratorMap;
            mTools = tools;
            JobScheduler.init(context.getApplicationContext());
            mMynACoDispatcher = MynACoDispatcher.getInstanceSync();
            if(mStatsSharedPreferences == null) {
                mStatsSharedPreferences = StatsCollector.getStatsPreference(context);
            }
            mMynACoDispatcher.initSync(context);
        }
    }

    public static SharedPreferences getStatsSharedPreferences() {
        return mStatsSharedPreferences;
    }

    /**
     * Registers custom headers.
     *
     * @param customHeaders the headers to register
     */
    public void addCustomHeaders(Map<String, String> customHeaders) {
        this.customHeaders = customHeaders;
    }

    /**
     * Returns the registered custom headers.
     *
     * @return the custom headers
     */
    public Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    public void sendEvent(final Context context, MynacoEvent mynacoEventData) {

        // A null event is dropped without error, unlike sendEventSync, which throws.
        if (mynacoEventData == null)
            return;

        // Lets sendEvent work even if initialize was never called.
        testMynacoDispatcherInstance(context);
        MynacoEventQueue mynacoEventQueue = MynacoEventQueue.getInstance();
        mynacoEventQueue.enqueue(mynacoEventData, context);
    }

    /**
     * The tool argument is passed through as given; this instance's own fields are not read here.
     */
    public Response sendEventSync(MynACo tool, Context context, MynacoEvent event) throws MynacoException{
        if(event == null)
            throw new MynacoException("EventData is null");
        return MynACoDispatcher.sendEventSync(tool, event, context);
    }

    public Response sendEventSync(MynACo tool, Context context, List<MAEventResultSet> events) throws MynacoException{
        // CollectionUtils.isEmpty is true for both null and empty lists, so either case throws the
        // same exception.
        if(CollectionUtils.isEmpty(events))
            throw new MynacoException("EventData is null");
        return MynACoDispatcher.sendEventSync(tool, events, context);
    }

    private void testMynacoDispatcherInstance(Context application) {

        // Assigns only when missing, so a dispatcher set by initialize is kept.
        if (mMynACoDispatcher == null)
            mMynACoDispatcher = MynACoDispatcher.getSharedInstance(application);
    }

    public List<String> getTools() {
        return mTools;
    }

    @Override
    public void onLogout(Context context) {
        // Logout only resets the session UUID kept by MetaDataHelper.
        MetaDataHelper.getSharedInstance().resetSessionUUID(context);

    }


    @Override
    public void onResume(Context context) {
        // Resume and pause only write a debug log.
        Log.d(TAG, "MynACo onResume");
    }

    @Override
    public void onPause(Context context) {
        Log.d(TAG, "MynACo onPause");
    }

}

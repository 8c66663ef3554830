package com.jalrafen.mynaco;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalrafen.job.scheduler.JobScheduler;
import com.jalrafen.mynaco.builders.impl.FBEventBuilder;
import com.jalrafen.mynaco.builders.impl.GAECommerceEventBuilder;
import com.jalrafen.mynaco.builders.impl.GAECommerceScreenEventBuilder;
import com.jalrafen.mynaco.builders.impl.GAEventBuilder;
import com.jalrafen.mynaco.builders.impl.GAScreenEventBuilder;
import com.jalrafen.mynaco.builders.impl.MAEventBuilder;
import com.jalrafen.mynaco.builders.resultset.EventResultset;
import com.jalrafen.mynaco.builders.resultset.GAECommerceEventResultSet;
import com.jalrafen.mynaco.builders.resultset.GAECommerceScreenEventResultSet;
import com.jalrafen.mynaco.builders.resultset.GAEventResultSet;
import com.jalrafen.mynaco.builders.resultset.GAScreenEventResultSet;
import com.jalrafen.mynaco.builders.resultset.MAEventResultSet;
import com.jalrafen.mynaco.data.MynacoEvent;
import com.jalrafen.mynaco.data.provider.MynacoDataProvider;
import com.jalrafen.mynaco.exceptions.MynacoException;
import com.jalrafen.mynaco.network.services.IMynacoServiceUpdate;
import com.jalrafen.mynaco.network.services.MynacoConfigService;
import com.jalrafen.mynaco.senders.FBSender;
import com.jalrafen.mynaco.senders.GASender;
import com.jalrafen.mynaco.senders.MASender;
import com.jalrafen.mynaco.utils.MetaDataHelper;
import com.jalrafen.mynaco.utils.MynACoUtility;

import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains APIs to initialize the analytics framework and pass the event to the configured tools
 */
public class MynACoDispatcher implements IMynacoServiceUpdate {

    /**
     * Thi field contains TAG of MynACoDispatcher class
     */
    private static final String TAG = MynACoDispatcher.class.getSimpleName();

    /**
     * this field holds worker message queue
     */
    private static MynACoHandler mHandler;

    /**
     * static instance for MynACoDispatcher class
     */
    private static MynACoDispatcher mynACoDispatcher;

    /**
     * Message code for "dispatch this MynacoEvent"; MynACoHandler dispatches only this code, and
     * both the queue and onComplete post with it.
     */
    static final int TASK_CREATE = 1;
    private static String mJobTag;

    /**
     * Lazily creates the shared dispatcher and, on that first call only, the worker thread and
     * handler; the context passed later is ignored.
     */
    public static MynACoDispatcher getSharedInstance(Context mNContext) {
        if (null == mynACoDispatcher) {
            mynACoDispatcher = new MynACoDispatcher();
            Log.v("mynaco", "Dispatcher initialized");
            //initialize HandlerThread
            getHandler(mNContext);
            Log.v("mynaco", "Handler initialized");
        }
        return mynACoDispatcher;
    }

    /**
     * Creates a new, non-shared MynACoDispatcher for sync use
     *
     * @return MyaCoDispatcher instance
     */
    public static MynACoDispatcher getInstanceSync() {
        // Each call returns a separate instance with no worker handler, so onComplete on it relies
        // on a handler already made by getSharedInstance or getHandler.
        Log.v("mynaco", "Dispatcher initialized - sync");
        return new MynACoDispatcher();
    }

    /**
     * Creates the worker thread and handler once. Priority 10 is Android's background thread
     * priority. start() must come before prepareHandler(), because getLooper() waits for the
     * running thread's looper.
     */
    public static MynACoHandler getHandler(Context mNContext) {
        if (null == mHandler) {
            MynACoWorkerThread mynACoWorkerThread = new MynACoWorkerThread(MynACoWorkerThread.class.getSimpleName(), 10);
            mynACoWorkerThread.start();
            // The handler keeps this context weakly, and every MynACoHandler shares it.
            mHandler = mynACoWorkerThread.prepareHandler(mNContext);
            // This adds an idle handler to the calling thread's queue, not to the worker thread's
            // queue.
            mynACoWorkerThread.registerMsgQueueListener();
            Log.v("mynaco", "Handler reinitialized");
        }
        return mHandler;
    }

    private MynACoDispatcher() {

    }

    /**
     * Dispatches the event to all configured tools, logging any failure
     *
     * @param mynacoEvent
     * @param mNContext
     */
    public static void dispatchRequest(final MynacoEvent mynacoEvent, final Context mNContext) {
        // Any failure is logged and dropped, so the handler thread keeps processing later
        // messages.
        Dispatcher dispatcher = new Dispatcher(mynacoEvent);
        try {
            dispatcher.dispatch(mNContext);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * This method initializes the config service, the job scheduler and FB.
     */
    public synchronized void init(final Context mNContext) {

        //set preference to false to queue the events to handler
        MynACoUtility.saveConfigFetchStatus(false, mNContext);

        //spawn the remote configuration service
        MynacoConfigService.getInstance().initialize(this, mNContext);

        /**
         * Schedule JobScheduler..run config and jobs through jobscheuduler
         */
        initJobScheduler(mNContext);

        //initialize FB
        MynacoDataProvider.getSharedInstance().initializeFB();

    }

    /**
     * run only config service through jobschedular in a sync manner
     *
     * @param mNContext
     */
    public synchronized void initSync(final Context mNContext) {
        // The flag goes false first so events enqueued from now on are buffered until the config
        // fetch completes and onComplete drains them.
        MynACoUtility.saveConfigFetchStatus(false, mNContext);
        // Unlike init, the scheduler is set up before the config service, so the job tag exists
        // when the service schedules its next run.
        initJobScheduler(mNContext);
        /**
         * It will call webservice to get remote info update and get
         * internally initiate next scheduling for next interval of configCallInterval
         */
        MynacoConfigService.getInstance().initialize(this, mNContext);
    }

    /**
     * This will perform init operations for firing/scheduling Job service
     *
     * @param mNContext
     */
    private void initJobScheduler(final Context mNContext) {
        //initialize Job Scheduler
        JobScheduler.init(mNContext.getApplicationContext());
        /**
         * Generate the tag with the package name
         */
        if (StringUtils.isEmpty(mNContext.getPackageName())) {
            // Without a package name, the tag is unique per init call, so jobs scheduled under an
            // earlier tag no longer match.
            mJobTag = "mynaco-" + System.currentTimeMillis();
        } else {
            mJobTag = mNContext.getPackageName() + ".mynaco";
        }
    }

    public static String getJobTag() {
        // Used before any init, this gives a time-based tag that stays until initJobScheduler
        // overwrites it.
        if (mJobTag == null) mJobTag = "mynaco-" + System.currentTimeMillis();
        return mJobTag;
    }

    @Override
    public void onComplete(Context context) {
        // Drains every buffered event into the worker handler. mHandler must already exist, or
        // this throws.
        final MynacoEventQueue tempList = MynacoEventQueue.getInstance();

        while (tempList.hasItems()) {
            MynacoEvent mynacoEvent = (MynacoEvent) tempList.dequeue();
            if(mynacoEvent!= null) {
                Log.v(TAG, "JSON FETCH ON COMPLETE");
                Message message = MynACoDispatcher.mHandler.obtainMessage(TASK_CREATE, mynacoEvent);
                // Every event gets the same 1000 ms delay, so they keep their enqueue order
                // relative to each other.
                MynACoDispatcher.mHandler.sendMessageDelayed(message, 1000);
            }
        }

    }

    public static Response sendEventSync(MynACo mynACoIns, MynacoEvent mynacoEvent, Context context) throws MynacoException {

        Dispatcher dispatcher = new Dispatcher(mynACoIns, mynacoEvent);
        return dispatcher.dispatchSync(context);
    }

    public static Response sendEventSync(MynACo mynACoIns,List<MAEventResultSet> maEventResultSet, Context context) throws MynacoException{
        Dispatcher dispatcher = new Dispatcher(mynACoIns);
        return dispatcher.dispatchMAResultSetSync(context, maEventResultSet);
    }

    /**
     * Holds one event for a single dispatch. The async path reads tools from MynACo.instance(),
     * while the sync paths use the passed instance or fall back to it.
     */
    static class Dispatcher {

        private MynacoEvent mynacoEvent;
        private MynACo mynACoInstance;

        public Dispatcher(MynacoEvent _mynacoEvent) {
            mynacoEvent = _mynacoEvent;
        }

        public Dispatcher(MynACo _mynACoInstance, MynacoEvent _mynacoEvent) {
            mynacoEvent = _mynacoEvent;
            mynACoInstance = _mynACoInstance;
            if (null == mynACoInstance) {
                mynACoInstance = MynACo.instance();
            }
        }

        public Dispatcher(MynACo _mynACoInstance) {
            mynACoInstance = _mynACoInstance;
            if (null == mynACoInstance) {
                mynACoInstance = MynACo.instance();
            }
        }

        /**
         * Each tool runs in its own try block, so a failure in one tool does not stop the others,
         * and the session time is still updated.
         */
        private void dispatch(final Context mNContext) {
            //calculate which all tools are configured and place events accordingly

            if (MynACo.instance().getTools().contains("GA")) {
                try {
                    dispatchGA(mNContext);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }

            }

            // The auto increment id is updated even when the event is blocklisted for MA or the
            // build fails.
            if (MynACo.instance().getTools().contains("MA")) {
                try {
                    //update the auto increment id in MA
                    MetaDataHelper.getSharedInstance().updateAutoIncrementId(mNContext);

                    dispatchMA(mNContext);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            // FB runs last and changes the payload, so GA and MA never see the keys it adds.
            if (MynACo.instance().getTools().contains("FB")) {
                try {
                    dispatchFB(mNContext);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            doPostFireEventWork(mNContext);
        }

        /**
         * Sync call to dispatch the Mynaco event, it will not protect any exception that occurred during event fire.
         *
         * @param mNContext
         */
        private Response dispatchSync(final Context mNContext) throws MynacoException {
            // Stays null when MA is not configured, its sender is null, or the event is
            // blocklisted.
            Response responseDTO = null;
            // Nothing is caught here; the first exception stops the remaining tools and skips the
            // session time update.
            if (mynACoInstance.getTools().contains("GA")) {
                dispatchGA(mNContext);
            }
            if (mynACoInstance.getTools().contains("MA")) {
                //update the auto increment id in MA
                MetaDataHelper.getSharedInstance().updateAutoIncrementId(mNContext);
                responseDTO = dispatchMASync(mNContext);
            }
            if (mynACoInstance.getTools().contains("FB")) {
                dispatchFB(mNContext);
            }
            doPostFireEventWork(mNContext);

            return responseDTO;
        }

        /**
         * Fires the event on MA unless its type is blocklisted
         *
         * @param mContext
         */
        private void dispatchMA(Context mContext) {
            MASender maSender = MASender.getSharedInstance(mContext);
            MynacoDataProvider mynacoDataProvider = MynacoDataProvider.getSharedInstance();
            if (maSender != null) {
                //check if event is blocklisted
                if (!mynacoDataProvider.MAEventIDList.contains(mynacoEvent.type)) {
                    try {
                        EventResultset maEventResultSet = MAEventBuilder.instance().data(mynacoEvent).type(mynacoEvent.type).build(mContext);
                        maSender.isPersistent(mynacoEvent.isPersistent);
                        maSender.trackEvent(mContext, maEventResultSet);
                    } catch (MynacoException e) {
                        // Failures with an empty or null message are swallowed without logging.
                        if (StringUtils.isNotEmpty(e.getMessage())) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }

        /**
         * Sync version
         *
         * @param mContext
         * @return
         */
        public Response dispatchMASync(Context mContext) throws MynacoException {
            Response responseDTO = null;
            MASender maSender = MASender.getSharedInstance(mContext);
            MynacoDataProvider mynacoDataProvider = MynacoDataProvider.getSharedInstance();
            if (maSender != null) {
                //check if event is blocklisted
                if (!mynacoDataProvider.MAEventIDList.contains(mynacoEvent.type)) {
                    EventResultset maEventResultSet = MAEventBuilder.instance().data(mynacoEvent).type(mynacoEvent.type).build(mContext);
                    maSender.isPersistent(mynacoEvent.isPersistent);
                    // This blocks the calling thread until the MA call returns.
                    responseDTO = maSender.trackEventSync(maEventResultSet);
                }
            }
            return responseDTO;
        }

        /**
         * Fires the event on FB unless its type is blocklisted; product events get content type and currency added.
         *
         * @param mContext
         */
        private void dispatchFB(Context mContext) {
            MynacoDataProvider mynacoDataProvider = MynacoDataProvider.getSharedInstance();
            FBSender fbSender = FBSender.getSharedInstance(mContext);
            if (fbSender != null) {
                // A blocklisted type sends nothing to FB and leaves the payload unchanged.
                if (!mynacoDataProvider.FBEventIDList.contains(mynacoEvent.type)) {
                    //check on which granualrity of event to be fired
                    if (mynacoEvent.payload.get("event-type") != null && "product-event".equalsIgnoreCase(mynacoEvent.payload.get("event-type").toString())) {
                        //its a product event
                        mynacoEvent.payload.put("content-type", "product");
                        // These keys are written into the caller's event payload and overwrite any
                        // existing values.
                        mynacoEvent.payload.put("currency", "INR");

                        fireFBEvent(mContext, mynacoEvent);
                    } else {
                        //FB needs screen name value to be set explicitly as a key, 'screenName'
                        if (StringUtils.isNotEmpty(mynacoEvent.screenName)) {
                            // An empty or null screenName is left out rather than sent as a blank
                            // value.
                            mynacoEvent.payload.put("screenName", mynacoEvent.screenName);
                        }

                        fireFBEvent(mContext, mynacoEvent);
                    }
                }
            }
        }

        /**
         * fire event on FB tool
         * {@link FBEventBuilder} will convert from MynacoEvent to FBEvent which is needed by Facebook SDK
         *
         * @param mContext
         * @param mynacoEvent
         */
        private void fireFBEvent(Context mContext, MynacoEvent mynacoEvent) {
            FBSender fbSender = FBSender.getSharedInstance(mContext);
            try {
                fbSender.trackEvent(FBEventBuilder.instance().data(mynacoEvent).type(mynacoEvent.type).build(mContext));
            } catch (MynacoException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        /**
         * This is the method that jumpstarts the dispatching of data to GA and is called by Dispatcher thread.
         */
        private void dispatchGA(final Context mContext) {
            String category = mynacoEvent.category;
            String action = mynacoEvent.action;
            String label = mynacoEvent.label;
            Long value = mynacoEvent.value;
            boolean nonInteractive = mynacoEvent.nonInteractive;

            MynacoDataProvider mynacoDataProvider = MynacoDataProvider.getSharedInstance();
            GASender gaSender = GASender.getSharedInstance(mContext);
            if (gaSender != null) {
                //check if event is blocklisted
                if (!mynacoDataProvider.GAEventIDList.contains(mynacoEvent.type)) {
                    // Types are matched by substring, so order matters. "ecommerce-screen-load"
                    // contains both "screen-load" and "ecommerce", so the first two branches
                    // exclude it explicitly. A null type throws here.
                    if (mynacoEvent.type.contains("screen-load") && !mynacoEvent.type.contains("ecommerce-screen-load")) {
                        //screen view event
                        fireScreenEvent(mContext);
                    }
                    //ECommerce event
                    else if (mynacoEvent.type.contains("ecommerce") && !mynacoEvent.type.contains("ecommerce-screen-load")) {
                        // No try block here or in fireEcommerceScreenEvent, so build failures
                        // reach the caller: logged in dispatch, thrown from dispatchSync.
                        fireEcommerceEvent(mContext, mynacoEvent.category, mynacoEvent.action, mynacoEvent.label, mynacoEvent.value);
                    }
                    // Commerce Screen event
                    else if (mynacoEvent.type.contains("ecommerce-screen-load")) {
                        fireEcommerceScreenEvent(mContext);
                    }
                    //other - interactive event
                    else {
                        fireEvent(mContext, category, action, label, value, nonInteractive);
                    }
                }
            }
        }

        /**
         * Method that basically is called at last steps of firing event - it updates the session time.
         *
         * @param mContext
         */
        private void doPostFireEventWork(Context mContext) {

            // Runs after every dispatch attempt, so the session time reflects the last fire
            // attempt, successful or not.
            MetaDataHelper.getSharedInstance().updateSessionTime(System.currentTimeMillis(), mContext);
        }

        /**
         * Handles GA event only, does not concatenate extra data as in /ma. This has a special sender for only GA
         *
         * @param mNContext
         * @param category         GA event category
         * @param action           GA event action
         * @param label            GA event label
         * @param value            GA event value
         * @param nonInteractive   true if an event is non-interactive (only has effect on metric reporting).
         */

        private void fireEvent(final Context mNContext, String category, String action, String label, Long value, boolean nonInteractive) {

            GASender gaSender = GASender.getSharedInstance(mNContext);
            //campaign data from the referrer, if any
            String campaign = MynACoUtility.getPropValueAsStringForKey(mynacoEvent.payload, "referrer");

            // Fires when either category or action is present; only when both are null is nothing
            // sent.
            if ((null == category && null == action)) {
                //no event to be fired.
                return;
            } else {
                GAEventResultSet gaEventResultSet = (GAEventResultSet) GAEventBuilder.instance().category(category).action(action).label(label).value(value).campaign(campaign).nonInteractive(nonInteractive).data(mynacoEvent).screenName(mynacoEvent.screenName).build(mNContext);
                if (null != gaSender) {
                    gaSender.trackEvent(mNContext, gaEventResultSet);
                }
            }
        }

        /**
         * Methods fires screen view event on GA.
         *
         * @param mNContext
         */
        private void fireScreenEvent(final Context mNContext) {
            try {
                GASender gaSender = GASender.getSharedInstance(mNContext);
                GAScreenEventResultSet resultSet = (GAScreenEventResultSet) GAScreenEventBuilder.instance().screenName(mynacoEvent.screenName).data(mynacoEvent).build(mNContext);
                if (null != gaSender) {
                    gaSender.trackScreenEvent(resultSet);
                }
            } catch (MynacoException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        /* fire screen call for ecommerce event
        */
        private void fireEcommerceScreenEvent(final Context mNContext) {
            GASender gaSender = GASender.getSharedInstance(mNContext);
            String screeneName = mynacoEvent.screenName;
            GAECommerceScreenEventResultSet resultSet = (GAECommerceScreenEventResultSet) GAECommerceScreenEventBuilder.instance().screenName(screeneName).data(mynacoEvent).build(mNContext);
            if (null != gaSender) {
                gaSender.trackEcommerceScreenEvent(resultSet);
            }
        }

        /**
         * fire Ecommmerce Event
         *
         * @param mNContext
         * @param category
         * @param action
         * @param label
         * @param value
         */
        private void fireEcommerceEvent(final Context mNContext, String category, String action, String label, Long value) {
            GASender gaSender = GASender.getSharedInstance(mNContext);
            GAECommerceEventResultSet resultSet = (GAECommerceEventResultSet) GAECommerceEventBuilder.instance().data(mynacoEvent).category(category).action(action).label(label).value(value).screenName(mynacoEvent.screenName).build(mNContext);
            if (null != gaSender) {
                gaSender.trackEcommerceEvent(resultSet);
            }
        }

        /**
         * Method to perform sync dispatch to MA service. This call is not async, use carefully as it blocks the current thread and can lead to ANR
         *
         * @param mNContext
         * @param maEventResultSetList
         * @return
         * @throws MynacoException
         */
        Response dispatchMAResultSetSync(final Context mNContext, List<MAEventResultSet> maEventResultSetList) throws MynacoException {
            // Sends the prebuilt result sets as they are, with no blocklist check, tool check or
            // session time update.
            return MASender.getSharedInstance(mNContext).trackEventSync(maEventResultSetList);
        }

    }

    /**
     * Runs dispatches on the worker thread. The context is static and weak, so the handler created
     * last decides which context is used.
     */
    static class MynACoHandler extends Handler {

        /**
         * TAG
         */
        private static final String TAG = "MynACoDispatcher$MynACoHandler";

        /**
         * to accept job scheduller context , which is weak context
         */
        private static WeakReference<Context> mContext;

        public MynACoHandler(Looper looper, Context mIn) {
            super(looper);
            MynACoHandler.mContext = new WeakReference<>(mIn);
        }

        @Override
        public void handleMessage(Message msg) {
            //handle a message
            MynacoEvent event = (MynacoEvent) msg.obj;
            switch (msg.what) {
                case TASK_CREATE:
                    Log.d(TAG, event.toString());
                    // If the context has been collected, the event is dropped silently.
                    if (null != mContext && null != mContext.get()) {
                        MynACoDispatcher.dispatchRequest(event, mContext.get());
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}

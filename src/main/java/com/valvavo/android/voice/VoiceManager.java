/*
 * Wraps the ai.api speech service as a process-wide singleton and turns recognised speech into
 * VoiceAction calls on the current VoiceListener. initialize must run first to build the
 * configuration and service. setListener then checks the audio permission and either starts
 * listening or asks for the permission, resuming in onIntEventWithArgs. Speech results arrive in
 * onResult and server results in handleResponse, and both end in dispatch; errors and failed
 * results become a fixed apology message.
 */
package com.valvavo.android.voice;

import ai.api.AIListener;
import ai.api.model.AIError;
import ai.api.model.AIResponse;
import ai.api.model.Result;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.valvavo.android.api.BaseRequest;
import com.valvavo.android.api.RequestListener;
import com.valvavo.android.api.TrackedRequest;
import com.valvavo.android.app.BaseActivity;
import com.valvavo.android.model.ParameterResult;
import com.valvavo.android.model.response.ResponseHolder;
import com.valvavo.android.util.PermissionUtil;
import com.valvavo.android.view.activity.callbacks.IntEventListener;

import java.util.HashMap;

public class VoiceManager implements AIListener, RequestListener, IntEventListener {

    private static VoiceManager instance        = null;
    private ai.api.android.AIConfiguration config        = null;
    private ai.api.android.AIService aiService     = null;
    private VoiceListener         listener      = null;
    private final static String   SORRY_MESSAGE = "Sorry I missed that. Please try again";

    @Override
    public void executeResult(BaseRequest baseRequest) {
        handleResponse((TrackedRequest) baseRequest);
    }

    private VoiceManager() {

    }

    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public void initialize(Context context, String api_accesstoken) {

        // Only the first call builds anything, so later calls, even with another token, are
        // ignored. If context is null the configuration is still kept while aiService stays null,
        // so later initialize calls return early and setListener shows the apology.
        if (config == null) {

            config = new ai.api.android.AIConfiguration(api_accesstoken, ai.api.AIConfiguration.SupportedLanguages.English, ai.api.android.AIConfiguration.RecognitionEngine.System);
            config.setServiceUrl(com.valvavo.android.config.AppConstants.voiceServiceUrl);
            if (context != null && context.getApplicationContext() != null) {

                aiService = ai.api.android.AIService.getService(context.getApplicationContext(), config);
                aiService.setListener(this);
            }
        }
    }

    public void setListener(VoiceListener voiceListener) {

        listener = voiceListener;

        // A null listener only clears the current one. Listening starts only for a BaseActivity
        // caller with a built service. Without RECORD_AUDIO the permission is requested with code
        // 5 and this manager as callback, and listening waits for that callback.
        if (listener != null) {

            Activity activity = listener.getCallerActivity();
            if (activity != null && activity instanceof BaseActivity && aiService != null) {

                BaseActivity baseActivity = (BaseActivity) activity;
                if (!PermissionUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {

                    baseActivity.requestPermissions(null, new String[]{ Manifest.permission.RECORD_AUDIO }, 5, VoiceManager.this);
                    return;
                }

                aiService.startListening();
            } else {

                listener.showMessage(SORRY_MESSAGE);
            }
        }
    }

    public void stopListening() {
        if (aiService != null) {
            aiService.stopListening();
        }
    }
    @Override
    public void onResult(AIResponse response) {

        Result result = response.getResult();
        if (result == null) {

            onError(new AIError(SORRY_MESSAGE));
        } else {

            // Speech parameters are normalised by convertParams before dispatch, unlike the
            // parameters in handleResponse, which are passed as received.
            dispatch(result.getAction(), result.getResolvedQuery(), convertParams(result.getParameters()));
        }
    }

    private HashMap<String, JsonElement> convertParams(HashMap<String, JsonElement> params) {

        // Every key is kept and maps to a JsonArray. Array values keep each element's text before
        // the first '|', so ["red|colour","blue"] becomes ["red","blue"], and non-array values
        // become an empty array.
        HashMap<String, JsonElement> jElements = new HashMap();
        for (String key : params.keySet()) {
            JsonArray parray = new JsonArray();
            if (params.get(key) instanceof JsonArray) {

                JsonArray jsonArray = params.get(key).getAsJsonArray();

                for (int i = 0; i < jsonArray.size(); i++) {

                    // The pipe is escaped because split takes a regular expression; text without
                    // '|' is kept whole.
                    parray.add(jsonArray.get(i).getAsString().split("\\|")[0]);
                }
            }
            jElements.put(key, parray);
        }

        return jElements;
    }

    private void dispatch(String action, String resolvedQuery, HashMap<String, JsonElement> parameterMap) {

        if (listener != null) {

            listener.dispatchAction(toAction(action), resolvedQuery, parameterMap);
        }
    }

    private VoiceAction toAction(String value) {

        // Matching is case-insensitive, so "ApplyFilter" gives AddFilter; an unknown name keeps
        // the OpenCatalog default.
        VoiceAction voiceAction = VoiceAction.OpenCatalog;

        if (value.equalsIgnoreCase("deeplink")) {
            voiceAction = VoiceAction.OPENDEEPLINK;
        } else if (value.equalsIgnoreCase("opencatalog")) {
            voiceAction = VoiceAction.OpenCatalog;
        } else if (value.equalsIgnoreCase("refreshcatalog")) {
            voiceAction = VoiceAction.RefreshFilter;
        } else if (value.equalsIgnoreCase("applyfilter")) {
            voiceAction = VoiceAction.AddFilter;
        } else if (value.equalsIgnoreCase("removefilter")) {
            voiceAction = VoiceAction.RemoveFilter;
        }

        return voiceAction;
    }

    @Override
    public void onError(AIError error) {

        // The error's own text is not shown; the listener gets the fixed apology whatever the
        // error says.
        if (listener != null) {

            listener.showMessage(SORRY_MESSAGE);
        }
    }

    @Override
    public void onAudioLevel(float level) {

    }

    @Override
    public void onListeningStarted() {
        if (listener != null) {

            listener.onListeningStarted();
        }
    }

    @Override
    public void onListeningCanceled() {

        if (listener != null) {

            listener.onListeningCanceled();
        }
    }

    @Override
    public void onListeningFinished() {

        if (listener != null) {

            listener.onListeningFinished();
        }
    }

    @Override
    public void onIntEvent(int service_name) {

        // 5 is the request code used for the audio permission
        if (service_name == 5) {

            if (listener != null) {

                listener.showMessage("Please provide permission");
            }
        }
    }

    @Override
    public void onIntEventWithArgs(int service_name, Object[] args) {

        // Resumes listening after the permission callback, whatever code or arguments it carries.
        // Without a built service, the apology is shown instead.
        if (aiService != null) {

            aiService.startListening();
        } else {

            if (listener != null) {

                listener.showMessage(SORRY_MESSAGE);
            }
        }
    }

    public void handleResponse(TrackedRequest response) {

        ResponseHolder responseHolder = response.getResponse();

        // Only page index 196 responses are handled. When getMaxRetries() is 6, a ParameterResult
        // body is dispatched and any other body is ignored; any other getMaxRetries() value shows
        // the apology.
        if (responseHolder.getPageIndex() == 196) {

            if (responseHolder.getMaxRetries() == 6) {

                if (responseHolder.getRawData() instanceof ParameterResult) {

                    ParameterResult parameterResult = (ParameterResult) responseHolder.getRawData();
                    dispatch(parameterResult.getAction(), parameterResult.getResolvedQuery(), parameterResult.getParameters());
                }

            } else {

                if (listener != null) {

                    listener.showMessage(SORRY_MESSAGE);
                }
            }

        }

    }
}

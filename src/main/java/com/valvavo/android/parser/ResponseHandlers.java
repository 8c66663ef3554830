/*
 * Persists configuration responses into the app's storage singletons instead of returning models.
 * Each nested handler extends DefaultJsonParser and overrides parseArray or parseObject. The array
 * handlers walk their entries, skip elements that are not JSON objects, write values under the
 * handler's key, and call commit after their saves. GlobalMessagesHandler splits one payload into
 * several stored entries and reuses KeyValueListHandler, whose own commit runs before the outer
 * one. Every override returns true.
 */
package com.valvavo.android.parser;

import com.valvavo.android.model.Question;
import com.valvavo.android.model.ReturnReasons;
import com.valvavo.android.model.response.ValvavoCardType;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.util.MobileAppsConfig;
import com.valvavo.android.util.PromotionalMessagesConfig;
import com.valvavo.switchmanager.storage.DefaultJsonParser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandlers {


    /**
     * Saves the whole array as a list under "bankcards", then saves each card object again under
     * its own "name" value so a single card can be read by name. Cards that share a name are saved
     * under the same key in array order.
     */
    public static class BankCardsHandler extends DefaultJsonParser {
        @Override
        public boolean parseArray(String key, JSONArray responseArray) {
            MobileAppsConfig.getMobileAppsStorage().saveList("bankcards", ValvavoCardType.class, responseArray);
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject jsonObject = responseArray.optJSONObject(i);
                if (jsonObject != null) {
                    MobileAppsConfig.getMobileAppsStorage().saveObject(jsonObject.optString("name"),
                            ValvavoCardType.class, jsonObject);
                }
            }

            MobileAppsConfig.getMobileAppsStorage().commit();

            return true;
        }
    }

    /**
     * Stores the object's toString serialization under the caller's key in the promotional
     * storage, not the mobile-apps storage that the other handlers use.
     */
    public static class RawJsonHandler extends DefaultJsonParser {
        @Override
        public boolean parseObject(String key, JSONObject response) {
            PromotionalMessagesConfig.getPromotionalStorage().saveString(key, response.toString());
            PromotionalMessagesConfig.getPromotionalStorage().commit();
            return true;
        }
    }


    /**
     * Records each entry's "icon" against its "key" inside the map named by the handler key;
     * entries without those fields save empty strings.
     */
    public static class KeyIconListHandler extends DefaultJsonParser {
        @Override
        public boolean parseArray(String key, JSONArray responseArray) {
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject jsonObject = responseArray.optJSONObject(i);
                if (jsonObject != null) {
                    MobileAppsConfig.getMobileAppsStorage().saveValue(key, jsonObject.optString("key"), jsonObject.optString("icon"));
                }
            }

            MobileAppsConfig.getMobileAppsStorage().commit();

            return true;
        }
    }

    /**
     * Same body as KeyIconListHandler: key-to-icon pairs are saved under the handler key and
     * committed.
     */
    public static class KeyIconHandler extends DefaultJsonParser {
        @Override
        public boolean parseArray(String key, JSONArray responseArray) {
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject jsonObject = responseArray.optJSONObject(i);
                if (jsonObject != null) {
                    MobileAppsConfig.getMobileAppsStorage().saveValue(key, jsonObject.optString("key"), jsonObject.optString("icon"));
                }
            }

            MobileAppsConfig.getMobileAppsStorage().commit();

            return true;
        }
    }

    /**
     * Stores "k" to "v" pairs under the handler key. A null array skips the loop, but commit still
     * runs.
     */
    public static class KeyValueListHandler extends DefaultJsonParser {
        @Override
        public boolean parseArray(String key, JSONArray responseArray) {
            if (responseArray != null) {
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject jsonObject = responseArray.optJSONObject(i);
                    if (jsonObject != null) {
                        MobileAppsConfig.getMobileAppsStorage().saveValue(key, jsonObject.optString("k"), jsonObject.optString("v"));
                    }
                }
            }

            MobileAppsConfig.getMobileAppsStorage().commit();

            return true;
        }
    }

    /**
     * Reads all four sections before removing three of them, so the local references keep the
     * removed values. The object stored as "staticmsg" therefore lacks messages, screen messages
     * and feedback questions, but still contains return_reasons, which is also stored on its own.
     */
    public static class GlobalMessagesHandler extends DefaultJsonParser {
        @Override
        public boolean parseObject(String key, JSONObject response) {
            if (response != null) {
                JSONArray messageArray = response.optJSONArray("messages");
                JSONObject screenMessages = response.optJSONObject("screen_messages");
                JSONArray feedbackQuestions = response.optJSONArray("feedback_questions");
                JSONObject returnReasons=response.optJSONObject("return_reasons");

                response.remove("screen_messages");
                response.remove("messages");
                response.remove("feedback_questions");

                if (feedbackQuestions != null)
                    MobileAppsConfig.getMobileAppsStorage().saveList("feedback_questions", Question.class, feedbackQuestions);

                if (returnReasons != null)
                    MobileAppsConfig.getMobileAppsStorage().saveObject("return_reasons", ReturnReasons.class, returnReasons);

                if (response != null)
                    MobileAppsConfig.getMobileAppsStorage().saveObject("staticmsg", MessagesModel.class, response);

                // Message pairs are stored under the key "messages" through KeyValueListHandler,
                // which commits on its own before the final commit below.
                if (messageArray != null)
                    new KeyValueListHandler().parseArray("messages", messageArray);

                if (screenMessages != null) {
                    handleScreenMessages(screenMessages);
                }

                MobileAppsConfig.getMobileAppsStorage().commit();
            }

            return true;
        }

        /**
         * Each screen name in screen_messages is stored as its own entry, as a JSON object or a
         * JSON array by value type. Values of any other type, such as plain strings or numbers,
         * are skipped.
         */
        private void handleScreenMessages(JSONObject screenMessages) {
            Iterator<String> screenNames = screenMessages.keys();
            while (screenNames.hasNext()) {
                String key = screenNames.next();
                Object jsonObject = screenMessages.opt(key);
                if (jsonObject instanceof JSONObject)
                    MobileAppsConfig.getMobileAppsStorage().saveJsonObject(key, (JSONObject) jsonObject);
                else if (jsonObject instanceof JSONArray) {
                    MobileAppsConfig.getMobileAppsStorage().saveJsonArray(key, (JSONArray) jsonObject);

                }
            }
        }
    }
}

package com.valvavo.android.prefs;

import android.content.Context;

import com.valvavo.android.config.ApiEndpoint;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.GiftWrapOccassion;
import com.valvavo.android.model.response.ValvavoCardType;
import com.valvavo.android.model.response.ValvavoRefferalModel;
import com.valvavo.android.model.response.catalog.CatalogResponse;
import com.valvavo.android.model.response.catalog.SearchFilters;
import com.valvavo.android.model.response.mainmenu.Drawer;
import com.valvavo.android.model.response.messages.MessagesModel;
import com.valvavo.android.model.response.remoteconfig.RemoteConfigResponse;
import com.valvavo.android.model.response.selection.SelectionGroup;
import com.valvavo.android.model.response.store.ResponseStore;
import com.valvavo.switchmanager.SwitchManager;
import com.valvavo.switchmanager.storage.SwitchStorage;

import java.util.ArrayList;

/**
 * The app's view of the "mobileapps" switches (messages, referral, menu, card types, feature
 * switches of the "configuration" section), plus the screen state handed between screens
 * (the home page store, the catalog and its filters, the page key of the last deep link).
 */
public class RemoteConfig implements SwitchStorage.StorageChangeListener {

    private static RemoteConfig instance;
    /** Analytics client id, once the tracker has one. */
    private static String cachedId;
    private final Context context;

    private ValvavoRefferalModel referralModel;
    private boolean bannerEnabled;
    private String pageKey;
    private String shareToken;
    private ResponseStore pageData;
    private CatalogResponse catalogResponse;
    private SearchFilters refineData;
    /** The bundle of the shop-the-look screen, kept while it is recreated. */
    private Object statusModel;
    private final ArrayList<Callback2<SelectionGroup>> pendingHomeModel = new ArrayList<>();

    private RemoteConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context);
            instance.storage().addChangeListener(instance);
        }
        return instance;
    }

    public static String getCachedId() {
        return cachedId;
    }

    private SwitchStorage storage() {
        return SwitchManager.getStorage("mobileapps");
    }

    private String config(String key, String defaultValue) {
        return storage().getScopedString("configuration", key, defaultValue);
    }

    private boolean isOn(String key, String defaultValue) {
        return "1".equals(config(key, defaultValue));
    }

    private int configInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(config(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private String message(String key, String defaultValue) {
        return storage().getScopedString("messages", key, defaultValue);
    }

    /** New switch data (or a cleared storage, key null) replaces the cached referral model. */
    @Override
    public void onStorageChanged(SwitchStorage storage, String key) {
        if (key == null || "jrp".equals(key)) {
            referralModel = null;
        }
    }

    /** Drops what was cached from the switches, so the next read sees the stored data. */
    public void update(RemoteConfigResponse response) {
        referralModel = null;
    }

    // ---- Switch data ----

    public MessagesModel getMessages() {
        MessagesModel model = storage().getObject("staticmsg", null);
        return model != null ? model : new MessagesModel();
    }

    public MessagesModel getMessagesModel() {
        return getMessages();
    }

    public MessagesModel getCommonData() {
        return getMessages();
    }

    public ValvavoRefferalModel getRefferalModel() {
        if (referralModel == null) {
            referralModel = storage().getObject("jrp", null);
            if (referralModel == null) {
                referralModel = new ValvavoRefferalModel();
            }
        }
        return referralModel;
    }

    public ValvavoRefferalModel getReferralConfig() {
        return getRefferalModel();
    }

    public Drawer getDrawer() {
        return storage().getObject("menu", null);
    }

    public ArrayList<GiftWrapOccassion> getGiftWrapOccasions() {
        return storage().getObjectArray("occasion", new ArrayList<GiftWrapOccassion>());
    }

    public ArrayList<ValvavoCardType> getBankCards() {
        return storage().getObjectArray("bankcards", new ArrayList<ValvavoCardType>());
    }

    /** A card type by its name, e.g. "americanexpress". */
    public ValvavoCardType getCardType(String name) {
        return storage().getObject(name, null);
    }

    public String getImageBaseUrl() {
        return ApiEndpoint.getImageBaseUrl.getApiUrl(context);
    }

    public String getFaqUrl() {
        return config("faq_url", AppConstants.WEB_BASE_URL + "faq/");
    }

    public String getSupportPhone() {
        return config("support_phone", "");
    }

    public String getSupportEmail() {
        return config("support_email", "");
    }

    public String getCrossExchangePhone() {
        return config("cross_exchange_phone", getSupportPhone());
    }

    public String getLoginImage() {
        return config("login_image", "");
    }

    public String getBankImage() {
        return config("bank_image", "");
    }

    public String getSortParamName() {
        return config("sort_param_name", "sort");
    }

    /** Page key template of the home segments, e.g. "home_%1$s,". */
    public String getPageKeys() {
        return config("page_keys", "");
    }

    public String getGiftCardNumberLength() {
        return config("gc_number_length", "16");
    }

    public String getGiftCardPinLength() {
        return config("gc_pin_length", "6");
    }

    /** Primary return reasons that offer an exchange instead. */
    public String[] getReasonDecisionKeys() {
        String keys = config("reason_decision_keys", "");
        return keys.trim().isEmpty() ? new String[0] : keys.split(",");
    }

    /** Product position after which the visual filter card is shown in a catalog. */
    public int getVisFilterPosition() {
        return configInt("vis_filter_position", 8);
    }

    /** Milliseconds after which the home page is loaded again. */
    public long getHomeRefreshTime() {
        return configInt("home_refresh_minutes", 30) * 60L * 1000L;
    }

    /** Hosts of links that are not the app's own, so are opened outside. */
    public String getNegateRegex() {
        return config("negate_regex", "");
    }

    /** Web links the app opens itself; blank means the built-in account pattern. */
    public String getWebLinkRegex() {
        return config("web_link_regex", "");
    }

    public String getPdpOverlayText() {
        return message("pdp_overlay_text", "");
    }

    public String getSalePreStart() {
        return message("sale_pre_start", "");
    }

    public String getSalePreEnd() {
        return message("sale_pre_end", "");
    }

    public boolean isSaleMode() {
        int saleMode = configInt("sale_mode", 0);
        return saleMode == 1 || saleMode == 2 || saleMode == 4;
    }

    public boolean isVoiceFilterEnabled() {
        return isOn("voice_filter_enabled", "0");
    }

    public boolean isVisFilterEnabled() {
        return isOn("vis_filter_enabled", "0");
    }

    public boolean isBrandStoreEnabled() {
        return isOn("brand_store_enabled", "1");
    }

    public boolean isSmsOptionEnabled() {
        return isOn("sms_option_enabled", "0");
    }

    public boolean isShowArchiveOrders() {
        return isOn("show_archive_orders", "1");
    }

    /** With the catalog's inline "show more" feature off, a button stands in for it. */
    public boolean isFeatureDisabled() {
        return !isOn("show_more_enabled", "1");
    }

    // ---- State handed between screens ----

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    @SuppressWarnings("unchecked")
    public <T> T getStatusModel() {
        return (T) statusModel;
    }

    public void setStatusModel(Object statusModel) {
        this.statusModel = statusModel;
    }

    /** The catalog shown last, handed from the filter screen back to the grid. */
    public CatalogResponse getCardConfig() {
        return catalogResponse;
    }

    public void setCardConfig(CatalogResponse catalog) {
        this.catalogResponse = catalog;
    }

    public void setCatalogResponse(CatalogResponse catalog) {
        setCardConfig(catalog);
    }

    public SearchFilters getMenuConfig() {
        return refineData;
    }

    public void setMenuConfig(SearchFilters refineData) {
        this.refineData = refineData;
    }

    public void setRefineData(SearchFilters refineData) {
        setMenuConfig(refineData);
    }

    /** The home page store, with its category tree once the page has loaded. */
    public ResponseStore getPageData() {
        return pageData;
    }

    /** The home page loaded: callers waiting for the category tree get it now. */
    public void setCardConfig(ResponseStore store) {
        this.pageData = store;
        if (store != null && store.getContext() != null) {
            ArrayList<Callback2<SelectionGroup>> waiting = new ArrayList<>(pendingHomeModel);
            pendingHomeModel.clear();
            for (Callback2<SelectionGroup> callback : waiting) {
                callback.onResult(store.getContext());
            }
        }
    }

    /**
     * The category tree of the home page: at once when the page is loaded, else when it loads.
     */
    public void loadHomeModel(Callback2<SelectionGroup> callback) {
        if (pageData != null && pageData.getContext() != null) {
            callback.onResult(pageData.getContext());
        } else {
            pendingHomeModel.add(callback);
        }
    }

    public void loadSelectionGroup(Callback2<SelectionGroup> callback) {
        loadHomeModel(callback);
    }

    public void fetchSelectionGroup(Callback2<SelectionGroup> callback) {
        loadHomeModel(callback);
    }

    /** Result callback; implement either method. */
    public abstract static class Callback2<T> {
        public void onResult(T result) {
            onLoaded(result);
        }

        public void onLoaded(T result) {
        }
    }
}

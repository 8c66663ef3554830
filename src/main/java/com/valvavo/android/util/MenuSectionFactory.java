/*
 * Builds Product2 objects that act as menu sections, each holding an ordered list of CatalogNode
 * rows, with the quantity field carrying a section type and the brand field carrying the section
 * key. buildSectionFromString makes a one-row header from a "name/position" string.
 * buildMenuSection copies MenuNode metadata into rows, with an optional leading row.
 * buildWalletSection parses "name/position[/url]" strings and uses the position code to decide
 * whether each row is shown and what extra text it carries. It reads link flags, balances and
 * texts from default shared preferences and the "configuration" scope of MobileAppsConfig storage.
 */
package com.valvavo.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valvavo.android.R;
import com.valvavo.android.analytics.AnalyticsTracker;
import com.valvavo.android.app.Valvavo;
import com.valvavo.android.config.AppConstants;
import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.mainmenu.MenuNode;

import java.util.ArrayList;

public class MenuSectionFactory {

    /**
     * When buildWalletSection is called with this type, a third "/" segment of a section string
     * becomes the row URL.
     */
    public static int TYPE_TEXT = 1;

    /**
     * Stored as the quantity of sections built by buildSectionFromString and buildMenuSection,
     * which take no type argument.
     */
    public static int DEFAULT_TYPE = -1;

    /**
     * Expects "name/position": "Wallet/3" yields one row with description "Wallet" and position 3,
     * and any extra segments are ignored. A string without "/" throws
     * ArrayIndexOutOfBoundsException at index 1, and a non-numeric position throws
     * NumberFormatException.
     */
    public static Product2 buildSectionFromString(String section) {
        Product2 sectionObj = new Product2();
        sectionObj.setQuantity(DEFAULT_TYPE);
        ArrayList<CatalogNode> catalogNodes = new ArrayList<>();
        String[] sectionArray = section.split("/");
        CatalogNode catalogNode = new CatalogNode();
        catalogNode.setDescription(sectionArray[0]).setPosition(Integer.parseInt(sectionArray[1]));
        catalogNodes.add(catalogNode);
        sectionObj.setCatalogNodes(catalogNodes);
        return sectionObj;
    }

    /**
     * Rows keep the order of sections, after the menuNode row when menuNode is non-null; a null
     * sections list throws NullPointerException in the loop.
     */
    public static Product2 buildMenuSection(Context context, String key, ArrayList<MenuNode> sections, MenuNode menuNode) {
        Product2 sectionObj = new Product2();
        sectionObj.setQuantity(DEFAULT_TYPE);
        sectionObj.setBrand(key);
        ArrayList<CatalogNode> catalogNodes = new ArrayList<>();
        if (menuNode != null) {
            CatalogNode icon = new CatalogNode();
            // CatalogNode fields are reused here: description holds the name, tag the key.
            icon.setDescription(menuNode.getMeta().getName()).setTag(menuNode.getMeta().getKey()).setUrl(menuNode.getMeta().getUrl()).setImageUrl(menuNode.getMeta().getIcon());
            catalogNodes.add(icon);
        }
        // Each row copies name, key, URL and icon from the item's meta, the same mapping used for
        // the leading row.
        for (MenuNode menuItem : sections) {
            CatalogNode catalogNode = new CatalogNode();
            catalogNode.setDescription(menuItem.getMeta().getName()).setTag(menuItem.getMeta().getKey()).setUrl(menuItem.getMeta().getUrl()).setImageUrl(menuItem.getMeta().getIcon());

            // "update" entries are only shown when an app update is available
            if (catalogNode.getTag().equalsIgnoreCase("update")) {
                if (InAppUpdateManager.getInstance(context).isUpdateAvailable()) {
                    catalogNodes.add(catalogNode);
                }
            } else {
                catalogNodes.add(catalogNode);
            }
        }

        sectionObj.setCatalogNodes(catalogNodes);
        return sectionObj;
    }

    /**
     * Each string is "name/position" with an optional third segment, and the position number picks
     * a case below. A case that hits continue drops the row entirely, skipping the description,
     * position and URL steps after the switch. Positions with no case are always kept with only
     * those steps applied.
     */
    public static Product2 buildWalletSection(String key, String[] sections, int type, Context context, boolean isSelected) {
        Product2 sectionObj = new Product2();
        sectionObj.setQuantity(type);
        sectionObj.setBrand(key);
        ArrayList<CatalogNode> catalogNodes = new ArrayList<>();
        for (String section : sections) {
            CatalogNode catalogNode = new CatalogNode();
            String[] sectionArray = section.split("/");
            // For example, "Paytm/21" with Paytm disabled is omitted, while "Alerts/8" is always
            // kept with its total set to the pending message count.
            switch (Integer.parseInt(sectionArray[1])) {
                // gift card balance
                case 5:
                    // The gift card row is shown only when the configuration value enable_gc is
                    // exactly "1". Its balance text is set only if a balance was ever stored, so
                    // the row can appear without it.
                    if (MobileAppsConfig.getMobileAppsStorage().getScopedString("configuration", "enable_gc", "0").equals("1")) {
                        if (PreferenceManager.getDefaultSharedPreferences(context).contains(AppConstants.KEY_GIFT_CARD_BALANCE)) {
                            float balance = PreferenceManager.getDefaultSharedPreferences(context).getFloat(AppConstants.KEY_GIFT_CARD_BALANCE, 0f);
                            catalogNode.setExtraData(formatBalanceHtml(context, balance));
                        }
                        catalogNode.setSelected(isSelected);
                    } else {
                        continue;
                    }
                    break;
                // PhonePe wallet
                case 18:
                    if (AppUtils.isPhonePeEnabled(context)) {
                        // An unlinked wallet gets the link_wallet label. A linked one shows "Rs. "
                        // plus its stored balance string (default "0.0") and takes the isSelected
                        // flag. Each branch sends its own analytics event.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("phonepe_wallet_link", false)) {
                            catalogNode.setType(context.getResources().getString(R.string.link_wallet));
                            AnalyticsTracker.trackEvent(null, "Logged In Me", "Wallet", "Shown_Add_Wallet", null);
                        } else {
                            catalogNode.setSelected(isSelected).setType("Rs. " + AppUtils.formatBalance(PreferenceManager.getDefaultSharedPreferences(context).getString("phonepe_balance", "0.0")));
                            AnalyticsTracker.trackEvent(null, "Logged In Me", "Wallet", "Shown_Phonepe_Balance", null);
                        }
                    } else {
                        continue;
                    }
                    break;
                // Paytm wallet
                case 21:
                    // Same pattern as the PhonePe case, using the paytm_ preference keys.
                    if (AppUtils.isPaytmEnabled()) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("paytm_wallet_link", false)) {
                            catalogNode.setType(context.getResources().getString(R.string.link_wallet));
                            AnalyticsTracker.trackEvent(null, "Logged In Me", "Wallet", "Shown_Add_Wallet", null);
                        } else {
                            catalogNode.setSelected(isSelected).setType("Rs. " + AppUtils.formatBalance(PreferenceManager.getDefaultSharedPreferences(context).getString("paytm_balance", "0.0")));
                            AnalyticsTracker.trackEvent(null, "Logged In Me", "Wallet", "Shown_Phonepe_Balance", null);
                        }
                    } else {
                        continue;
                    }
                    break;
                // Mobikwik wallet
                case 22:
                    // Same pattern again, using the mobikwik_ preference keys.
                    if (AppUtils.isMobikwikEnabled()) {
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mobikwik_wallet_link", false)) {
                            catalogNode.setType(context.getResources().getString(R.string.link_wallet));
                            AnalyticsTracker.trackEvent(null, "Logged In Me", "Wallet", "Shown_Add_Wallet", null);
                        } else {
                            catalogNode.setSelected(isSelected).setType("Rs. " + AppUtils.formatBalance(PreferenceManager.getDefaultSharedPreferences(context).getString("mobikwik_balance", "0.0")));
                            AnalyticsTracker.trackEvent(null, "Logged In Me", "Wallet", "Shown_Phonepe_Balance", null);
                        }
                    } else {
                        continue;
                    }
                    break;
                // pending notifications count
                case 8:
                    // Count taken when the section is built; later changes to pendingMessages are
                    // not reflected in this row.
                    catalogNode.setTotal(Valvavo.pendingMessages.size());
                    break;
                case 20:
                    // When enabled, the row label is the stored add-credit text, or an empty
                    // string if none was saved.
                    if (AppUtils.isAddCreditEnabled(context)) {
                        catalogNode.setSelected(isSelected);
                        String addCreditText = PreferenceManager.getDefaultSharedPreferences(context).getString(AppConstants.KEY_ADD_CREDIT_TEXT, "");
                        catalogNode.setType(addCreditText);
                    } else {
                        continue;
                    }
                    break;
            }
            // Runs for every row not dropped by continue, so each kept row gets its name and
            // position from the same string the switch parsed.
            catalogNode.setDescription(sectionArray[0]).setPosition(Integer.parseInt(sectionArray[1]));
            // The URL is set only for TYPE_TEXT sections that have a third segment: "Help/9/help"
            // with type 1 sets the URL to "help", while "Help/9" leaves it unset.
            if (type == TYPE_TEXT) {
                if (sectionArray.length >= 3) {
                    catalogNode.setUrl(sectionArray[2]);
                }
            }
            catalogNodes.add(catalogNode);
        }

        sectionObj.setCatalogNodes(catalogNodes);
        return sectionObj;
    }

    /**
     * The color int from getColor is appended in decimal form, and the float balance from
     * buildWalletSection is widened to double before formatPrice.
     */
    private static String formatBalanceHtml(Context context, double balance) {
        return "<font color='" + context.getResources().getColor(R.color.text_color_66) + "'>" + context.getResources().getString(R.string.string_rs) + " " + AppUtils.formatPrice(balance) + "</font>";
    }
}

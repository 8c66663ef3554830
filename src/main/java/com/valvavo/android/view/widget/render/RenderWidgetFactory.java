/*
 * Decides which widget type codes may be shown and inflates the view for a code. isValidWidget
 * rejects widgets whose SKU carries a version older than the caller's, codes outside 1 to 28,
 * blocked codes, and type 16 entries without a product SKU. isSectionType marks the codes treated
 * as sections, and createWidget picks a layout for each code. The blocked list is a shared public
 * static list seeded with 12.
 */
package com.valvavo.android.view.widget.render;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valvavo.android.R;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.util.ArrayList;

public class RenderWidgetFactory {
    public static ArrayList<Integer> blockedTypes = new ArrayList<>();

    static {
        blockedTypes.add(12);
    }

    public static boolean isBlockedType(int type) {
        for (int i = 0; i < blockedTypes.size(); i++) {
            // blockedTypes.get(i) returns an Integer that is unboxed against the int, so values
            // are compared, not references.
            if (blockedTypes.get(i) == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidWidget(int type, String sku, int version) {
        // The version is the SKU text after 'v' as AppHelper.getPartAfterChar returns it. A blank
        // result skips the version check.
        String intVersion = AppHelper.getPartAfterChar(sku, 'v');
        if (!StringHelper.isBlank(intVersion)) {
            int widgetVersion = AppHelper.parseIntSafe(intVersion);
            // Values that parse to zero or less are ignored. Otherwise a lower widget version
            // rejects the widget: version 3 against 5 returns false, while 5 or 7 against 5 go on
            // to the type check.
            if (widgetVersion > 0 && widgetVersion < version)
                return false;
        }
        // Code 12 is in range but blocked. Negative codes such as -1001 also fail here, even
        // though createWidget has layouts for them.
        if (type >= 1 && type <= 28 && !isBlockedType(type)) {
            if (type == 16) {
                // The blank check runs before contains, so a null SKU returns false without
                // calling contains. For example, a type 16 with SKU "abc-p-1" passes and one with
                // "abc" does not.
                boolean isValidSkuTypeWidget = !StringHelper.isBlank(sku) && sku.contains("-p-");
                return isValidSkuTypeWidget;
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean isSectionType(int type) {
        return (type == 4 || type == 9 || type == 5 || type == 10 || type == 20 || type == 16 || type == 22 || type == 21);
    }

    /**
     * Every layout root must implement RenderWidget or the cast throws. Codes without a case,
     * including the blocked 12 and unknown codes, fall through to render_grid, and 19 and 20 share
     * the timer layout.
     */
    public static RenderWidget createWidget(Context context, ViewGroup parent, int type) {
        RenderWidget widget;
        switch (type) {
            case 7:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_carousel, parent, false);
                break;
            case 15:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_youtube_video_widget, parent, false);
                break;
            case 14:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_video_widget, parent, false);
                break;
            case 13:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_double_peekin, parent, false);
                break;
            case 8:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_drill_down_widget, parent, false);
                break;
            case 18:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_db_grid, parent, false);
                break;
            case 17:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_dynamic_widget, parent, false);
                break;
            case 21:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.widget_api_driven_section, parent, false);
                break;
            case -1001:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_bottombar_layout, parent, false);
                break;
            case -1002:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_tablayout, parent, false);
                break;
            case 19:
            case 20:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.timer_widget, parent, false);
                break;
            case 23:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.slot_info_grid, parent, false);
                break;
            case 24:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.valvavo_points_grid, parent, false);
                break;
            case 25:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.scratch_widget, parent, false);
                break;
            case 26:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.description_widget, parent, false);
                break;
            case 27:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.account_verify_grid, parent, false);
                break;
            case 28:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.personalized_catalog_widget, parent, false);
                break;
            default:
                widget = (RenderWidget) LayoutInflater.from(context).inflate(R.layout.render_grid, parent, false);
        }
        return widget;
    }
}

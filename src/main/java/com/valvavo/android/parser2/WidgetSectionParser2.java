/*
 * Parses one page section and its widgets into a ProductGroup for rendering. parseSection sets the
 * section fields, copies some of them into a SelectionItem when one is given, and passes each
 * widget object to parseWidget. parseWidget drops widgets that RenderWidgetFactory rejects for the
 * screen type, maps the widget code to a pack size and stored type, and parses nested items
 * through parseItem. An instance carries state across calls: the current section, a running item
 * index and a shared Rating counter, which reset only when a widget's apiName differs from the
 * previous one, so widgets must be parsed in display order.
 */
package com.valvavo.android.parser2;

import android.graphics.Color;

import com.valvavo.android.model.response.catalog2.CatalogNode;
import com.valvavo.android.model.response.catalog2.CatalogNode.Rating;
import com.valvavo.android.model.response.catalog2.Product2;
import com.valvavo.android.model.response.catalog2.ProductGroup;
import com.valvavo.android.model.response.selection.SelectionItem;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.view.widget.render.RenderWidgetFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class WidgetSectionParser2
{
    /**
     * The section being built; parseItem reads its title and label, so parseSection must set it
     * before any item is parsed.
     */
    private ProductGroup currentSection;
    private int screenType;
    /**
     * One-based position given to each parsed item, nested ones included; it is reset to 1 when
     * the apiName changes.
     */
    private int itemIndex = 1;
    /**
     * apiName of the last widget that passed the factory check; consecutive widgets with the same
     * apiName continue the numbering and share one counter.
     */
    private String lastApiName;
    /**
     * One Rating object is shared by every item under a run of widgets with the same apiName; each
     * item increments its score and keeps the same reference, so all of them see the final total.
     */
    private Rating itemCounter;

    public WidgetSectionParser2(int screenType)
    {
        this.screenType = screenType;
    }

    /**
     * With a null json this returns the section from the previous call, or null if none was parsed
     * yet.
     */
    public ProductGroup parseSection(JSONObject json, SelectionItem selection)
    {

        if (json != null)
        {

            JSONArray arr;
            JSONObject obj;
            currentSection = new ProductGroup();
            currentSection.setTitle(json.optString("key"));
            // A section keyed "home" in any case never updates the selection, even when one is
            // passed.
            if ("home".equalsIgnoreCase(currentSection.getTitle()))
                selection = null;

            currentSection.setLabel(json.optString("type"));
            currentSection.setFooter(json.optString("bgcolor"));
            // The background colour falls back to a fixed hex value, which itself falls back to
            // white, whenever "bgcolor" cannot be parsed; count holds the resulting colour int.
            int temp = AppHelper.parseColorOrDefault("#ffeeeeee", Color.WHITE);
            currentSection.setCount(AppHelper.parseColorOrDefault(currentSection.getFooter(), temp));
            currentSection.setHeader(json.optString("title"));
            currentSection.setCaption(json.optString("imageUrl"));

            if (selection != null)
            {
                selection.setLabel(currentSection.getHeader());
                selection.setValue(currentSection.getTitle());
                selection.setKey(currentSection.getCaption());
            }

            arr = json.optJSONArray("widget");
            // Without widgets the section is returned with products left unset rather than as an
            // empty list.
            if (arr == null || arr.length() <= 0) return currentSection;

            int len = arr.length();
            ArrayList<Product2> widgets = new ArrayList<Product2>();

            for (int i = 0; i < len; i++)
            {
                obj = arr.optJSONObject(i);
                // The section key is passed as the widget image URL and the section title as its
                // share URL.
                parseWidget(obj, widgets, currentSection.getTitle(), selection, currentSection.getHeader());
            }

            currentSection.setProducts(widgets);
        }

        return currentSection;
    }

    /**
     * Builds a CatalogNode and, recursively, its children, which point back to it as parent and
     * consume positions from the same index and counter. A null obj gives null.
     */
    private CatalogNode parseItem(JSONObject obj, CatalogNode parent)
    {
        if (obj == null) return null;

        CatalogNode node = new CatalogNode();
        node.setUrl(obj.optString("imageUrl"));
        node.setInStock(obj.optInt("isNoBorder") == 1);
        node.setName(obj.optString("mtUrl"));
        // A blank "mtUrl" makes the node name fall back to "url".
        if (StringHelper.isBlank(node.getName()))
            node.setName(obj.optString("url"));
        node.setDescription(obj.optString("name"));
        node.setColor(lastApiName);
        node.setPosition(itemIndex++);
        node.setParent(parent);
        node.setLink(obj.optString("uid"));
        node.setShortDescription(obj.optString("backgroundImageUrl"));
        String key = node.getUrl() + node.getShortDescription();
        // The sku is the image URL followed by the background image URL, lowercased, so "A.png"
        // with no background gives "a.png".
        node.setSku(key.toLowerCase());
        // itemCounter is always set here, because parseWidget creates it on the first widget
        // before any item is parsed.
        itemCounter.score++;
        node.setRating(itemCounter);

        if (currentSection.getTitle() != null)
        {
            node.setSlug(AppHelper.buildSectionTitle(currentSection.getLabel(), currentSection.getTitle()));
            node.setTag(currentSection.getTitle());
        }

        Iterator<String> iterator = obj.keys();
        String key2;

        while (iterator.hasNext())
        {
            key2 = iterator.next();

            // Every other key is copied as a string extra, including uid, url, backgroundImageUrl
            // and the raw "items" array text.
            if (key2.equals("imageUrl") || key2.equals("isNoBorder") ||
                    key2.equals("mtUrl") || key2.equals("name")) continue;

            node.putExtra(key2, obj.optString(key2));
        }

        JSONArray arr = obj.optJSONArray("items");
        ArrayList<CatalogNode> list = new ArrayList<CatalogNode>();

        if (arr != null && arr.length() > 0)
        {
            // A node with two children uses three consecutive positions; an element that is not an
            // object adds a null child.
            for (int i = 0; i < arr.length(); i++)
                list.add(parseItem(arr.optJSONObject(i), node));

            node.setChildren(list);
        }

        return node;
    }

    /**
     * imageUrl receives the section key and shareUrl the section title.
     */
    private void parseWidget(JSONObject json, ArrayList<Product2> widgets, String imageUrl, SelectionItem selection, String shareUrl)
    {
        if (json == null) return;

        Product2 qu = new Product2();
        int widgetType = json.optInt("widgetType");
        String api = json.optString("apiName");
        String sub = json.optString("showMoreText");

        // A rejected widget returns before the apiName check, so it never resets the item
        // numbering.
        if (!RenderWidgetFactory.isValidWidget(widgetType, api, screenType)) return;

        setWidgetType(qu, widgetType);
        qu.setDescription(api);
        qu.setTitle(json.optString("mtUrl"));
        qu.setCategory(sub);
        qu.setBarcode(json.optString("uid"));

        // A change of apiName starts a new run: positions restart at 1 and items share a fresh
        // counter.
        if (lastApiName == null || !lastApiName.equals(api))
        {
            lastApiName = api;
            itemIndex = 1;
            itemCounter = new Rating();
        }

        if (qu.getDescription().equals("CartWidget"))
        {
            qu.setUnit("shopapp://in.example/cart/");
            qu.setPriceLabel("Proceed To Checkout");
        }

        qu.setShareUrl(shareUrl);
        qu.setWarning(json.optString("subTitle"));
        qu.setDisclaimer(json.optString("description"));

        // Available mirrors the widget's "isNoBorder" and, together with a positive pack size,
        // selects the splitting path below.
        qu.setAvailable(json.optInt("isNoBorder") == 1);
        qu.setPrice((float) AppHelper.optDoubleFromJson(json, "aspectRatio"));
        qu.setFeatured(json.optInt("isCancelable") == 1);
        qu.setSellable(json.optInt("isRight") == 1);

        qu.setBarcode(json.optString("uid"));

        // "showMore" and "title" are copied only when they are not JSON arrays.
        if (!AppHelper.hasJsonArray(json, "showMore")) qu.setCode(json.optString("showMore"));

        if (!AppHelper.hasJsonArray(json, "title")) qu.setBrand(json.optString("title"));

        // Review count holds the horizontal spacing, delivery days the vertical spacing, rating
        // the item spacing and weight the visible item count.
        qu.setReviewCount(json.optInt("widgetSpacingH"));
        qu.setDeliveryDays(json.optInt("widgetSpacingV"));
        qu.setRating((float) AppHelper.optDoubleFromJson(json, "itemSpacing"));
        qu.setWeight((float) AppHelper.optDoubleFromJson(json, "visibleItems"));

        qu.setCareInstructions(json.optString("bgImageUrl"));

        qu.setImageUrl(imageUrl);
        JSONArray arr = json.optJSONArray("items");

        if (arr != null && arr.length() > 0)
        {
            CatalogNode cn;
            // Pack sizes come from setWidgetType; -1 keeps every item in one widget. With pack
            // size 2 and five items, three copies are made, holding items 0–1, 2–3 and 4.
            if (qu.getPackSize() > 0 && qu.isAvailable())
            {
                // split the items into copies of the widget, each holding one pack of items
                for (int i = 0; i < arr.length(); i += qu.getPackSize())
                {
                    try
                    {
                        Product2 clone = (Product2) qu.clone();
                        ArrayList<CatalogNode> children = new ArrayList<CatalogNode>();

                        for (int j = i; j < qu.getPackSize() + i && j < arr.length(); j++)
                        {
                            cn = parseItem(arr.optJSONObject(j), null);
                            // Items that are not objects are skipped here, whereas the
                            // single-widget path keeps them as null nodes.
                            if (cn != null) children.add(cn);
                        }

                        // Copies after the first lose the title-derived brand and take the
                        // truncated item spacing as vertical spacing, so 8.7 becomes 8.
                        if (i != 0)
                        {
                            clone.setBrand(null);
                            clone.setDeliveryDays((int) qu.getRating());
                        }

                        clone.setCatalogNodes(children);

                        // When the first item has a border, each spacing shrinks: item spacing by
                        // 2 if above 2, horizontal and vertical spacing by 1 if above 1. Values 6,
                        // 4 and 1 become 4, 3 and 1. These values are taken from the original
                        // widget, so they replace the vertical spacing set above.
                        if (clone.getCatalogNodes() != null && clone.getCatalogNodes().size() > 0 &&
                                !clone.getCatalogNodes().get(0).isInStock())
                        {
                            clone.setRating(qu.getRating() > 2 ? qu.getRating() - 2 : qu.getRating());
                            clone.setReviewCount(qu.getReviewCount() > 1 ? qu.getReviewCount() - 1 : qu.getReviewCount());
                            clone.setDeliveryDays(qu.getDeliveryDays() > 1 ? qu.getDeliveryDays() - 1 : qu.getDeliveryDays());
                        }

                        if (isWidgetValid(clone)) widgets.add(clone);
                    }
                    catch (CloneNotSupportedException e)
                    {
                        // A failed clone skips only that pack; the other packs are still parsed.
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                ArrayList<CatalogNode> children = new ArrayList<CatalogNode>();

                for (int i = 0; i < arr.length(); i++)
                {
                    cn = parseItem(arr.optJSONObject(i), null);
                    children.add(cn);
                }

                qu.setCatalogNodes(children);

                if (qu.getCatalogNodes() != null && qu.getCatalogNodes().size() > 0 &&
                        qu.getCatalogNodes().get(0) != null && !qu.getCatalogNodes().get(0).isInStock())
                {
                    qu.setRating(qu.getRating() > 2 ? qu.getRating() - 2 : qu.getRating());
                    qu.setReviewCount(qu.getReviewCount() > 1 ? qu.getReviewCount() - 1 : qu.getReviewCount());
                    qu.setDeliveryDays(qu.getDeliveryDays() > 1 ? qu.getDeliveryDays() - 1 : qu.getDeliveryDays());
                }

                boolean drill = json.optInt("isDrillDown") == 1;
                // A widget of stored type 8 becomes the selection's details if none is set yet, or
                // whenever it has isDrillDown 1, so a later drill-down widget replaces an earlier
                // one.
                if (selection != null && qu.getQuantity() == 8 && (selection.getDetails() == null || drill))
                {
                    selection.setDetails(qu);
                    selection.setSelected(drill);
                }

                if (isWidgetValid(qu)) widgets.add(qu);
            }
        }
        else
        {
            // A widget without items still goes through the validity check, which types 13, 14 and
            // 15 fail because they need nodes.
            if (isWidgetValid(qu)) widgets.add(qu);
        }
    }

    /**
     * Maps the widget code to a pack size and a stored type, kept in quantity, which isWidgetValid
     * and the type-8 selection check read later.
     */
    private void setWidgetType(Product2 w, int type)
    {
        int someType = type;
        switch (someType)
        {
            case 1:
            case 19:
            case 25:
            case 26:
            case 28:
                w.setPackSize(1);
                break;

            // types 6 and 11 are stored as -1003 and fall through to the pack size of 2 and 3
            case 6:
                someType = -1003;
            case 2:
                w.setPackSize(2);
                break;

            case 11:
                someType = -1003;
            case 3:
                w.setPackSize(3);
                break;

            case 13:
            case 16:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 20:
            case 21:
            case 22:
                // Pack size -1 fails the positive-size test in parseWidget, so these types never
                // split.
                w.setPackSize(-1);
                break;

            // Unlisted codes, 14 and 15 among them, keep their own code with a pack size of 1.
            default:
                w.setPackSize(1);
        }

        w.setQuantity(someType);
    }

    /**
     * Only stored types 13, 14 and 15 have rules: 13 needs more than two nodes, and 14 and 15 need
     * the SDK check and a named first node. That name must end in ".mp4" for 14; for 15 it must
     * not, and it must not be an app deep link. Every other type, -1003 included, is valid.
     */
    private boolean isWidgetValid(Product2 qu)
    {
        switch (qu.getQuantity())
        {
            case 13:
            {
                return qu.getCatalogNodes() != null && qu.getCatalogNodes().size() > 2;
            }

            case 14:
            {
                if (!AppHelper.isSdkAtLeast17()) return false;

                return qu.getCatalogNodes() != null && qu.getCatalogNodes().size() > 0 &&
                        qu.getCatalogNodes().get(0) != null && qu.getCatalogNodes().get(0).getName() != null &&
                        qu.getCatalogNodes().get(0).getName().endsWith(".mp4");
            }

            case 15:
            {
                if (!AppHelper.isSdkAtLeast17()) return false;

                return qu.getCatalogNodes() != null && qu.getCatalogNodes().size() > 0 &&
                        qu.getCatalogNodes().get(0) != null && qu.getCatalogNodes().get(0).getName() != null &&
                        !qu.getCatalogNodes().get(0).getName().endsWith(".mp4") && !
                        AppHelper.isAppDeepLink(qu.getCatalogNodes().get(0).getName());
            }

            default:
            {
                return true;
            }
        }
    }
}

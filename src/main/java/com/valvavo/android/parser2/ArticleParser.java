/*
 * Parses one article's "data" object into an ExtendedSection, copying ids and text fields as
 * strings, so missing keys become "". "article_images" are turned into stories through
 * parseStories and "article_products" into entries through parseProducts; both are appended to the
 * lists the section already holds.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.ExtendedSection;
import org.json.JSONObject;

public class ArticleParser extends ApiResponseParser {
    @Override
    protected Object parseData(JSONObject data) {
        ExtendedSection extendedSection = new ExtendedSection();

        extendedSection.setHeading(data.optString("article_layout_id"));
        extendedSection.setArticleId(data.optString("article_id"));
        extendedSection.setLabel(data.optString("article_feature_name"));
        extendedSection.setLink(data.optString("article_name"));

        extendedSection.setTitle(data.optString("title"));
        extendedSection.setSubText(data.optString("sub_text"));
        extendedSection.setIcon(data.optString("story_text"));
        extendedSection.setCaption(data.optString("story_text_cms"));

        extendedSection.setStories(parseStories(extendedSection.getStories(), data.optJSONArray("article_images")));

        extendedSection.setEntries(parseProducts(extendedSection.getEntries(), data.optJSONArray("article_products")));
        return extendedSection;
    }
}

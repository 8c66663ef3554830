/*
 * Parses an article listing into a SectionsResponse that holds the total count, the "more_article"
 * flag, and one Section list. Featured articles are appended first with visible set to true, then
 * regular articles with visible false. Each article's images are turned into stories through the
 * inherited parseStories.
 */
package com.valvavo.android.parser2;

import java.util.ArrayList;

import com.valvavo.android.model.Section;
import com.valvavo.android.model.SectionsResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListParser extends ApiResponseParser {
    @Override
    protected Object parseData(JSONObject data) {
        SectionsResponse response = new SectionsResponse();
        ArrayList<Section> sections = new ArrayList<>();

        response.setCount(data.optInt("total_articles"));
        response.setFlag(data.optBoolean("more_article"));
        // The same list is threaded through both calls, so featured sections always come before
        // the regular list in the result.
        sections = parseArticles(data.optJSONArray("featured"), sections, true);
        sections = parseArticles(data.optJSONArray("article_list"), sections, false);

        response.setSections(sections);

        return response;
    }

    private ArrayList<Section> parseArticles(JSONArray articles, ArrayList<Section> sections, boolean active) {
        if (articles != null) {
            for (int i = 0; i < articles.length(); i++) {
                JSONObject articleItem = articles.optJSONObject(i);
                if (articleItem != null) {
                    Section section = new Section();
                    section.setTitle(articleItem.optString("article_id"));
                    section.setSubtitle(articleItem.optString("article_title"));
                    section.setCode(articleItem.optString("sub_text"));
                    section.setVisible(active);
                    JSONArray imageList = articleItem.optJSONArray("article_images");
                    // Falls back to the singular "article_image" key; if both are absent,
                    // parseStories returns the section's items list unchanged.
                    if (imageList == null) {
                        imageList = articleItem.optJSONArray("article_image");
                    }
                    section.setItems(parseStories(section.getItems(), imageList));
                    sections.add(section);
                }
            }
        }

        return sections;
    }
}

/*
 * Holds one content section: title, subtitle, heading, caption, sub text, label, a link, an icon,
 * an article id, a list of attribute entries and two lists of facets, facets and stories. Most
 * fields are written through setters and read through getters, but subTitle and facets have
 * getters only.
 */
package com.valvavo.android.model;

import java.util.ArrayList;
public class ExtendedSection {
    private String subTitle;
    /**
     * Unlike stories, this list has no initial value, so getFacets returns null while it is
     * unassigned.
     */
    private ArrayList<Facet> facets;
    /**
     * entries and stories start as empty lists, so their getters give an empty list rather than
     * null until a setter replaces them. Passing null to setEntries or setStories brings null
     * back.
     */
    private ArrayList<Attribute> entries = new ArrayList<>();
    private ArrayList<Facet> stories = new ArrayList<>();
    private String caption;
    private String icon;
    private String subText;
    private String title;
    private String link;
    private String label;
    private String articleId;
    private String heading;

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public ArrayList<Facet> getStories() {
        return stories;
    }

    public ArrayList<Attribute> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Attribute> entries) {
        this.entries = entries;
    }

    public void setStories(ArrayList<Facet> stories) {
        this.stories = stories;
    }

    public String getLink() {
        return link;
    }

    public String getHeading() {
        return heading;
    }

    public ArrayList<Facet> getFacets() {
        return facets;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getCaption() {
        return caption;
    }
}

/*
 * Groups one page section: two NamedEntry lists (sections and items), a KeyValue header, a list of
 * ProductSummary links, an Address2 footer and a title, all parcelled. Each list travels as a
 * count, followed by the typed list only when the count is positive. The constructor mirrors this
 * by checking the count before each readTypedList.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageSection implements Parcelable {
    private ArrayList<NamedEntry> items;

    private ArrayList<NamedEntry> sections;
    private KeyValue header;
    private ArrayList<ProductSummary> links;
    private Address2 footer;
    private String title;

    public PageSection() {
    }

    public PageSection(Parcel in) {
        // A count of zero means nothing follows, so the field stays null. An empty list and a null
        // list therefore both come back as null.
        if (in.readInt() > 0) {
            sections = new ArrayList<>();
            in.readTypedList(this.sections, NamedEntry.CREATOR);
        }
        // The read order here must match writeToParcel: sections, header, footer, title, links,
        // then items.
        header = in.readParcelable(KeyValue.class.getClassLoader());
        footer = in.readParcelable(Address2.class.getClassLoader());
        title = in.readString();
        if (in.readInt() > 0) {
            links = new ArrayList<>();
            in.readTypedList(this.links, ProductSummary.CREATOR);
        }
        if (in.readInt() > 0) {
            items = new ArrayList<>();
            in.readTypedList(this.items, NamedEntry.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example: 3 sections writes 3 and then the typed list, while null or empty sections
        // writes just 0. writeTypedList adds its own length, which readTypedList consumes, so the
        // leading count is an extra marker that the reader must also consume.
        int sectionCount = sections != null ? sections.size() : 0;
        out.writeInt(sectionCount);
        if (sectionCount > 0) {
            out.writeTypedList(this.sections);
        }
        // header and footer may be null; writeParcelable records the null and the reader gets null
        // back.
        out.writeParcelable(header, flags);
        out.writeParcelable(footer, flags);
        out.writeString(title);
        int linkCount = links != null ? links.size() : 0;
        out.writeInt(linkCount);
        if (linkCount > 0) {
            out.writeTypedList(this.links);
        }
        int itemCount = items != null ? items.size() : 0;
        out.writeInt(itemCount);
        if (itemCount > 0) {
            out.writeTypedList(this.items);
        }
    }

    public void setLinks(ArrayList<ProductSummary> links) {
        this.links = links;
    }

    public void setHeader(KeyValue header) {
        this.header = header;
    }

    public void setSections(ArrayList<NamedEntry> sections) {
        this.sections = sections;
    }

    public void setFooter(Address2 footer) {
        this.footer = footer;
    }

    public ArrayList<NamedEntry> getSections() {
        return sections;
    }

    public Address2 getFooter() {
        return footer;
    }

    public KeyValue getHeader() {
        return header;
    }

    public static final Creator CREATOR = new Creator() {
        public PageSection create(Parcel in) {
            return new PageSection(in);
        }

        public PageSection[] createArray(int size) {
            return new PageSection[size];
        }

        @Override
        public PageSection createFromParcel(Parcel in) {
            return create(in);
        }

        @Override
        public PageSection[] newArray(int size) {
            return createArray(size);
        }
    };

    /** The address card: the header. */
    public KeyValue getAddress() {
        return header;
    }

    public ArrayList<NamedEntry> getItems() {
        return items;
    }
}

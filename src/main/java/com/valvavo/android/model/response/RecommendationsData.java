/*
 * Groups a titled list of Recommendation items with a subtitle and a source string, so the whole
 * block can travel between components as a Parcelable. writeToParcel writes the typed list first,
 * then title, subtitle and source. The protected Parcel constructor reads them back in the same
 * order.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RecommendationsData implements Parcelable {

  private ArrayList<Recommendation> items;
  private String title;
  private String subtitle;
  private String source;

  public RecommendationsData() {
  }

  protected RecommendationsData(Parcel in) {
    // Rebuilds each element with Recommendation.CREATOR. A null list written by writeTypedList
    // comes back as null here, not as an empty list.
    items = in.createTypedArrayList(Recommendation.CREATOR);
    title = in.readString();
    subtitle = in.readString();
    source = in.readString();
  }


  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(items);
    dest.writeString(title);
    dest.writeString(subtitle);
    dest.writeString(source);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Generic Creator used by Parcel readers to rebuild RecommendationsData through the protected
   * constructor.
   */
  public static final Creator<RecommendationsData> CREATOR = new Creator<RecommendationsData>() {

    @Override
    public RecommendationsData createFromParcel(Parcel source) {
      return new RecommendationsData(source);
    }

    @Override
    public RecommendationsData[] newArray(int size) {
      return new RecommendationsData[size];
    }

  };;



  /**
   * @return the items
   */
  public ArrayList<Recommendation> getItems() {
    return items;
  }



  /**
   * @param items the items to set
   */
  public void setItems(ArrayList<Recommendation> items) {
    this.items = items;
  }



  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }



  /**
   * @param title the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }



  /**
   * @param subtitle the subtitle to set
   */
  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }



  /**
   * @return the source
   */
  public String getSource() {
    return source;
  }





}

/*
 * Holds a coded reason with display text and an optional summary, and carries it between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor use the same order:
 * code, text, then summary. The display text serves as both toString and the Labeled label.
 * Equality compares code and text only.
 */
package com.valvavo.android.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.android.utils.StringUtils;
import com.valvavo.android.view.activity.base.Labeled;

public class Reason implements Parcelable, Labeled {
  private String code;
  private String text;
  private String  summary;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(code);
    dest.writeString(text);
    dest.writeString(summary);
  }

  public Reason() {
  }

  private Reason(Parcel in) {
    this.code = in.readString();
    this.text = in.readString();
    summary = in.readString();
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }
  /**
   * Delegates the emptiness test on the summary to StringUtils.isEmpty.
   */
  public boolean hasSummary(){
    return !StringUtils.isEmpty(getSummary());

  }
  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Reason reason = (Reason) o;

    // Null-aware comparison: two null codes count as equal. Summary is left out, so reasons that
    // differ only in summary are equal.
    if (code != null ? !code.equals(reason.code) : reason.code != null) return false;
    if (text != null ? !text.equals(reason.text) : reason.text != null) return false;

    return true;
  }

  @Override
  public String toString() {
    return text;
  }

  @Override
  public String getLabel() {
    return text;
  }

  /**
   * Parcelable contract entry point; each instance is rebuilt through the private Parcel
   * constructor.
   */
  public static final Parcelable.Creator<Reason> CREATOR = new Parcelable.Creator<Reason>() {

    @Override
    public Reason createFromParcel(Parcel source) {
      return new Reason(source);
    }

    @Override
    public Reason[] newArray(int size) {
      return new Reason[size];
    }
  };

}

/*
 * Holds a question's id and text, rebuilt either from a Parcel or from a JSON object through
 * SwitchStorage.ObjectConvertible.
 */
package com.valvavo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvavo.switchmanager.storage.SwitchStorage;

import org.json.JSONObject;

public class Question implements Parcelable, SwitchStorage.ObjectConvertible {

    private String id;
    private String question;

    public Question() {
    }

    protected Question(Parcel in) {
        super();
        // Reads id then question, the same order writeToParcel writes them.
        this.id = in.readString();
        this.question = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(question);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        public Question fromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        public Question[] createArray(int size) {
            return new Question[size];
        }

        @Override
        public Question[] newArray(int size) {
            return createArray(size);
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String q) {
        this.question = q;
    }

    @Override
    public void convertToObject(JSONObject jObj) {
        // A null object leaves both fields unchanged. For a missing key, org.json optString
        // returns "", so a missing "id" or "q" becomes an empty string, not null.
        if (jObj != null) {
            setId(jObj.optString("id"));
            setQuestion(jObj.optString("q"));
        }
    }
}

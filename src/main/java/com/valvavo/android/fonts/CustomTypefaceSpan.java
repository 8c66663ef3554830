package com.valvavo.android.fonts;

import android.graphics.Paint;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import com.valvavo.android.config.SessionFlags;

/**
 * Span that sets the shared FontLoader's typeface for a stored font index whenever text is
 * measured or drawn. It can be written to and read back from a Parcel, where the index travels as
 * a decimal string. Errors are logged only while a session is active.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan implements ParcelableSpan {
    private int fontIndex;

    public CustomTypefaceSpan(int index) {
        this.fontIndex = index;
    }

    public CustomTypefaceSpan(Parcel src) {
        String idStr = src.readString();
        try {
            // A string that fails to parse leaves the index at 0, which FontLoader maps to
            // regular.
            this.fontIndex = Integer.parseInt(idStr);
        } catch (Exception e) {
            if (SessionFlags.sessionActive) {
                Log.d("CustomTypeFaceSpan", "" + e.getMessage());
            }
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelInternal(dest, flags);
    }

    @Override
    public int getSpanTypeIdInternal() {
        return 13;
    }

    @Override
    public int getSpanTypeId() {
        return getSpanTypeIdInternal();
    }


    @Override
    public void writeToParcelInternal(Parcel dest, int flags) {
        // Written as a string to match the constructor above, which parses it back.
        dest.writeString("" + this.fontIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyFont(paint, fontIndex);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyFont(paint, fontIndex);
    }

    private static void applyFont(Paint paint, int fontId) {
        try {
            // If no custom view has created FontLoader.instance yet, the exception is caught and
            // the paint keeps its current typeface.
            paint.setTypeface(FontLoader.instance.getTypeface(fontId));
        } catch (Exception e) {
            if (SessionFlags.sessionActive) {
                Log.d("CustomTypeFaceSpan", "" + e.getMessage());
            }
        }
    }
}

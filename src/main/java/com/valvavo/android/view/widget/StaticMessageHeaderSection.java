/*
 * Shows a header built from messages in remote config, using three message keys read from the
 * layout's XML attributes. The long description decides whether the header appears at all; without
 * it the whole header is hidden. When it is present, the short description is shown if it resolves
 * to text, and a link key that resolves to a URL makes the short description open that URL on
 * click.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvavo.android.R;
import com.valvavo.android.attrs.StyleableAttrs;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.prefs.RemoteConfig;
import com.valvavo.android.util.NavigationHelper;
import com.valvavo.android.util.StringHelper;

public class StaticMessageHeaderSection extends RelativeLayout {
    private Context context;
    private String linkKey;
    private String shortDescriptionKey;
    private String longDescriptionKey;

    public StaticMessageHeaderSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a =
                context.obtainStyledAttributes(attrs, StyleableAttrs.StaticMessageHeaderAttr, 0, 0);
        readAttributes(a);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.static_message_header, this, true);
        bindViews();
    }

    /**
     * Reads the message keys set in the layout.
     */
    private void readAttributes(TypedArray a) {
        linkKey = a.getString(0);
        shortDescriptionKey = a.getString(2);
        longDescriptionKey = a.getString(1);
        a.recycle();
    }

    /**
     * binds the views in the layout
     */
    private void bindViews() {
        final RelativeLayout headerLayout =
                (RelativeLayout) findViewById(R.id.static_message_header);
        CustomFontTextView shortDescriptionView =
                (CustomFontTextView) findViewById(R.id.static_header_short_description);
        CustomFontTextView longDescriptionView =
                (CustomFontTextView) findViewById(R.id.static_header_long_description);

        String mLongDescription = "";
        String mShortDescription = "";
        // Keys that are blank or "NA" are not looked up, so their descriptions stay empty strings.
        if (!StringHelper.isBlankOrNa(longDescriptionKey)) {
            mLongDescription =
                    RemoteConfig.getInstance(context).getMessages().getCommonDataValue
                            (longDescriptionKey);
        }
        if (!StringHelper.isBlankOrNa(shortDescriptionKey)) {
            mShortDescription =
                    RemoteConfig.getInstance(context).getMessages().getCommonDataValue
                            (shortDescriptionKey);
        }
        // A blank or "NA" long-description value hides the whole header, even when a short
        // description or link exists.
        if (!StringHelper.isBlankOrNa(mLongDescription)) {
            longDescriptionView.setText(mLongDescription);

            if (!StringHelper.isBlankOrNa(mShortDescription)) {
                shortDescriptionView.setText(mShortDescription);
                shortDescriptionView.setVisibility(View.VISIBLE);
            }
            if (!StringHelper.isBlankOrNa(linkKey)) {

                // The link key names a remote-config message whose value is the URL to open, not
                // the URL itself.
                final String linkUrl =
                        RemoteConfig.getInstance(context).getMessages().getCommonDataValue(linkKey);

                if (!StringHelper.isBlankOrNa(linkUrl)) {
                    shortDescriptionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (!StringHelper.isBlankOrNa(linkUrl)) {
                                // Opens the URL with NavigationHelper.openInternal and a null
                                // Parcelable argument.
                                NavigationHelper.openInternal(getContext(), linkUrl, (Parcelable) null);
                            }
                        }
                    });
                }
            }
        } else {
            headerLayout.setVisibility(GONE);
        }
    }
}

/*
 * Lays out one delivery address as a compact card, filled from a DeliveryOption passed to a
 * constructor. Each constructor stores the address and flags, then calls init, which inflates the
 * layout and runs the bind steps in a fixed order. When the type selector is shown, the home and
 * office radio buttons write the chosen label back into the same DeliveryOption object, and
 * getAssociatedAddress returns that object. The other views are filled once and are not refreshed
 * if the address changes later.
 */
package com.valvavo.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.config.AddressLabel;
import com.valvavo.android.config.AddressType;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.response.DeliveryOption;
import com.valvavo.android.util.StringHelper;

/**
 * The <code>AddressView</code> is used to present the address of the user.
 */
public class AddressView extends RelativeLayout {


  /**
   * Click handler for the edit icon; only the second constructor sets it, and it is attached in
   * init only when editable is true.
   */
  public View.OnClickListener editClickListener;
  /**
   * Address shown by this view; the address-type touch listener and setHomeOfficeAddress change
   * its location type in place.
   */
  private DeliveryOption address;
  private RadioButton homeRadio;
  private RadioButton officeRadio;
  private CustomFontTextView addressTypeHeading;
  private LinearLayout addressTypeSelector;
  private boolean typeSelectable;
  private boolean editable;
  /**
   * Shared by both radio buttons. On ACTION_UP it sets the location type from whichever button was
   * touched and checks that button while unchecking the other, so exactly one stays checked. It
   * returns false, so the RadioButton still gets the event and handles it as usual.
   */
  private OnTouchListener addressTypeTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Creates the shared font loader if it does not exist yet, using this view's context.
      if (FontLoader.instance == null) {
        FontLoader.instance = new FontLoader(getContext());
      }
      if (event.getAction() == MotionEvent.ACTION_UP) {
        if (v.getId() == homeRadio.getId()) {
          address.setLocationType(AddressLabel.HOME);
          homeRadio.setChecked(true);
          officeRadio.setChecked(false);
        } else {
          address.setLocationType(AddressLabel.OFFICE);
          homeRadio.setChecked(false);
          officeRadio.setChecked(true);
        }
      }
      return false;
    }
  };

  /**
   * The edit click listener stays null here, so an editable view shows the edit icon with a null
   * click listener.
   */
  public <T extends DeliveryOption> AddressView(Context context, T address, final boolean typeSelectable,
      final boolean isEditable) {
    super(context);
    this.address = address;
    this.typeSelectable = typeSelectable;
    this.editable = isEditable;
    init();
  }


  public <T extends DeliveryOption> AddressView(Context context, T address, final boolean typeSelectable,
      final boolean isEditable, View.OnClickListener editClickListener
  ) {
    super(context);
    this.address = address;
    this.typeSelectable = typeSelectable;
    this.editable = isEditable;
    // The listener must be stored before init runs, because init is where it is attached to the
    // edit icon.
    this.editClickListener = editClickListener;
    init();
  }

  /**
   * Order matters: the layout has to be inflated before any findViewById call. bindAddressType has
   * to run before the two setTypeface calls, because it is what assigns homeRadio and officeRadio.
   */
  private void init() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    addView(inflater.inflate(R.layout.compact_address_view, null));
    // The tv_error line is visible only for express addresses and hidden in every other case.
    if (address.isExpress()) {
      findViewById(R.id.tv_error).setVisibility(VISIBLE);
    } else {
      findViewById(R.id.tv_error).setVisibility(GONE);
    }
    ImageView editButton = (ImageView) findViewById(R.id.iv_edit);
    if (editable) {
      editButton.setVisibility(VISIBLE);
      findViewById(R.id.iv_edit).setOnClickListener(editClickListener);
    } else {
      // INVISIBLE rather than GONE, so the icon keeps its space and the layout does not shift
      // between editable and read-only cards.
      editButton.setVisibility(INVISIBLE);
    }
    bindLine1();
    bindLine2();
    bindLine3();
    bindLine4();
    // The alternate-contact line is filled with the address's country value.
    setAltContact(address.getCountry());
    bindAddressType();
    homeRadio.setTypeface(FontLoader.instance.regular);
    officeRadio.setTypeface(FontLoader.instance.regular);
  }


  /**
   * Treats blank text as absent and collapses the view with GONE, so empty address lines take no
   * space.
   */
  private void setTextOrHide(TextView view, String text) {
    if (StringHelper.isBlank(text)) {
      view.setVisibility(GONE);
    } else {
      view.setText(text);
      view.setVisibility(VISIBLE);
    }
  }

  /**
   * Shows and sets address overflow line if either of them are blank, shows
   * only the existing one. otherwise shows both overflow
   * line and address line1 in first line.
   */
  private void bindLine1() {
    TextView mTextView = (TextView) findViewById(R.id.tv_address_line1);
    // Self-ship addresses get the offer-row text colour on every line; other addresses keep the
    // layout's colour.
    if (address.getDeliveryType() == AddressType.SELFSHIP) {
      mTextView.setTextColor(getResources().getColor(R.color.offers_row_first_text_color));
    }

    StringBuilder str = new StringBuilder();
    str.append(StringHelper.isBlank(address.getAddressLine1()) ? "" : address.getAddressLine1());
    if (!StringHelper.isBlank(address.getAddressLine2())) {
      str.append(",");
      str.append(" ");
      str.append(address.getAddressLine2());
    }
    setTextOrHide(mTextView, str.toString());
  }

  /**
   * Shows and sets address city, shows only address city if state is blank
   * otherwise shows both city and state into single view.
   */
  private void bindLine2() {
    TextView mTextView = (TextView) findViewById(R.id.tv_address_line2);
    if (address.getDeliveryType() == AddressType.SELFSHIP) {
      mTextView.setTextColor(getResources().getColor(R.color.offers_row_first_text_color));
    }

    // City and state are joined with " - ", so "Springfield" and "IL" become "Springfield - IL". A
    // blank state leaves only the city, and if both are blank the view is hidden.
    StringBuilder str = new StringBuilder(StringHelper.isBlank(address.getCity()) ? "" : address.getCity());
    if (!StringHelper.isBlank(address.getState())) {
      str.append(" ");
      str.append("-");
      str.append(" ");
      str.append(address.getState());
    }
    setTextOrHide(mTextView, str.toString());
  }

  /**
   * Shows and sets the telephone, or hides the line if it is blank.
   */
  private void bindLine3() {
    TextView mTextView = (TextView) findViewById(R.id.tv_address_line3);
    if (address.getDeliveryType() == AddressType.SELFSHIP) {
      mTextView.setTextColor(getResources().getColor(R.color.offers_row_first_text_color));
    }
    setTextOrHide(mTextView, address.getPhone());
  }

  /**
   * Shows and sets the pin, falling back to the country value when the pin is blank.
   */
  private void bindLine4() {
    TextView mTextView = (TextView) findViewById(R.id.tv_address_line4);
    if (address.getDeliveryType() == AddressType.SELFSHIP) {
      mTextView.setTextColor(getResources().getColor(R.color.offers_row_first_text_color));
    }
    // If the postcode is blank, the country takes its place; if both are blank, the line is
    // hidden.
    setTextOrHide(mTextView,
        StringHelper.isBlank(address.getPostcode()) ? address.getCountry() : address.getPostcode()
    );
  }

  /**
   * Shows and sets the alternate contact if present.
   */
  public void setAltContact(String altContact) {
    if (!StringHelper.isBlank(altContact)) {
      TextView mTextView = (TextView) findViewById(R.id.tv_address_line5);
      setTextOrHide(mTextView, "Alt Cont : " + altContact);
    }
  }


  /**
   * shows address type(home or office associated with adres) that depending upon address
   * location type.
   */
  private void bindAddressType() {
    homeRadio = (RadioButton) findViewById(R.id.rb_home);
    addressTypeHeading = (CustomFontTextView) findViewById(R.id.addrs_type_heading);
    officeRadio = (RadioButton) findViewById(R.id.rb_office);
    addressTypeSelector = (LinearLayout) findViewById(R.id.addrs_typ_slctor);
    // The home/office selector is shown only when the view was built as type-selectable and the
    // address is express. In every other case the heading, both buttons and their container are
    // hidden.
    if (typeSelectable && address.isExpress()) {
      homeRadio.setOnTouchListener(addressTypeTouchListener);
      officeRadio.setOnTouchListener(addressTypeTouchListener);
      homeRadio.setVisibility(VISIBLE);
      addressTypeHeading.setVisibility(VISIBLE);
      officeRadio.setVisibility(VISIBLE);
      addressTypeSelector.setVisibility(VISIBLE);
      setHomeOfficeAddress(address.getLocationType());
    } else {
      homeRadio.setVisibility(GONE);
      addressTypeHeading.setVisibility(GONE);
      officeRadio.setVisibility(GONE);
      addressTypeSelector.setVisibility(GONE);
    }
  }

  /**
   * @return The associated address object.
   */
  public DeliveryOption getAssociatedAddress() {
    return address;
  }

  /**
   * Checks the home or the office radio button for the given label,
   * if the address type is selectable.
   *
   * @param home the address label
   */
  public void setHomeOfficeAddress(AddressLabel home) {
    // Does nothing unless the type is selectable. HOME checks the home button; any other label,
    // including null, checks the office button.
    if (typeSelectable) {
      if (home == AddressLabel.HOME) {
        homeRadio.setChecked(true);
        officeRadio.setChecked(false);
      } else {
        homeRadio.setChecked(false);
        officeRadio.setChecked(true);
      }
    }
  }
}

package com.valvavo.android.view.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.R;
import com.valvavo.android.attrs.StyleableAttrs;
import com.valvavo.android.fonts.CustomFontTextView;
import com.valvavo.android.fonts.FontLoader;
import com.valvavo.android.model.storage.AppPreferences;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;
import com.valvavo.android.util.VerificationFlags;
import com.valvavo.android.view.activity.ValvavoOTPActivity;
import com.valvavo.android.view.activity.callbacks.ActivityLauncher;
import com.valvavo.android.view.activity.callbacks.FocusListener;
import com.valvavo.android.view.activity.callbacks.TextChangeListener;

/**
 * Utility class for Edit Text and floating label animation
 *
 */
@TargetApi(11)
public class FloatLabelEditText extends LinearLayout implements View.OnClickListener
{
	/**
	 * Listener for right drawable click
	 *
	 */
	public interface RightButtonListener
	{
		void onRightButtonClick(View view);
	}

	private final int defaultSpacing = 10;
	/**
	 * Sdk version for the OS version of the current runtime
	 */
	private int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Icon mode to be used
	 */
	private int iconMode = 0;
	/**
	 * Input mode (password type)
	 */
	private int inputMode = 0;
	/**
	 * true while the password text is masked for password type entries
	 */
	private boolean passwordVisible = true;
	/**
	 * Text view to act as the floating hint label
	 */
	private TextView hintLabel;
	/**
	 * Main edit text view for editable entries
	 */
	private EditText editText;
	/**
	 * Secondary edit text view for extra content
	 */
	private EditText secondaryEditText;
	/**
	 * Text views for the password toggle and the right side text
	 */
	private TextView passwordText, rightText;
	/**
	 * ImageView for the password visibility toggle
	 */
	private ImageView passwordEyeImage;
	/**
	 * ImageView for clear text option
	 */
	private ImageView clearTextImage;
	/**
	 * ImageView for clear text option
	 */
	private ImageView closeImage;
	/**
	 * ImageView for CVV/Card
	 */
	private ImageView cvvImage;
	/**
	 * ImageView for CVV info label
	 */
	private ImageView cvvInfoImage;
	/**
	 * Hint text for the edit text
	 */
	private String hint;
	/**
	 * info text for the product info
	 */
	private String infoText;
	/**
	 * ImageView for Label info
	 */
	private ImageView labelInfoImage;
	/**
	 * Error text view
	 */
	private TextView errorText;
	/**
	 * If the float label has a padding on it
	 */
	private boolean hasPadding;
	/**
	 * Initial text for the edit text
	 */
	private String text;
	/**
	 * Hint color when not in focus
	 */
	private int unfocusedColor;
	/**
	 * Hint color when in focus
	 */
	private int focusedColor;
	/**
	 * Max length of the float label
	 */
	private int maxLength;
	/**
	 * Special width mode for the layout
	 */
	private int widthMode;
	/**
	 * Gravity for the text
	 */
	private int gravity;
	/**
	 * Text color for the float label
	 */
	private int textColor;
	/**
	 * Text size for the float label
	 */
	private float textSize;
	/**
	 * Hint text size for the float label
	 */
	private float hintTextSize;
	/**
	 * Bottom lines of the edit text
	 */
	private View bottomLineWithPadding, bottomLineWithoutPadding;
	/**
	 * Context attribute
	 */
	private Context context;
	/**
	 * Attribute set to be passed from the caller
	 */
	private AttributeSet attributeSet;
	/**
	 * Default color for the bottom line
	 */
	private int defaultLineColor;
	/**
	 * Active color for the bottom line
	 */
	private int activeLineColor;
	/**
	 * Layout holding the right side icons
	 */
	private RelativeLayout iconLayout;
	private RelativeLayout parentLayout;
	private LinearLayout phoneLayout;
	private RightButtonListener rightButtonListener;
	private String rightTextString;
	private ActivityLauncher activityStarter;
	private TextChangeListener textChangeListener;
	int fontType = -1;
	private boolean singleLine = true;
	private int minLines;
	private int maxLines;
	private boolean enteredFieldValid = true;
	private boolean hasError = false;
	private boolean eyeInfoVisible = true;
	private boolean hasValidInput;
	private boolean configurationApplied;

	public ImageView getmCvvImageInfoView()
	{
		return cvvInfoImage;
	}

	private void setFont(AttributeSet attrs)
	{
		TypedArray a = getContext().getTheme()
				.obtainStyledAttributes(attrs, StyleableAttrs.FontType, 0, 0);
		try
		{
			// A missing font attribute gives 0 here. fontType stays -1 only when no attribute set
			// was supplied.
			fontType = a.getInteger(0, 0);
		}
		finally
		{
			a.recycle();
		}
		// font loader
		if (FontLoader.instance == null)
		{
			FontLoader.instance = new FontLoader(getContext());
		}
	}

	public FloatLabelEditText(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Initialize the view
	 * @param context Context used for initializing the view
	 * @param attributeSet View attributes sent by the caller view
	 * @param defaultStyle Default Style defined by the component
	 */
	@TargetApi(11)
	public FloatLabelEditText(final Context context, final AttributeSet attributeSet, final int defaultStyle)
	{
		super(context, attributeSet, defaultStyle);
		this.context = context;
		this.attributeSet = attributeSet;
		initFromAttributes(attributeSet);
		initViews();
	}

	public EditText getEditText()
	{
		return this.editText;
	}

	public ImageView getmLabelInfoImageView()
	{
		return labelInfoImage;
	}

	public String getText()
	{
		// Never returns null. An empty or missing entry gives "".
		if (getEditTextString() != null &&
				getEditTextString().toString() != null &&
				getEditTextString().toString().length() > 0)
		{
			return getEditTextString().toString();
		}
		else
		{
			return "";
		}
	}

	public void setText(final String value)
	{
		getEditText().setText(value);
	}

	public void setHint(final String value)
	{
		hint = value;
		hintLabel.setText(value);
		applyConfiguration();
	}

	/**
	 * Initialize the view after inflating the layout
	 */
	@TargetApi(11)
	private void initViews()
	{
		// Without a context nothing is inflated, and every view field stays null.
		if (this.context == null)
		{
			return;
		}
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.floatlabel_edittext, this, true);

		this.hintLabel = (TextView) findViewById(R.id.floating_label_hint);
		editText = (EditText) findViewById(R.id.floating_label_edit_text);
		// This relies on FontLoader.instance, which setFont creates only when an attribute set is
		// supplied.
		editText.setTypeface(FontLoader.instance.getTypeface(fontType));
		secondaryEditText = (EditText) findViewById(R.id.id_mobile_nintyone);
		secondaryEditText.setTypeface(FontLoader.instance.getTypeface(fontType));
		parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
		closeImage = (ImageView) findViewById(R.id.img_clossed);
		clearTextImage = (ImageView) findViewById(R.id.img_clear_text);
		rightText = (TextView) findViewById(R.id.right_text);
		passwordText = (TextView) findViewById(R.id.txt_password);
		passwordEyeImage = (ImageView) findViewById(R.id.img_password_closed);
		cvvImage = (ImageView) findViewById(R.id.img_cvv);
		phoneLayout = (LinearLayout) findViewById(R.id.linear_phone);
		cvvInfoImage = (ImageView) findViewById(R.id.cvv_info);
		labelInfoImage = (ImageView) findViewById(R.id.label_info);
		errorText = (TextView) findViewById(R.id.error_txt);
		bottomLineWithPadding = findViewById(R.id.bottom_line_with_padding);
		bottomLineWithoutPadding = findViewById(R.id.bottomline_without_padding);
		iconLayout = (RelativeLayout) findViewById(R.id.icon_layout);

		// Saving is turned off on the inner EditText because this view saves and restores its
		// state through FloatLabelSavedState. Every instance inflates the same child ids, so if
		// the EditText also saved itself, several fields on one screen could restore each other's
		// text.
		editText.setSaveEnabled(false);
		getAttributesFromXmlAndStoreLocally();
		setEditTextBottomLine(0);
		applyConfiguration();
		setupHint();
		if (getText().length() == 0)
		{
			setPasswordMode(false);
		}
	}

	/**
	 * Get the attributes from the view XML and store them into the local for processing & validations.
	 */
	private void getAttributesFromXmlAndStoreLocally()
	{
		TypedArray array = context.obtainStyledAttributes(attributeSet,
				StyleableAttrs.FloatLabelEditText);
		if (array == null)
		{
			return;
		}
		hint = array.getString(2);
		infoText = array.getString(8);
		text = array.getString(13);
		gravity = array.getInt(1, Gravity.LEFT);
		textSize = pxToSp(array.getDimensionPixelSize(17,
				(int) editText.getTextSize()));
		// -1 marks a missing hint text size and must stay unconverted
		int hintTextSizePx = array.getDimensionPixelSize(3, -1);
		hintTextSize = hintTextSizePx != -1 ? pxToSp(hintTextSizePx) : -1;
		focusedColor = array.getColor(15,
				getResources()
						.getColor(android.R.color.black));
		unfocusedColor = array.getColor(16,
				getResources()
						.getColor(android.R.color.darker_gray));
		widthMode = array.getInt(0, 0);
		hasPadding = array.getBoolean(9, true);
		inputMode = array.getInt(6, 0);
		maxLength = array.getInt(10, 0);
		iconMode = array.getInt(11, 0);
		defaultLineColor = array.getColor(4,
				getResources().getColor(R.color.color_b3b3b3));
		activeLineColor = array.getColor(5,
				getResources().getColor(R.color.color_ff8800));
		textColor = array.getColor(14, 0);
		rightTextString = array.getString(12);
		array.recycle();
	}

	/**
	 * Apply configuration from XML & add the listener for the view.
	 */
	private void applyConfiguration()
	{
		switch (inputMode)
		{
		case 1:
			editText.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTypeface(Typeface.DEFAULT);
			secondaryEditText.setVisibility(View.GONE);
			break;
		case 2:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			secondaryEditText.setVisibility(View.GONE);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			secondaryEditText.setVisibility(View.GONE);
			break;
		case 4:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			secondaryEditText.setVisibility(View.GONE);
			break;
		case 5:
			editText.setInputType(InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
					InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			secondaryEditText.setVisibility(View.GONE);
			break;
		case 6:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER |
					InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			editText.setTypeface(FontLoader.instance.getTypeface(fontType));
			secondaryEditText.setVisibility(View.GONE);
			break;
        case 7:
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            secondaryEditText.setVisibility(View.GONE);
            break;

		default:
			secondaryEditText.setVisibility(View.GONE);
			break;
		}
		// Zero means no text colour was set in XML, so a fully transparent black cannot be chosen
		// through this attribute.
		if (textColor != 0)
		{
			editText.setTextColor(textColor);
			passwordText.setTextColor(textColor);
			secondaryEditText.setHintTextColor(textColor);
		}
		editText.setHint(hint);
		editText.setHintTextColor(unfocusedColor);
		if (!configurationApplied)
		{
			editText.setText(text);
		}
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		if (!configurationApplied)
		{
			editText.addTextChangedListener(getTextWatcher());
			configurationApplied = true;
		}
		if (widthMode > 0)
		{
			editText.setWidth(getSpecialWidth());
		}
		if (!hasPadding)
		{
			parentLayout.setPadding(0, 0, 0, 0);
		}
		// Focus colour animation uses ValueAnimator, which exists only from API 11. Below that, no
		// focus listener is attached, and the external FocusListener is never called.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			editText.setOnFocusChangeListener(getFocusChangeListener());
		}
		if (maxLength > 0)
		{
			// setFilters replaces every existing input filter, so only the length limit remains.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			editText.setFilters(FilterArray);
		}

		// Case 6 falls through into 7 and then into default. That hides the password text and the
		// clear icon and sets the right text. Cases 8 and 9 follow default and run only when
		// matched directly.
		switch (iconMode)
		{
		case 1:

			closeImage.setVisibility(View.GONE);
			clearTextImage.setVisibility(View.GONE);

			break;
		case 2:
			passwordText.setVisibility(View.GONE);
			closeImage.setVisibility(View.VISIBLE);
			break;

		case 3:
			editText.setTypeface(Typeface.DEFAULT);
			cvvImage.setVisibility(View.VISIBLE);
			break;

		case 4:
			editText.setTypeface(Typeface.DEFAULT);
			cvvInfoImage.setVisibility(View.VISIBLE);
			break;

		case 6:
			passwordText.setVisibility(View.GONE);
			clearTextImage.setVisibility(View.VISIBLE);
			// falls through

		case 7:
			passwordText.setVisibility(View.GONE);
			clearTextImage.setVisibility(View.GONE);
			// The right-side text is shown only when the XML provided a non-blank string.
			if (!StringHelper.isBlank(rightTextString))
			{
				rightText.setVisibility(View.VISIBLE);
				rightText.setText(rightTextString);
			}
			else
			{
				rightText.setVisibility(View.GONE);
			}
			// falls through

		default:
			passwordText.setVisibility(View.GONE);
			closeImage.setVisibility(View.GONE);
			break;

		case 8:
			editText.setTypeface(Typeface.DEFAULT);
			labelInfoImage.setVisibility(View.VISIBLE);
			break;

		case 9:
			editText.setTypeface(Typeface.DEFAULT);
			phoneLayout.setVisibility(View.VISIBLE);
			refreshPhoneVerification();
			break;

		}
		closeImage.setOnClickListener(this);
		labelInfoImage.setOnClickListener(this);
		clearTextImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		passwordText.setOnClickListener(this);
		passwordEyeImage.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);

		hideCloseIcon();
		hideClearIcon();

		if (singleLine)
		{
			editText.setSingleLine(true);
		}
		else
		{
			editText.setSingleLine(false);
			editText.setVerticalScrollBarEnabled(true);
			editText.setMinLines(minLines);
			editText.setMaxLines(maxLines);
		}
	}

	public void refreshPhoneVerification()
	{
		phoneLayout.setVisibility(View.VISIBLE);
		final CustomFontTextView otpVerifyLabel = (CustomFontTextView) findViewById(R.id.label_verify);
		final ImageView phoneImage = (ImageView) findViewById(R.id.img_phone);
		// The verify row appears only when verification flag 16 is set. Otherwise it is hidden.
		if (VerificationFlags.isVerificationFlagSet(16))
		{

			if (AppHelper.isLoggedIn(context))
			{
				if (AppHelper.isUserPhoneVerified(context))
				{
					// For a verified user the row is disabled and not clickable, so it cannot
					// start OTP again.
					phoneLayout.setEnabled(false);
					phoneLayout.setClickable(false);
					otpVerifyLabel.setText("VERIFIED");
					otpVerifyLabel.setTextColor(context.getResources()
							.getColor(R.color.green_circle));
					phoneImage.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.ic_tick_smo));
				}
				else
				{
					phoneLayout.setEnabled(true);
					phoneLayout.setClickable(true);
					otpVerifyLabel.setText("VERIFY NOW");
					otpVerifyLabel.setTextColor(context.getResources()
							.getColor(R.color.color_df1c1c));
					phoneImage.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.error_ic));
				}
			}
			else
			{
				phoneLayout.setEnabled(true);
				phoneLayout.setClickable(true);
				otpVerifyLabel.setText("VERIFY NOW");
				otpVerifyLabel.setTextColor(context.getResources()
						.getColor(R.color.color_df1c1c));
				phoneImage.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.error_ic));

			}

		}
		else
		{
			phoneLayout.setVisibility(View.GONE);
		}
	}

	public void hidePhoneLayout()
	{
		phoneLayout.setVisibility(View.GONE);
	}

	public void checkPhoneVerification(final String phone, final Context context)
	{
		phoneLayout.setVisibility(View.VISIBLE);
		final CustomFontTextView otpVerifyLabel = (CustomFontTextView) findViewById(R.id.label_verify);
		final ImageView phoneImage = (ImageView) findViewById(R.id.img_phone);

		// The number is compared ignoring case with the stored user number. Any other number
		// always shows the "VERIFY NOW" state, whatever the flag.
		if (phone.equalsIgnoreCase(AppHelper.getUserPhoneNumber(context)))
		{

			if (VerificationFlags.isVerificationFlagSet(16))
			{

				if (AppHelper.isLoggedIn(this.context))
				{
					if (AppHelper.isUserPhoneVerified(this.context))
					{
						phoneLayout.setEnabled(false);
						phoneLayout.setClickable(false);
						otpVerifyLabel.setText("VERIFIED");
						otpVerifyLabel.setTextColor(this.context.getResources()
								.getColor(R.color.green_circle));
						phoneImage.setBackgroundDrawable(this.context.getResources()
								.getDrawable(R.drawable.ic_tick_smo));
					}
					else
					{
						phoneLayout.setEnabled(true);
						phoneLayout.setClickable(true);
						otpVerifyLabel.setText("VERIFY NOW");
						otpVerifyLabel.setTextColor(this.context.getResources()
								.getColor(R.color.color_df1c1c));
						phoneImage.setBackgroundDrawable(this.context.getResources()
								.getDrawable(R.drawable.error_ic));
					}
				}
				else
				{
					phoneLayout.setEnabled(true);
					phoneLayout.setClickable(true);
					otpVerifyLabel.setText("VERIFY NOW");
					otpVerifyLabel.setTextColor(this.context.getResources()
							.getColor(R.color.color_df1c1c));
					phoneImage.setBackgroundDrawable(this.context.getResources()
							.getDrawable(R.drawable.error_ic));

				}

			}
			else
			{
				phoneLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			phoneLayout.setEnabled(true);
			phoneLayout.setClickable(true);
			otpVerifyLabel.setText("VERIFY NOW");
			otpVerifyLabel.setTextColor(this.context.getResources()
					.getColor(R.color.color_df1c1c));
			phoneImage.setBackgroundDrawable(this.context.getResources()
					.getDrawable(R.drawable.error_ic));
		}
	}

	public void setEditTextLeftMargin(final int marginWidth)
	{
		// This expects the EditText to sit in a RelativeLayout. The margin is used as raw pixels.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) editText.getLayoutParams();
		layoutParam.leftMargin = marginWidth;
		editText.setLayoutParams(layoutParam);
	}

	public void setRightImageRightMargin(final int margin)
	{
		// Unlike the left-margin setters, the value here is in dp and is converted to pixels.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
		layoutParam.rightMargin = AppHelper.dpToPixelsAlt(margin);
		iconLayout.setLayoutParams(layoutParam);
	}

	/**
	 * Set the left margin of the floating hint.
	 * @param marginWidth Left margin to be applied
	 */
	public void setLeftMarginFloatingHint(final int marginWidth)
	{
		// The margin is in raw pixels, with no dp conversion.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) hintLabel.getLayoutParams();
		layoutParam.leftMargin = marginWidth;
		hintLabel.setLayoutParams(layoutParam);
	}

	/**
	 * Setup the initial hint view before it starts floating
	 */
	private void setupHint()
	{
		hintLabel.setText(hint);
		hintLabel.setTextColor(unfocusedColor);
		if (hintTextSize != -1)
			hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintTextSize);
		else
			hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (textSize / 1.3));
		hintLabel.setGravity(gravity);
		editText.setGravity(gravity);
		// The floating label takes the EditText's left padding so both texts start at the same x.
		hintLabel.setPadding(editText.getPaddingLeft(), 0, 0, 0);

		// Initial text from XML shows the label straight away, without waiting for a text change.
		if (getText().length() > 0)
		{
			showHint();
		}
	}

	public void setEyeInfoVisibility(final boolean isEyeInfoVisible)
	{
		eyeInfoVisible = isEyeInfoVisible;
		// This always hides the eye now. Once eyeInfoVisible is false, later calls to
		// setEyeVisibility keep the eye hidden whatever visibility they ask for.
		setEyeVisibility(View.GONE);
	}

	private void setEyeVisibility(final int visibility)
	{
		if (passwordEyeImage != null)
		{
			passwordEyeImage.setVisibility(eyeInfoVisible ? visibility : View.GONE);
		}
	}

	/**
	 * Get text watcher for listening to the text provided in Edit Text
	 * @return Text watcher to be bound on the Edit Text
	 */
	private TextWatcher getTextWatcher()
	{
		return new TextWatcher()
		{
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
				if (FloatLabelEditText.this.textChangeListener != null)
				{
					FloatLabelEditText.this.textChangeListener.beforeTextChanged(s, start,
							count, after);
				}
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
				if (FloatLabelEditText.this.textChangeListener != null)
				{
					FloatLabelEditText.this.textChangeListener.onTextChanged(s, start,
							before, count);
				}
			}

			@Override
			public void afterTextChanged(final Editable editable)
			{
				// The label animates only on a state change: it appears when text first arrives
				// and hides when the field becomes empty. Typing further characters does not
				// replay the animation.
				if (editable.length() > 0 && hintLabel.getVisibility() == View.INVISIBLE)
				{
					showHint();
				}
				else if (editable.length() == 0 && hintLabel.getVisibility() == View.VISIBLE)
				{
					hideHint();
				}
				if (FloatLabelEditText.this.textChangeListener != null)
				{
					FloatLabelEditText.this.textChangeListener.afterTextChanged(editable);
				}
			}
		};
	}

	/**
	 * Show the hint view by displaying it from the edit text hint.
	 */
	@SuppressWarnings("deprecation")
	private void showHint()
	{

		hintLabel.setVisibility(View.VISIBLE);
		hintLabel.startAnimation(AnimationUtils
				.loadAnimation(getContext(), R.anim.floatlabel_slide_from_bottom));
		// When a custom font is set, typeface 0 is used while text is present and the custom font
		// returns in hideHint.
		if (fontType != -1)
		{
			editText.setTypeface(FontLoader.instance.getTypeface(0));
		}
		if (inputMode == 2)
		{
			// The secondary field is shown only in phone input mode 2, and only while text is
			// present.
			secondaryEditText.setVisibility(View.VISIBLE);
		}
		else
		{
			secondaryEditText.setVisibility(View.GONE);
		}

		hintLabel.setVisibility(View.VISIBLE);
		hintLabel.startAnimation(AnimationUtils
				.loadAnimation(getContext(), R.anim.floatlabel_slide_from_bottom));
		showCloseIcon();
		showClearIcon();
		setPasswordMode(true);
	}

	/**
	 * Hide the hint view and show the edit text hint again.
	 */
	@SuppressWarnings("deprecation")
	private void hideHint()
	{
		hintLabel.setVisibility(View.INVISIBLE);
		hintLabel.startAnimation(AnimationUtils
				.loadAnimation(getContext(), R.anim.floatlabel_slide_to_bottom));
		if (fontType != -1)
		{
			editText.setTypeface(FontLoader.instance.getTypeface(fontType));
		}
		secondaryEditText.setVisibility(View.GONE);
		hideCloseIcon();
		hideClearIcon();
		setPasswordMode(false);
	}

	/**
	 * Get the focus change listener for the color animation to be attached on the hint view
	 * @return OnFocusChangeListener to be attached with the Edit Text
	 */
	@TargetApi(11)
	private OnFocusChangeListener getFocusChangeListener()
	{
		return new OnFocusChangeListener()
		{
			ValueAnimator focusAnimator;
			ValueAnimator blurAnimator;

			/**
			 * Provide a color animation on the text view for the hint when the focus changes
			 */
			@Override
			public void onFocusChange(final View view, final boolean hasFocus)
			{
				ValueAnimator colorAnimator;
				if (hasFocus)
					colorAnimator = getFocusAnimator();
				else
					colorAnimator = getBlurAnimator();
				if (hasFocus)
					setEditTextBottomLine(1);
				else
					setEditTextBottomLine(0);
				// Every focus change restarts the cached animator over 700ms, starting from its
				// fixed start colour.
				colorAnimator.setDuration(700);
				colorAnimator.start();
				if (FloatLabelEditText.this.focusChangeListener != null)
				{
					FloatLabelEditText.this.focusChangeListener.onFocusChanged(view, hasFocus);
				}
			}

			/**
			 * Get the focus animator for the edit text
			 * @return Value animator for the focus animation
			 */
			private ValueAnimator getFocusAnimator()
			{
				// Colours are captured the first time the animator is created. Later changes to
				// focusedColor or unfocusedColor are not picked up by this listener.
				if (focusAnimator == null)
					focusAnimator = createColorAnimator(unfocusedColor,
							focusedColor);
				return focusAnimator;
			}

			/**
			 * Get the blur animator for the edit text
			 * @return Value animator for the blur animation
			 */
			private ValueAnimator getBlurAnimator()
			{
				if (blurAnimator == null)
					blurAnimator = createColorAnimator(focusedColor,
							unfocusedColor);
				return blurAnimator;
			}
		};
	}

	/**
	 * Create an animator to control the color of the hint based on the state like focus & blur.
	 * @param startColor Start color of the animation
	 * @param endColor   End color of the animation
	 */

	@TargetApi(11)
	private ValueAnimator createColorAnimator(final int startColor, final int endColor)
	{
		ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor,
				endColor);
		colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			/**
			 * Set the increased transition color to the hint.
			 */
			@Override
			public void onAnimationUpdate(final ValueAnimator animator)
			{
				hintLabel.setTextColor((Integer) animator.getAnimatedValue());
			}
		});
		return colorAnimator;
	}

	/**
	 * Get the text present in the edit text
	 * @return Editable object representing the data present
	 */
	private Editable getEditTextString()
	{
		return editText.getText();
	}

	/**
	 * Convert pixels to sp based on the display metric.
	 * @param px Pixels to be converted
	 * @return Scale pixel equivalent to pixels
	 */
	private float pxToSp(final float px)
	{
		// Divides by scaledDensity, so the user's font scale is included. For example, 42px at
		// scaledDensity 3.0 gives 14sp.
		return px / getContext().getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Get the width of the edit text based on the width mode
	 * @return Full or half of the display width
	 */
	private int getSpecialWidth()
	{
		int width;
		android.view.Display disp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = disp.getWidth();
		int editTextWidth = editText.getWidth();
		switch (widthMode)
		{
		case 2:
			// Width mode 2 gives half the display width, rounded. For example, 1080px becomes
			// 540px. Any other positive mode gives the full width.
			width = (int) Math.round(width * 0.5);
			break;
		default:
			width = Math.round(width);
		}
		return width;
	}

	public void setMaxLength(int MaxLength)
	{
		if(inputMode ==2 )
		{
			// The length limit is applied only in phone input mode 2. In any other mode this call
			// does nothing.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(MaxLength);
			editText.setFilters(FilterArray);
		}

	}

	public void setFloatLabelEditTextWatcherListener(final TextChangeListener textChangeListener)
	{
		this.textChangeListener = textChangeListener;
	}

	private PopupWindow infoPopup;

	public void showInfoPopup()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infoView = inflater.inflate(R.layout.product_info_popup, null);

		if (infoView != null)
		{
			int location[] = new int[2];
			labelInfoImage.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0] + labelInfoImage.getWidth(), location[1]
					+ labelInfoImage.getHeight());

			int popupWidth = getResources().getDimensionPixelOffset(R.dimen.pdp_info_pop_width);
			int anchorYAlignment = getResources().getDimensionPixelOffset(R.dimen.pdp_info_pop_hieght_Offset);
			int heightOffset = getResources().getDimensionPixelOffset(R.dimen.pdp_option_margin);

			infoPopup = new PopupWindow(infoView, popupWidth, LayoutParams.WRAP_CONTENT);
			CustomFontTextView infoTextView = (CustomFontTextView) infoView.findViewById(R.id.infoText);
			infoTextView.setText(infoText);

			infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{

				@Override
				public void onDismiss()
				{
					infoPopup.dismiss();
				}
			});
			// PopupWindow needs a non-null background so that outside touches can dismiss it.
			// Without one, setOutsideTouchable has no effect on older platforms.
			infoPopup.setBackgroundDrawable(new BitmapDrawable());
			infoPopup.setOutsideTouchable(true);
			infoPopup.setFocusable(true);
			infoPopup.setAnimationStyle(R.style.PdpInfoAnimation);

			// The popup is placed to the left of and above the info icon. For example, with right
			// 1000, icon width 40 and popupWidth 600, x = 1000 - 10 - 600 = 390. With icon height
			// 40 and offset 20, y = top - 100 - 20. Integer division applies, so 40*5/2 = 100.
			infoPopup.showAtLocation((View) findViewById(R.id.label_info), Gravity.NO_GRAVITY, anchorRect.right
					- labelInfoImage.getWidth() / 4 - popupWidth, anchorRect.top - labelInfoImage.getHeight() * 5
					/ 2 - anchorYAlignment);
		}
	}

	public void setmActivityStarter(final ActivityLauncher starter)
	{
		this.activityStarter = starter;
	}

	/**
	 * Click listener for the close & info icons
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.img_clossed:
			editText.setText("");
			break;

		case R.id.img_clear_text:
			editText.setText("");
			break;

		case R.id.txt_password:

			// The toggle is ignored while the field is empty.
			if (editText.getText().toString().length() > 0)
			{
				togglePasswordVisibility();
			}

			break;

		case R.id.img_password_closed:

			if (editText.getText().toString().length() > 0)
			{
				togglePasswordVisibility();
			}

			break;

		case R.id.linear_phone:

			// start OTP
			AppPreferences.getInstance().putString("screen", "profile");
			// OTP starts only for a logged-in user with verification enabled, and only when a
			// launcher has been set. The phone extra is added only when the field is non-blank.
			if (AppHelper.isLoggedIn(getContext()) && AppHelper.isVerificationEnabled())
			{
				final Intent intent = new Intent(getContext(), ValvavoOTPActivity
						.class);
				if (editText.getText() != null &&
						!StringHelper.isBlank(editText.getText().toString()))
				{
					intent.putExtra("phone", editText.getText()
							.toString());
				}
				if (this.activityStarter != null)
				{
					this.activityStarter.startActivity(intent);
				}

			}
			break;

		case R.id.label_info:
			showInfoPopup();
			break;

		case R.id.right_text:
			if (rightButtonListener != null)
			{
				rightButtonListener.onRightButtonClick(view);
			}
			break;

		default:
			break;
		}
	}


	public void setHasValidInput(final boolean value)
	{
		hasValidInput = value;
	}

	/**
	 * Show the Close icon for the edit text view
	 */
	private void showCloseIcon()
	{
		// The close icon is shown only in icon mode 2. It is hidden in every other mode.
		if (iconMode == 2)
			closeImage.setVisibility(View.VISIBLE);
		else
			closeImage.setVisibility(View.GONE);

	}

	/**
	 * Hide the Close icon for the edit text view
	 */
	private void hideCloseIcon()
	{

		closeImage.setVisibility(View.GONE);

	}

	/**
	 * Show the Clear icon for the edit text view
	 */
	private void showClearIcon()
	{
		// The clear icon is shown only in icon mode 6.
		if (iconMode == 6)
		{
			clearTextImage.setVisibility(View.VISIBLE);
		}
		else
		{
			clearTextImage.setVisibility(View.GONE);
		}

	}

	private void setPasswordMode(final boolean show)
	{
		// Password icons and masking apply only to input modes 1 (text password) and 6 (numeric
		// PIN). In every other mode this method does nothing.
		if (inputMode == 1 || inputMode == 6)
		{
			if (show)
			{
				// Icon mode 5 uses the text toggle instead of the eye image. In every other icon
				// mode the eye is used, subject to eyeInfoVisible.
				if (iconMode == 5)
				{
					passwordText.setVisibility(View.VISIBLE);
					setEyeVisibility(View.GONE);
					// While masked, the label offers "show"; while visible, it offers "hide".
					if (passwordVisible)
						passwordText.setText(getResources().getString(R.string.password_show));
					else
						passwordText.setText(getResources().getString(R.string.password_hide));
				}
				else
				{
					passwordText.setVisibility(View.GONE);
					setEyeVisibility(View.VISIBLE);
					if (passwordVisible)
					{
						passwordEyeImage.setBackgroundResource(R.drawable.ic_eye_opened_enabled);
					}
					else
					{
						passwordEyeImage.setBackgroundResource(R.drawable.ic_eye_closed);
					}
				}
			}
			else
			{
				resetPasswordMode();
			}
		}
	}

	/**
	 * Hide the Clear icon for the edit text view
	 */
	private void hideClearIcon()
	{
		clearTextImage.setVisibility(View.GONE);


	}

	/**
	 * Reset the password mode to masked
	 */
	private void resetPasswordMode()
	{
		// Here true means the text is masked, following the field's meaning. The eye icon and the
		// label text are chosen from this flag.
		passwordVisible = true;
		if (iconMode == 5)
		{
			passwordText.setVisibility(View.GONE);
			setEyeVisibility(View.GONE);
		}
		else
		{
			passwordText.setVisibility(View.GONE);
			setEyeVisibility(View.VISIBLE);
			passwordEyeImage.setBackgroundResource(R.drawable.ic_eye_opened_disabled);
		}
		switch (inputMode)
		{
		case 1:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 6:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		default:
			break;
		}
		// A negative fontType (no font attribute) falls back to typeface 0.
		editText.setTypeface(FontLoader.instance.getTypeface(fontType < 0 ? 0
				: fontType));
		// Resetting password mode always clears the typed text. hideHint calls this when the field
		// empties, and setupHint calls it during initialisation.
		editText.setText("");
	}

	private void togglePasswordVisibility()
	{
		// A blank or whitespace-only entry never toggles masking.
		if (StringHelper.isBlank(getEditText().getText().toString().trim()))
		{
			return;
		}
		boolean isPassword = false;
		int passwordType = 1;
		int passwordTypeHidden = 0;
		switch (inputMode)
		{
		case 1: // simple password
			isPassword = true;
			passwordType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			passwordTypeHidden = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case 6: // ATM pin
			isPassword = true;
			// The visible form of the PIN keeps the number class but drops the password variation,
			// so the digits show.
			passwordType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_NORMAL;
			passwordTypeHidden = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			break;
		default:
			break;
		}

		if (isPassword)
		{
			// toggle for password
			if (editText.getInputType() == passwordTypeHidden)
			{
				passwordVisible = false;
				editText.setInputType(passwordType);
				if (editText.getText() != null &&
						!StringHelper.isBlank(editText.getText().toString()))
					editText.setSelection(editText.getText().toString().length());
			}
			else if (editText.getInputType() == passwordType)
			{
				passwordVisible = true;
				editText.setInputType(passwordTypeHidden);
				if (editText.getText() != null &&
						!StringHelper.isBlank(editText.getText().toString()))
					editText.setSelection(editText.getText().toString().length());
			}
			setPasswordMode(true); // update password mode
		}
	}

	private FocusListener focusChangeListener;

	public void setFocusChangeListener(final FocusListener viewFocusChangeListener)
	{
		focusChangeListener = viewFocusChangeListener;
	}

	/**
	 * Set the attributes from the xml
	 * @param attrs
	 */
	private void initFromAttributes(final AttributeSet attrs)
	{
		if (attrs == null)
		{
			return;
		}
		setFont(attrs);
		setSingleLineFromAttributes(attrs);
	}

	private void setSingleLineFromAttributes(AttributeSet attrs)
	{
		// This reads the framework android:singleLine attribute, which defaults to true. minLines
		// and maxLines are read only for multi-line fields, with defaults 1 and 10.
		singleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
				"singleLine", true);
		if (!singleLine)
		{
			minLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
					"minLines", 1);
			maxLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
					"maxLines", 10);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		FloatLabelSavedState savedState = new FloatLabelSavedState(super.onSaveInstanceState());
		// The EditText state is stored inside this view's own saved state, so each instance
		// restores only its own text even though the child ids repeat.
		savedState.editTextState = editText.onSaveInstanceState();
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state)
	{
		// The cast assumes the state came from onSaveInstanceState above; any other Parcelable
		// here would throw ClassCastException.
		FloatLabelSavedState savedState = (FloatLabelSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		editText.onRestoreInstanceState(savedState.editTextState);
	}

	private static class FloatLabelSavedState extends BaseSavedState
	{
		Parcelable editTextState;

		FloatLabelSavedState(final Parcel source)
		{
			super(source);
			// Fields must be read in the same order writeToParcel writes them: the super state
			// first, then the EditText state.
			editTextState = source.readParcelable(FloatLabelSavedState.class.getClassLoader());
		}

		public FloatLabelSavedState(final Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags)
		{
			super.writeToParcel(out, flags);
			// The write order here must match the read order in the Parcel constructor.
			out.writeParcelable(editTextState, flags);
		}

		/**
         * Describe the kinds of special objects contained in the marshalled
         * representation.
         * @return Bitmask indicating that this Parcelable has special types
         */
		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
         * Class loader and creator for the saved instance
         */
		public static final Parcelable.Creator<FloatLabelSavedState> CREATOR =
				new Parcelable.Creator<FloatLabelSavedState>()
				{
					/**
                     * Create a float label filled with required data
                     * @param source Parcelable containing data to be inflated.
                     * @return Inflated Float label saved state
                     */
					public FloatLabelSavedState createFromParcel(final Parcel source)
					{
						return new FloatLabelSavedState(source);
					}

					/**
                     * Instantiate a number of float label state objects
                     * @param size Number of state objects to be created
                     * @return State object array of sized provided
                     */
					public FloatLabelSavedState[] newArray(final int size)
					{
						return new FloatLabelSavedState[size];
					}
				};
	}

	public void hideError()
	{
		if (errorText.getVisibility() == View.VISIBLE)
		{
			Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.error_slide_up);
			slideUpAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(final Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(final Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(final Animation animation)
				{

					// Visibility, text and padding are reset only when the slide-up animation
					// ends. If the animation never runs, hasError stays true.
					errorText.setVisibility(View.GONE);
					errorText.setText("");
					editText.setPadding(0, 0, 0, AppHelper.dpToPixels(8));
					hasError = false;
				}
			});
			errorText.startAnimation(slideUpAnimation);

		}
	}

	/**
	 * Show the error & perform the animation
	 * @param erroString Error string to be set to the textview
	 */
	public void showError(final String erroString)
	{
		// The error is re-shown only if the message differs, is blank, or is not currently
		// visible. Repeating the same visible error does not restart the animation.
		if (StringHelper.isBlank(errorText.getText().toString()) ||
				!errorText.getText().toString().equalsIgnoreCase(erroString) || errorText
				.getVisibility() == View.GONE
				|| errorText.getVisibility() == View.INVISIBLE)
		{
			errorText.setText(erroString);
			hasError = true;
			// The bottom padding grows by one error line plus 8dp so the error fits under the
			// text. hideError restores the padding to 8dp.
			editText.setPadding(0, 0, 0, errorText.getLineHeight() + AppHelper
					.dpToPixels(8));

			// The error is made INVISIBLE first so its space is laid out before it is revealed. It
			// becomes VISIBLE with the slide-down animation after 300ms.
			errorText.setVisibility(View.INVISIBLE);
			setEditTextBottomLine(2);

			if (getContext() != null)
			{
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						errorText.setVisibility(View.VISIBLE);
						Animation slideDownAnimation = AnimationUtils
								.loadAnimation(getContext(),
										R.anim.error_slide_down);
						errorText.startAnimation(slideDownAnimation);
					}
				}, 300);

			}
		}
	}

	public boolean isEnteredFieldValid()
	{
		return enteredFieldValid;
	}

	public void setEnteredFieldValid(final boolean enteredFieldValid)
	{
		this.enteredFieldValid = enteredFieldValid;
	}

	// Set the bottom line(view) of edittext when state is 1 set color to activeline color,
	// when stats is 0 set bottom line color to default color,
	// When state is 2 set bottom line color to error line
	public void setEditTextBottomLine(int state)
	{

		// parentLayout is null only before initViews runs, so early calls do nothing.
		if (parentLayout != null)
		{
			if (state == 1)
			{
				if (bottomLineWithPadding.getVisibility() == View.VISIBLE)
				{
					bottomLineWithPadding.setVisibility(View.GONE);
				}
				if (bottomLineWithoutPadding.getVisibility() == View.GONE)
				{
					bottomLineWithoutPadding.setVisibility(View.VISIBLE);
				}
				bottomLineWithoutPadding.setBackgroundColor(activeLineColor);
			}
			else if (state == 2)
			{
				// In the error state with hasError set, the padded line is shown and no colour is
				// applied to it. The red colour is used only when hasError is false.
				if (hasError == true)
				{
					if (bottomLineWithoutPadding.getVisibility() == View.VISIBLE)
					{
						bottomLineWithoutPadding.setVisibility(View.GONE);
					}
					if (bottomLineWithPadding.getVisibility() == View.GONE)
					{
						bottomLineWithPadding.setVisibility(View.VISIBLE);
					}

				}
				else
				{
					if (bottomLineWithPadding.getVisibility() == View.VISIBLE)
					{
						bottomLineWithPadding.setVisibility(View.GONE);
					}
					if (bottomLineWithoutPadding.getVisibility() == View.GONE)
					{
						bottomLineWithoutPadding.setVisibility(View.VISIBLE);
					}
					bottomLineWithoutPadding.setBackgroundColor(getResources()
							.getColor(R.color.red));
				}
			}
			else
			{
				if (bottomLineWithPadding.getVisibility() == View.VISIBLE)
				{
					// The two bottom lines are kept mutually exclusive: exactly one is VISIBLE
					// after every branch.
					bottomLineWithPadding.setVisibility(View.GONE);
				}
				if (bottomLineWithoutPadding.getVisibility() == View.GONE)
				{
					bottomLineWithoutPadding.setVisibility(View.VISIBLE);
				}
				bottomLineWithoutPadding.setBackgroundColor(defaultLineColor);
			}
		}
	}

	public void setRightText(final String RightText)
	{
		rightTextString = RightText;
		rightText.setText(rightTextString);
	}

	public void setRightButtonListener(final RightButtonListener rightListener)
	{
		rightButtonListener = rightListener;
	}
}

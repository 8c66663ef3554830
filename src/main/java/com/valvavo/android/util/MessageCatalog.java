package com.valvavo.android.util;

import com.valvavo.android.R;
import com.valvavo.android.app.Valvavo;

import java.util.HashMap;

/**
 * Message catalog with the default texts for the known message codes.
 */
public class MessageCatalog {

	/**
	 * Default messages for various possible error scenarios.
	 */
	public static HashMap<Integer, String> messageTexts = new HashMap<Integer, String>() {
		{
			put(100000, "Something went wrong. Please try again later.");
			put(100001, "Updated successfully");

			put(104001, "User profile updated successfully");
			put(104002, "Address deleted successfully");

			// Signup rewards.
			put(108001, "Sorry, the Signup Reward is only for new " +
					"users on new devices. You can still get rewards by referring your friends.");

			// This entry reads a string resource through the application instance while the map is
			// first built, so the application must exist before this class is loaded.
			put(1002, Valvavo.getInstance().getString(R.string.common_error_msg));
			put(201001, "Your order was not placed as there was a problem processing payment." +
					"If the amount was debited from your account, it will be refunded automatically within 72 hours Please place your order again.");
			put(108002, "Logged out successfully");

			put(108003, "Logout unsuccessful");
			put(201005, "Some of the items in your shopping bag just went out of stock. " +
					"Please go to the shopping bag.");

			put(201028, "Whoops!! Something went wrong. Please try again after sometime.");
			// Shares its meaning with 108001; the configuration can override either code on its
			// own.
			put(911111, "Sorry, the signup reward is only for " +
					"new users, on new devices." +
					" You can still get rewards by referring your friends.");

			// Referral responses.
			put(901004, "The code is not valid. Please try again with a valid code.");
			put(901005, "Ouch!! that's twice now. This is your last chance to enter a valid referral Code.");
			put(901013, "Sorry!! You've run out of your referral attempts, but hey, you can still get rewards by referring your friends.");
			put(901011, "Wrong OTP code");
			put(901002, "Attempts exhausted");
			put(901012, "Not a valid mobile number.");
			put(910002, "Sorry, something went wrong and your device could not be verified.");
			put(901010, "Sorry, a referral voucher has already been " +
					"availed against this number before.");
		}
	};

	/**
	 * Maps a key prefix to the base code of its messages in the catalog.
	 * For a prefixed key such as "pps_9" the local message is looked up
	 * under base + 9 (200009), while the stored configuration is checked
	 * under the prefixed key itself.
	 */
	public static HashMap<String, Integer> messageCodes = new HashMap<String, Integer>() {
		{
			// With this base, getPrefixedMessage("pps_", 9, ...) looks up 200009 locally and
			// "pps_9" in the configuration.
			put("pps_", 200000);
		}
	};

	/**
	 * Returns the message for the code, without a caller supplied default.
	 */
	public static String getMessage(int errCode, boolean useUpdatedFallback) {
		return getMessageWithFallback(errCode, "", useUpdatedFallback);
	}

	/**
	 * Looks the code up in the local catalog. Falls back to the given default
	 * and, if that is blank, to the "updated" or the generic error message.
	 */
	private static String resolveMessage(int errCode, String defaultMessage,
										 boolean useUpdatedFallback) {

		// Both fallbacks are read before the lookup, so each call also reads the stored
		// configuration for 100000 or 100001.
		String fallback = "";
		if (useUpdatedFallback) {
			fallback = getUpdatedMessage();
		} else {
			fallback = getGenericErrorMessage();
		}

		String message = messageTexts.get(errCode);
		if (message == null) {
			// A blank default counts as none, so the empty string passed by getMessage always ends
			// in the fallback when the code is not in the catalog.
			if (!StringHelper.isBlank(defaultMessage)) {
				message = defaultMessage;
			} else {
				message = fallback;
			}
		}
		return message;
	}

	/**
	 * Returns, in order of precedence: the configured text for the code, the catalog text, a
	 * non-blank default, then the updated or generic message.
	 */
	public static String getMessageWithFallback(int errCode, String defaultVal,
												boolean useUpdatedFallback) {

		String message = resolveMessage(errCode, defaultVal, useUpdatedFallback);

		/**
		 * A message stored in the configuration for this code takes
		 * precedence over the local message catalog.
		 */
		message = MobileAppsConfig.getMobileAppsStorage().getString(
				"messages",
				String.valueOf(errCode),
				message
		);

		return message;
	}

	public static String getPrefixedMessage(int errCode, String defaultVal,
											boolean useUpdatedFallback, String keyPrefix) {

		// An unknown prefix gives null here and unboxing it throws a NullPointerException.
		int baseCode = messageCodes.get(keyPrefix) + errCode;
		String message = resolveMessage(baseCode, defaultVal, useUpdatedFallback);

		/**
		 * A message stored in the configuration for the prefixed key takes
		 * precedence over the local message catalog.
		 */
		message = MobileAppsConfig.getMobileAppsStorage()
				.getString("messages", keyPrefix + errCode, message);

		return message;
	}

	public static String getGenericErrorMessage() {

		// The catalog text for 100000 is the default when the configuration has no entry.
		String message = MobileAppsConfig.getMobileAppsStorage().getString(
				"messages",
				String.valueOf(100000),
				messageTexts.get(100000));

		return message;
	}

	public static String getUpdatedMessage() {

		String message = MobileAppsConfig.getMobileAppsStorage().getString(
				"messages",
				String.valueOf(100001),
				messageTexts.get(100001));

		return message;
	}

	/**
	 * Replaces each placeholder with the value that follows it in the arguments.
	 */
	public static String formatMessage(String errMessage, boolean useUpdatedFallback,
									   String... placeholderValues) {

		String formattedMessage = "";

		if (errMessage == null) {
			// Code -1 is not in the catalog, so a null message becomes the updated or generic
			// fallback.
			errMessage = getMessage(-1, useUpdatedFallback);
		}

		int stringArrCount = placeholderValues.length;

		// Arguments come in pairs of placeholder and value; an odd count leaves the message
		// unchanged and logs an error.
		if (stringArrCount % 2 == 0) {
			formattedMessage = errMessage;
			for (int index = 0; index < stringArrCount; index = index + 2) {

				if (formattedMessage.contains(placeholderValues[index])) {
					// replace substitutes every occurrence of the placeholder with the value, both
					// taken literally.
					formattedMessage = formattedMessage.replace(
							placeholderValues[index],
							placeholderValues[index + 1]);
				} else {
					// A placeholder that is missing is logged and skipped; the remaining pairs are
					// still applied.
					Logger.log(new String[]{"Message Error : ", "\"" + placeholderValues[index] +
							"\" is not found in the Message -" + formattedMessage});
				}
			}
		} else {
			formattedMessage = errMessage;
			Logger.log(new String[]{"Message Error : ", "There is an Error with the number of placeholder arguements."});
		}

		return formattedMessage;
	}
}

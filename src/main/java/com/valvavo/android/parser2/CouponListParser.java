/*
 * Converts a "coupons" array into a VoucherList of NORMAL vouchers. parseResponse delegates to
 * parseCoupons, which builds one Voucher per non-null entry, filling text fields from code,
 * description, applicabilityInfo, expiry and benefitAmount and setting the remaining text fields
 * to empty strings. formatExpiry renders the expiry timestamp as text. A missing array yields a
 * VoucherList holding an empty list rather than null.
 */
package com.valvavo.android.parser2;

import com.valvavo.android.model.response.voucher.Voucher;
import com.valvavo.android.model.response.voucher.VoucherList;
import com.valvavo.android.parser.BaseResponseParser;
import com.valvavo.android.util.AppHelper;
import com.valvavo.android.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListParser extends BaseResponseParser {

	@Override
	protected Object parseResponse(JSONObject json,
			Object partiallyParsedBaseObject) {
		return parseCoupons(json);

	}

	private VoucherList parseCoupons(JSONObject json) {
		JSONArray couponsArray = json.optJSONArray("coupons");
		
		VoucherList list = new VoucherList();
		
		ArrayList<Voucher> vouchers = new ArrayList<Voucher>();
		if(couponsArray != null) {
			for (int i = 0; i < couponsArray.length(); i++) {

				JSONObject jsonObject = couponsArray.optJSONObject(i);
				if (jsonObject != null) {
					Voucher voucher = new Voucher();
					voucher.setSubtitle("Use and Save ");
					voucher.setBrand(jsonObject.optString("code"));
					
					StringBuilder footerBuilder = new StringBuilder();
					
					JSONArray applicabilityInfoArray = jsonObject.optJSONArray("applicabilityInfo");
					if(applicabilityInfoArray != null) {
						// Non-blank applicability strings are joined with no separator, so
						// ["A","B"] gives the footer "AB".
						for(int j = 0; j < applicabilityInfoArray.length(); j++) {
							String string = applicabilityInfoArray.optString(j);
							if(!StringHelper.isBlank(string)) {
								footerBuilder.append(string);
							}
						}
					}
					
					voucher.setCategory(jsonObject.optString("description", "").trim());
					voucher.setFooter(footerBuilder.toString());
					voucher.setExpiry("");
					voucher.setAmount("");
					// The formatted expiry goes into the description while the expiry field stays
					// empty; a missing "expiry" reads as 0, the epoch instant in the default time
					// zone.
					voucher.setDescription(formatExpiry(jsonObject.optLong("expiry")));
					voucher.setUsageCount(0);
				
					// The amount is printed with two decimals, so "12.5" becomes "Rs. 12.50"; 0.0
					// is the default handed to the parse helper.
					double amount = AppHelper.parseDoubleOrDefault(jsonObject
							.optString("benefitAmount"), 0.0);

					voucher.setMessage(
							"Rs. " + String.format("%.2f", amount));
					
					
					voucher.setActive(jsonObject.optBoolean("applicable"));
					voucher.setLabel("");
					voucher.setVoucherType(Voucher.VoucherType.NORMAL.getType());
					vouchers.add(voucher);
				}

			}
		}
		list.setVouchers(vouchers );

		return list;
	}

	/**
	 * The long is read as milliseconds since the epoch, as the Date constructor expects.
	 */
	private String formatExpiry(long optLong) {
		
		Date date = new Date(optLong);
		// The pattern uses 24-hour "HH", and a new formatter is created per
		// call because SimpleDateFormat is not thread safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return dateFormat.format(date);
	}

}

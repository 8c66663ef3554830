/*
 * Wraps the result of one API call: a type and subType, a Status, an error list, a message, an
 * Object payload, raw JSON and a request code. It also has String fields describing the request
 * and response. Each of its 21 fields has a getter, but only 8 have setters (type, subType,
 * status, errors, message, data, rawJson, requestCode). The other 13 are never assigned in this
 * class and read as null.
 */
package com.valvavo.android.model.response;

import com.valvavo.android.model.response.productdetail.ProductDetailData;
import com.valvavo.android.model.OrderCancelThankYou;
import com.valvavo.android.model.OrderCancel;
import com.valvavo.android.model.response.wishlist.WishListResponse;
import java.util.ArrayList;
import com.valvavo.android.model.response.offers.OfferData;
public class ApiResponse {
    private String result;
    private String errorCode;
    private String rawData;
    private String resultCode;
    private String errorMessages;
    private String responseType;
    private String jsonResponse;
    private String requestType;
    private String requestObject;
    private String header;
    private String messages;
    private String statusCode;
    /**
     * A plain int with a default of 0, kept separately from the String requestId and statusCode
     * fields.
     */
    private int requestCode;
    private String requestId;
    private String rawJson;
    /**
     * Typed as Object, so any payload fits and each reader must cast it to the type it expects; a
     * wrong cast fails only at runtime with a ClassCastException.
     */
    private Object data;
    private Status status;
    private ArrayList<String> errors;
    private String message;
    private int subType;
    private int type;

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    public Status getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessages() {
        return messages;
    }

    public String getHeader() {
        return header;
    }

    public String getRequestObject() {
        return requestObject;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getErrorMessages() {
        return errorMessages;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getRawData() {
        return rawData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getResult() {
        return result;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setErrors(ArrayList<String> errors) {
        this.errors = errors;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Outcome of a call: its code (6 answered with success, 5 answered with errors, 1 no answer)
     * and whether it succeeded.
     */
    public static class Status {
        /**
         * Both fields are final and set once in the constructor, so a Status cannot change after
         * it is created. The constructor does not check that code and success agree; it stores
         * both exactly as passed.
         */
        private final int code;
        private final boolean success;

        public Status(int code, boolean success) {
            this.code = code;
            this.success = success;
        }

        public int getCode() {
            return code;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}

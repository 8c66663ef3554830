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
    private int requestCode;
    private String requestId;
    private String rawJson;
    private ProductDetailData data;
    private String status;
    private String errors;
    private String message;
    private String subType;
    private String type;

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getMessage() {
        return message;
    }

    public String getErrors() {
        return errors;
    }

    public String getStatus() {
        return status;
    }

    public ProductDetailData getData() {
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
}

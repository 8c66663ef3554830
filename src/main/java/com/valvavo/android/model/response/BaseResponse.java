/*
 * Read-only view of a server reply: status, command, error text, a message, a toast message and an
 * OrderSummary payload. No member here assigns any field, so every getter returns null on a newly
 * constructed instance.
 */
package com.valvavo.android.model.response;

public class BaseResponse {
    private String errors;
    private String toastMessage;
    private String message;
    private OrderSummary data;
    private String status;
    private String command;

    public String getCommand() {
        return command;
    }

    public String getStatus() {
        return status;
    }

    public OrderSummary getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public String getErrors() {
        return errors;
    }
}

/*
 * Parser contract: accept stores a result, while parse and parseLegacy turn an id, body and
 * headers into results.
 */
package com.valvavo.android.parser;

import java.util.Map;

public interface ResponseHandler<T, E> {
    void accept(T data);

    E parseLegacy(int id, String body, Map<String, String> headers);

    T parse(int id, String body, Map<String, String> headers);
}

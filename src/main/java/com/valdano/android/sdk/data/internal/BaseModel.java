/*
 * Abstract class with no members; subclasses gain only its type.
 */
package com.valdano.android.sdk.data.internal;

public abstract class BaseModel {
}

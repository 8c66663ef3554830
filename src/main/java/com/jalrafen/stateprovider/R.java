package com.jalrafen.stateprovider;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}

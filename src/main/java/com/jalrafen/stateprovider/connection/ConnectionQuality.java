package com.jalrafen.stateprovider.connection;

/**
 * Ordered from worst to best, so the ordinal grows with quality; UNKNOWN comes last and is not
 * part of that order.
 */
public enum ConnectionQuality {
    WORST,
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    /**
     * Initial value before any quality is known.
     */
    UNKNOWN
}

package com.jalrafen.mynaco.config;

/**
 * Abstract configurator class
 */

public abstract class AToolConfigurator {
    /**
     * The type field is private with no accessor, so subclasses and callers cannot read or set it.
     */
    private String type;

}

package com.valdano.networkclient.logging;

/**
 * Hands out a {@link Logger} tagged with the class's simple name.
 */
public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}

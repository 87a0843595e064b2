/*
 * Static logging helpers that send every message to one SLF4J logger named after LogUtil, so log
 * lines do not show the class that called them.
 */
package com.bralelor.commons.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void debug(String message) {
        LOGGER.debug(message);
    }

    public static void error(String message) {
        LOGGER.error(message);
    }

    /**
     * The throwable's stack trace is logged together with the message.
     */
    public static void error(String message, Throwable throwable) {
        LOGGER.error(message, throwable);
    }
}

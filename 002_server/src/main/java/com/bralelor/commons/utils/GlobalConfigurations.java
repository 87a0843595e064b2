/*
 * Reads typed settings from the Spring Environment through the static context holder, so it works
 * only after that holder has received the context.
 */
package com.bralelor.commons.utils;

import com.bralelor.commons.pluginmanager.SpringContextFactory;

import org.springframework.core.env.Environment;

/**
 * 从 Spring Environment 读取全局配置
 */
public class GlobalConfigurations {

    public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
        return SpringContextFactory.getBeanFactory().getBean(Environment.class).getProperty(key, type, defaultValue);
    }

    public static boolean isReleaseMode() {
        // A missing key reads as false.
        return getProperty("cmp.release-mode", Boolean.class, false);
    }
}

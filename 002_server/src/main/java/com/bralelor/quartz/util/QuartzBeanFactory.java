/*
 * Looks up a Spring bean by name through the static context holder, for code that is not itself
 * injected.
 */
package com.bralelor.quartz.util;

import com.bralelor.commons.pluginmanager.SpringContextFactory;

public class QuartzBeanFactory {

    public static Object getBean(String name) {
        return SpringContextFactory.getBeanFactory().getBean(name);
    }
}

/*
 * Stores the application context that Spring hands to this bean in a static field, so static
 * helpers such as GlobalConfigurations and QuartzBeanFactory can reach beans without injection.
 * The static methods work only after Spring has called setApplicationContext; before that the
 * field is null.
 */
package com.bralelor.commons.pluginmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文
 */
@Component
public class SpringContextFactory implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static AutowireCapableBeanFactory getBeanFactory() {
		return context.getAutowireCapableBeanFactory();
	}

	/**
	 * 所有的bean，每个bean一个 map：beanName、className
	 */
	public static List<Map<String, Object>> getAllBean() {
		// Builds one map per bean definition name, in the order getBeanDefinitionNames returns
		// them.
		List<Map<String, Object>> beans = new ArrayList<>();
		for (String beanName : context.getBeanDefinitionNames()) {
			Class<?> type = context.getType(beanName);
			Map<String, Object> bean = new HashMap<>();
			bean.put("beanName", beanName);
			// getType can return null when the type cannot be determined, and className is then
			// null instead of throwing.
			bean.put("className", type == null ? null : type.getName());
			beans.add(bean);
		}
		return beans;
	}
}

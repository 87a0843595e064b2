/*
 * Scans the classpath under each given package for classes assignable to a type, then loads them
 * by name into one set.
 */
package com.bralelor.commons.server.utils;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

public class AssignableUtils {

    /**
     * 扫描包下可赋值给 type 的具体类
     */
    public static Set<Class<?>> getClassSet(String[] packages, Class<?> type) throws ClassNotFoundException {
        // Passing false turns off the default component filters, so only the assignable-type
        // filter decides which classes qualify; candidates must still be concrete, independent
        // classes.
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AssignableTypeFilter(type));
        Set<Class<?>> classSet = new HashSet<>();
        for (String basePackage : packages) {
            for (BeanDefinition beanDefinition : provider.findCandidateComponents(basePackage)) {
                // Class.forName uses this class's loader and initializes the class. Classes found
                // under overlapping packages appear only once in the set.
                classSet.add(Class.forName(beanDefinition.getBeanClassName()));
            }
        }
        return classSet;
    }
}

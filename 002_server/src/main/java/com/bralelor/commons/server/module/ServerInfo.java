/*
 * Builds this service's Module from configuration. The id is spring.application.name, and the name
 * is module.name, falling back to the application name when that key is unset.
 */
package com.bralelor.commons.server.module;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 当前微服务的信息
 */
@Component
public class ServerInfo {

    @Value("${spring.application.name}")
    private String moduleId;

    @Value("${module.name:${spring.application.name}}")
    private String moduleName;

    public Module getModule() {
        return new Module(moduleId, moduleName);
    }
}

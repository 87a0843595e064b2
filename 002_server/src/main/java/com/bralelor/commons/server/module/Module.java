/*
 * Immutable pair of a module id and a display name; ServerInfo builds a new one on each call.
 */
package com.bralelor.commons.server.module;

/**
 * 微服务模块
 */
public class Module {

    private final String id;

    private final String name;

    public Module(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

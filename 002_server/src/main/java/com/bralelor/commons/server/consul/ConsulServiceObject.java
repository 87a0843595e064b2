/*
 * Mutable description of one service instance as a discovery source reports it, including the
 * module that provides it. toConsulCheckObject turns it into the catalog record served in the
 * consul-style output.
 */
package com.bralelor.commons.server.consul;

/**
 * 一个服务实例，module 为提供它的微服务
 */
public class ConsulServiceObject {

    private String id;

    private String name;

    private String address;

    private Integer port;

    private String module;

    /**
     * Argument order matters: module becomes Node, address fills both Address and ServiceAddress,
     * and id and name become ServiceID and ServiceName.
     */
    public SimulateConsulObject toConsulCheckObject() {
        return new SimulateConsulObject(module, address, id, name, port);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}

/*
 * Builds a one-entry service list for tests, holding a single ConsulServiceObject at the loopback
 * address on port 9000.
 */
package com.bralelor.commons.server.consul;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用的服务声明，每次调用返回新的列表
 */
public class DemoConsulServiceDiscovery implements ConsulServiceDiscoveryInterface {

    @Override
    public List<ConsulServiceObject> getServices() {
        ConsulServiceObject service = new ConsulServiceObject();
        service.setId("demo-1");
        service.setName("demo-service");
        service.setAddress("127.0.0.1");
        service.setPort(9000);
        // An ArrayList can be changed, so a caller may add or remove entries without affecting
        // later calls.
        List<ConsulServiceObject> services = new ArrayList<>();
        services.add(service);
        return services;
    }
}

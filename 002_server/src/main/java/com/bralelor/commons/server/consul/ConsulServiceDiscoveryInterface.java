/*
 * Contract for listing the registered services as ConsulServiceObject entries.
 */
package com.bralelor.commons.server.consul;

import java.util.List;

public interface ConsulServiceDiscoveryInterface {
    /**
     * 获取所有服务
     */
    List<ConsulServiceObject> getServices();

}

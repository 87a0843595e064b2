/*
 * Immutable catalog entry that Jackson writes under the capitalized field names of the consul
 * catalog API. Datacenter is always SimulateConsulService.DATA_CENTER, and the tests read it as
 * bralelor.
 */
package com.bralelor.commons.server.consul;

import com.bralelor.commons.server.service.SimulateConsulService;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * consul catalog 中的一条服务记录
 */
public class SimulateConsulObject {

    @JsonProperty("Node")
    private final String node;

    @JsonProperty("Address")
    private final String address;

    @JsonProperty("Datacenter")
    private final String datacenter = SimulateConsulService.DATA_CENTER;

    @JsonProperty("ServiceID")
    private final String serviceId;

    @JsonProperty("ServiceName")
    private final String serviceName;

    @JsonProperty("ServiceAddress")
    private final String serviceAddress;

    @JsonProperty("ServicePort")
    private final Integer servicePort;

    public SimulateConsulObject(String node, String address, String serviceId, String serviceName, Integer servicePort) {
        this.node = node;
        this.address = address;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.serviceAddress = address;
        this.servicePort = servicePort;
    }
}

/*
 * Starts the whole application on a fixed port so that the simple discovery client can point
 * module server back at the running application, while module gateway points at port 1 on
 * localhost, where no usable reply is expected. The tests check the token check on the
 * consul-style endpoints, the catalog views, a fan-out call that fails, and the absence of cron
 * beans.
 */
package com.bralelor.commons.server.consul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralelor.commons.server.quartz.QuartzCronConfig;
import com.bralelor.commons.server.service.MicroService;
import com.bralelor.commons.server.service.TaskCronConfigService;
import com.bralelor.commons.utils.ResultHolder;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 发布模式：通过简单服务发现向本程序自身请求服务列表；同时设置 consul token 并关闭定时任务
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=18089", "quartz.scheduler-name=releaseScheduler", "quartz.enabled=false",
        "cmp.release-mode=true", "cmp.consul-token=secret",
        "spring.cloud.discovery.client.simple.instances.server[0].uri=http://localhost:${server.port}",
        "spring.cloud.discovery.client.simple.instances.gateway[0].uri=http://localhost:1"})
class SimulateConsulReleaseTest {

    @Resource
    private TestRestTemplate restTemplate;

    @Resource
    private MicroService microService;

    @Resource
    private ApplicationContext context;

    // Sends a GET with the X-Consul-Token header set to the given value and reads the reply as a
    // JSON tree.
    private ResponseEntity<JsonNode> get(String url, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Consul-Token", token);
        return restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class);
    }

    @Test
    void tokenGuardsTheAgentAndAnyCasePasses() {
        // A request with no token header and one with a wrong token are both refused with 403.
        assertEquals(403, restTemplate.getForEntity("/v1/agent/self", JsonNode.class).getStatusCodeValue());
        assertEquals(403, get("/v1/catalog/services", "other").getStatusCodeValue());
        // The upper-case form of the configured token is accepted, so the token comparison ignores
        // case.
        ResponseEntity<JsonNode> self = get("/v1/agent/self", "SECRET");
        assertEquals(200, self.getStatusCodeValue());
        // The agent reply names the bralelor data center and sets both the index and the
        // last-contact header to 1.
        assertEquals("bralelor", self.getBody().at("/Config/Datacenter").asText());
        assertEquals("1", self.getHeaders().getFirst("X-Consul-Index"));
        assertEquals("1", self.getHeaders().getFirst("X-Consul-LastContact"));
    }

    @Test
    void servicesLeaveOutTheExcludedModules() {
        // Exactly one key, server, is returned and its value is empty; gateway is left out as an
        // excluded module.
        JsonNode services = get("/v1/catalog/services", "secret").getBody();
        assertEquals(1, services.size());
        assertEquals(0, services.get("server").size());
    }

    @Test
    void catalogServiceAsksTheInstancesOfKnownServices() {
        // Asking for server goes through discovery to this application's own services list; the
        // single entry has Node server and ServiceName demo-service.
        JsonNode entries = get("/v1/catalog/service/server", "secret").getBody();
        assertEquals(1, entries.size());
        assertEquals("server", entries.at("/0/Node").asText());
        assertEquals("demo-service", entries.at("/0/ServiceName").asText());
        // A service name that discovery does not know gives an empty array.
        assertEquals(0, get("/v1/catalog/service/unknown", "secret").getBody().size());
    }

    @Test
    void failedInstanceCallGivesAnError() {
        // The one gateway instance at port 1 gives one error holder within a one-second timeout
        // instead of throwing.
        List<ResultHolder> results = microService.getForResultHolder(Collections.singletonList("gateway"), "/anonymous/consul/services", 1L);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
    }

    @Test
    void cronBeansAreAbsentWhenQuartzIsDisabled() {
        // With quartz.enabled set to false, neither QuartzCronConfig nor TaskCronConfigService is
        // created.
        assertTrue(context.getBeansOfType(QuartzCronConfig.class).isEmpty());
        assertTrue(context.getBeansOfType(TaskCronConfigService.class).isEmpty());
    }
}

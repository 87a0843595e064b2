/*
 * Runs the application on a random port without release mode and checks the demo service in two
 * views: the wrapped anonymous services list and the raw consul catalog entry.
 */
package com.bralelor.commons.server.consul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SimulateConsulTest {

    @Resource
    private TestRestTemplate restTemplate;

    @Test
    void anonymousServicesAnswerOwnEntriesWithThisModule() {
        // The response advice wraps the controller's reply, so the list sits under data next to
        // success true.
        JsonNode result = restTemplate.getForObject("/anonymous/consul/services", JsonNode.class);
        assertTrue(result.get("success").asBoolean());
        assertEquals(1, result.get("data").size());
        // The demo service comes back with module server, this application's name, even though the
        // demo source leaves module unset.
        assertEquals("demo-service", result.at("/data/0/name").asText());
        assertEquals("server", result.at("/data/0/module").asText());
    }

    @Test
    void catalogServiceAnswersOwnEntriesOutsideReleaseMode() {
        // Outside release mode any service name, here any, returns this application's own entries
        // without a discovery lookup.
        JsonNode entries = restTemplate.getForObject("/v1/catalog/service/any", JsonNode.class);
        assertEquals(1, entries.size());
        JsonNode entry = entries.get(0);
        // Node is the module name, and Address and ServiceAddress both repeat the service address,
        // as SimulateConsulObject builds them.
        assertEquals("server", entry.get("Node").asText());
        assertEquals("127.0.0.1", entry.get("Address").asText());
        assertEquals("bralelor", entry.get("Datacenter").asText());
        assertEquals("demo-1", entry.get("ServiceID").asText());
        assertEquals("demo-service", entry.get("ServiceName").asText());
        assertEquals("127.0.0.1", entry.get("ServiceAddress").asText());
        assertEquals(9000, entry.get("ServicePort").asInt());
    }
}

/*
 * Answers a subset of the Consul HTTP API (agent self, catalog service list, catalog service
 * lookup) from data held by SimulateConsulService, so Consul clients can discover services from
 * this server. Each Consul-style endpoint first calls validateToken. That method sets Consul index
 * headers and, when cmp.consul-token is configured, rejects requests whose X-Consul-Token header
 * does not match. Those endpoints carry @NoResultHolder. The plain services-list endpoint has
 * neither the marker nor the token check.
 */
package com.bralelor.commons.server.controller;

import com.bralelor.commons.server.consul.ConsulServiceObject;
import com.bralelor.commons.server.consul.SimulateConsulObject;
import com.bralelor.commons.server.handle.annotation.NoResultHolder;
import com.bralelor.commons.server.service.SimulateConsulService;
import com.bralelor.commons.utils.GlobalConfigurations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SimulateConsulController {

    @Resource
    private SimulateConsulService simulateConsulService;

    /**
     * 获取 consul 的服务集合
     */
    @GetMapping(SimulateConsulService.SIMULATE_CONSUL_SERVICES_URL)
    public List<ConsulServiceObject> getLocalServices() {
        return simulateConsulService.getLocalConsulServiceObjects();
    }

    /**
     * 模拟 consul agent 自身信息
     */
    @GetMapping("/v1/agent/self")
    @NoResultHolder
    public Map self(HttpServletRequest request, HttpServletResponse response) {
        // 校验原 consul token
        validateToken(request, response);
        // Consul's agent/self reply nests the datacenter under Config.Datacenter, and that single
        // field is the only one filled here.
        Map<String, Map<String, String>> result = new HashMap<>();
        HashMap<String, String> dc = new HashMap<>();
        dc.put("Datacenter", SimulateConsulService.DATA_CENTER);
        result.put("Config", dc);
        return result;
    }

    /**
     * 查询服务信息
     *
     * @param service 服务实例名称
     * @return 服务信息
     */
    @GetMapping("/v1/catalog/service/{service}")
    @NoResultHolder
    public List<SimulateConsulObject> service(@PathVariable String service, HttpServletRequest request, HttpServletResponse response) {
        // 校验原 consul token
        validateToken(request, response);
        // The list starts empty, so an unknown service name gives an empty JSON array rather than
        // null.
        List<SimulateConsulObject> result = new ArrayList<>();
        // 根据服务实例名称搜索服务实例及其 ip 端口信息
        List<ConsulServiceObject> consulServiceObjectList = simulateConsulService.getConsulServiceObjects(service);
        if (CollectionUtils.isNotEmpty(consulServiceObjectList)) {
            consulServiceObjectList.forEach(consulServiceObject -> {
                // Each match is converted into the catalog-entry shape expected by Consul clients.
                result.add(consulServiceObject.toConsulCheckObject());
            });
        }
        return result;
    }

    /**
     * 查询所有服务
     *
     * @return 服务名称到空列表的映射
     */
    @GetMapping("/v1/catalog/services")
    @NoResultHolder
    public Map<String, List<String>> services(HttpServletRequest request, HttpServletResponse response) {
        // 校验原 consul token
        validateToken(request, response);
        // Consul's catalog/services maps each service name to its tag list. Tags are always empty
        // here, so two modules a and b give {"a":[],"b":[]}.
        Map<String, List<String>> result = new HashMap<>();
        simulateConsulService.getServices().forEach(module -> {
            result.put(module, new ArrayList<>());
        });
        return result;
    }

    /**
     * 校验原 consul token
     *
     * @param request  请求信息
     * @param response 响应信息
     */
    private void validateToken(HttpServletRequest request, HttpServletResponse response) {
        // An unset property falls back to an empty string, which the isBlank check below treats as
        // token checking being turned off.
        String token = GlobalConfigurations.getProperty("cmp.consul-token", String.class, "");
        // 设置 consul 响应头
        response.setHeader("X-Consul-Index", "1");
        response.setHeader("X-Consul-LastContact", "1");
        if (StringUtils.isBlank(token)) {
            return;
        }
        // The comparison ignores case, so a header that differs only in letter case passes. A
        // missing header reads as null and fails.
        if (!StringUtils.equalsIgnoreCase(token, request.getHeader("X-Consul-Token"))) {
            // Marks the response as 403, then throws so the endpoint stops before building its
            // reply.
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            throw new RuntimeException("Missing token or invalid token.");
        }
    }
}

/*
 * Sends one GET request to every discovered instance of each given module and collects the
 * replies, read as ResultHolder, ordered by module and then by instance. A failing instance does
 * not stop the rest: its exception is logged and an error holder takes its place in the list.
 */
package com.bralelor.commons.server.service;

import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class MicroService {

    @Resource
    private DiscoveryClient discoveryClient;

    @Resource
    private RestTemplateBuilder restTemplateBuilder;

    /**
     * 请求各模块的每个实例，返回结果读取为 ResultHolder，失败的请求为 ResultHolder.error
     */
    public List<ResultHolder> getForResultHolder(List<String> modules, String url, Long timeoutSeconds) {
        // Connect and read timeouts both use timeoutSeconds; a null value fails on unboxing before
        // any request is sent.
        RestTemplate restTemplate = restTemplateBuilder.setConnectTimeout(Duration.ofSeconds(timeoutSeconds))
                .setReadTimeout(Duration.ofSeconds(timeoutSeconds)).build();
        List<ResultHolder> result = new ArrayList<>();
        for (String module : modules) {
            // A module with no instances adds nothing, so the result can be shorter than modules,
            // or longer when a module has several instances.
            for (ServiceInstance instance : discoveryClient.getInstances(module)) {
                try {
                    result.add(restTemplate.getForObject(instance.getUri() + url, ResultHolder.class));
                } catch (Exception e) {
                    LogUtil.error(e.getMessage(), e);
                    result.add(ResultHolder.error(e.getMessage()));
                }
            }
        }
        return result;
    }
}

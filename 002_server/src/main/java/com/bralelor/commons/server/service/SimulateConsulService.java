/*
 * Gathers ConsulServiceObject descriptors for a named service, either remotely or from this
 * application's own classes. At startup, init asks AssignableUtils for classes under the
 * com.bralelor prefix that are assignable to ConsulServiceDiscoveryInterface and keeps that set.
 * In release mode, getConsulServiceObjects first checks the name against the discovery-client
 * service list, after getServices has removed a fixed set of names. It then queries that module at
 * SIMULATE_CONSUL_SERVICES_URL through MicroService and binds each successful result's data to
 * descriptors. In any other mode it instantiates each scanned class and tags the descriptors it
 * returns with this application's name.
 */
package com.bralelor.commons.server.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bralelor.commons.server.consul.ConsulServiceDiscoveryInterface;
import com.bralelor.commons.server.consul.ConsulServiceObject;
import com.bralelor.commons.server.utils.AssignableUtils;
import com.bralelor.commons.utils.GlobalConfigurations;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.stereotype.Service;

@Service
public class SimulateConsulService {

    /**
     * Relative path passed to MicroService when a remote module is asked for its descriptors.
     */
    public static final String SIMULATE_CONSUL_SERVICES_URL = "/anonymous/consul/services";

    public static final String DATA_CENTER = "bralelor";

    // 当前应用名称
    @Value("${spring.application.name}")
    private String appName;

    @Resource
    private DiscoveryClient discoveryClient;

    @Resource
    private MicroService microService;

    /**
     * Starts as an immutable empty set, so a local lookup before init, or after a failed scan,
     * yields an empty list.
     */
    private Set<Class<?>> ConsulServiceDiscoveryInterfaceClassSet = SetUtils.emptySet();

    @PostConstruct
    public void init() {

        try {
            // A scan failure is only logged, and the empty set stays in place.
            ConsulServiceDiscoveryInterfaceClassSet = AssignableUtils.getClassSet(new String[]{"com.bralelor"}, ConsulServiceDiscoveryInterface.class);
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }

    }

    public List<ConsulServiceObject> getConsulServiceObjects(String service) {
        List<ConsulServiceObject> result = new ArrayList<>();
        // Release mode asks the remote module; every other mode answers from the locally scanned
        // classes.
        if (GlobalConfigurations.isReleaseMode()) {
            try {
                // Returns null, not an empty list, when the name is not a listed service, so
                // callers must handle both outcomes.
                if (!this.getServices().contains(service)) {
                    return null;
                } else {
                    List<String> modules = new ArrayList<>();
                    modules.add(service);
                    // Only the one named module is put in the list, so every returned holder comes
                    // from that service.
                    List<ResultHolder> resultHolders = microService.getForResultHolder(modules, SIMULATE_CONSUL_SERVICES_URL, 30L);
                    LogUtil.debug(JSON.toJSONString(resultHolders));
                    Iterator<ResultHolder> iterator = resultHolders.iterator();

                    while (iterator.hasNext()) {
                        ResultHolder resultHolder = iterator.next();
                        if (resultHolder.isSuccess()) {
                            // The data is turned back into JSON and reparsed as an array so that
                            // each element can be bound to ConsulServiceObject. Holders that are
                            // not successful are skipped without logging. Data that is not a JSON
                            // array makes parseArray throw, and the catch below takes over.
                            JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(resultHolder.getData()));

                            for (int i = 0; i < jsonArray.size(); ++i) {
                                ConsulServiceObject consulServiceObject = jsonArray.getObject(i, ConsulServiceObject.class);
                                result.add(consulServiceObject);
                            }
                        }
                    }
                    return result;
                }
            } catch (Exception e) {
                LogUtil.error(e.getMessage(), e);
                // Returns whatever descriptors were collected before the exception, possibly none.
                return result;
            }
        } else {
            result = this.getLocalConsulServiceObjects();
            return result;
        }
    }

    public List<ConsulServiceObject> getLocalConsulServiceObjects() {
        List<ConsulServiceObject> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(ConsulServiceDiscoveryInterfaceClassSet)) {
            return result;
        } else {
            // Each class is created anew through its no-arg constructor on every call. A class
            // that fails to instantiate or to list its services is logged and skipped, and the
            // remaining classes still contribute.
            ConsulServiceDiscoveryInterfaceClassSet.forEach(c -> {
                try {
                    ConsulServiceDiscoveryInterface consulServiceDiscoveryInterface = ((Class<? extends ConsulServiceDiscoveryInterface>) c).newInstance();
                    List<ConsulServiceObject> list = consulServiceDiscoveryInterface.getServices();
                    if (CollectionUtils.isNotEmpty(list)) {
                        // Sets each descriptor's module to this application's name, overwriting
                        // any value the implementation gave.
                        list.forEach(o -> o.setModule(appName));
                        result.addAll(list);
                    }
                } catch (Exception e) {
                    LogUtil.error(e.getMessage(), e);
                }
            });
        }
        return result;
    }

    public List<String> getServices() {
        List<String> result = new ArrayList<>();
        List<String> sarray = discoveryClient.getServices();
        // A null or empty discovery list yields a new empty list.
        if (CollectionUtils.isEmpty(sarray)) {
            return result;
        } else {
            // These names are removed in place from the list the discovery client returned, so
            // they are never offered as lookup targets. remove(Object) drops the first match only
            // and does nothing when the name is absent.
            sarray.remove("gateway");
            sarray.remove("dashboard");
            sarray.remove("billing-center");
            sarray.remove("dashboard");
            sarray.remove("ticket-center");
            sarray.remove("screen-display");
            sarray.remove("operation-analytics");

            return sarray;
        }
    }
}

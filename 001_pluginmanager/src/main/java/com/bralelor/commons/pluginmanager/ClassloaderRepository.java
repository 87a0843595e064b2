/*
 * Keeps one process-wide registry from plugin name to the PluginClassLoader that loaded it, and
 * one loader may be registered under several names. Lookups and additions go straight to a
 * concurrent map. Removal runs under a lock: it finds every name bound to the same loader, drops
 * those entries and then closes the loader, so aliases are not left pointing at a closed loader.
 * The single instance is reached through getInstance.
 */
package com.bralelor.commons.pluginmanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @Description 类加载器仓库管理类
*/
public class ClassloaderRepository {
    private static final Logger logger = LoggerFactory.getLogger(ClassloaderRepository.class);
    /**
     * Keys are plugin names. Several keys can share one loader instance, for example when one jar
     * declares several plugins.
     */
    private final Map<String, PluginClassLoader> responsityMap = new ConcurrentHashMap<>();
    /**
     * Taken only by removeClassLoader; add and get calls do not wait on it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private ClassloaderRepository() {}

    /**
     * 加对应的类加载器
     */
    public void addClassLoader(String plugin,PluginClassLoader pluginClassLoader){
        // An existing loader under the same name is replaced without being closed here.
        responsityMap.put(plugin,pluginClassLoader);
    }

    /**
     * 判断当前是否包含此类加载器
     */
    public boolean containsClassLoader(String key){
        return responsityMap.containsKey(key);
    }

    /**
     * 获取类加载器
     */
    public PluginClassLoader getClassLoader(String key){
        return responsityMap.get(key);
    }

    /**
     * 获取多个类加载器
     */
    public List<PluginClassLoader> getClassLoader(List<String> pluginNames){
        // A null list is treated as empty, and names with no registered loader are dropped, so
        // ["a","x"] with only "a" registered yields just a's loader.
        return Optional.ofNullable(pluginNames).orElseGet(ArrayList::new).stream()
                .map(responsityMap::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 获取所有的类加载器
     */
    public List<PluginClassLoader> getAllClassLoader(){
        // distinct collapses a loader shared by several names into one element, using the loader's
        // equals.
        return new ArrayList<>(responsityMap.values()).stream().distinct().collect(Collectors.toList());
    }

    /**
     * 获取所有的插件名称
     */
    public List<String> getPlugins(){
        return new ArrayList<>(responsityMap.keySet());
    }

    /**
     * 移除类加载器，但不删除插件文件
     */
    public void removeClassLoader(String pluginName){
        removeClassLoader(pluginName,false);
    }

    /**
     * 移除类加载器
     */
    public void removeClassLoader(String pluginName,boolean removePlugin){
        lock.lock();
        try {
            PluginClassLoader pluginClassLoader = responsityMap.get(pluginName);
            if (pluginClassLoader == null) {
                return;
            }
            if(removePlugin){
                pluginClassLoader.deletePlugin();
            }
            // Every alias of this loader is gathered first, so removing "a" from a jar declaring
            // "a,b" also removes "b".
            List<String> plugins = getAllPluginByPluginName(pluginName);
            for (String plugin : plugins) {
                // The two-argument remove deletes the entry only if the name still maps to this
                // same loader.
                responsityMap.remove(plugin,pluginClassLoader);
            }
            try {
                // Closing happens after all map entries are gone, so no lookup returns the loader
                // once it is closed.
                pluginClassLoader.close();
                logger.info("ClassLoader for plugin(s) {} closed successfully", plugins);
            } catch (IOException e) {
                logger.error("Failed to close classLoader for plugin(s) {}", plugins, e);
            }
            pluginClassLoader = null;
        }finally {
            lock.unlock();
        }
    }

    /**
     * Precondition: pluginName must be registered, or the loader is null and equals throws;
     * removeClassLoader checks this first. Scans every key linearly.
     */
    private List<String> getAllPluginByPluginName(String pluginName){
        List<String> names = new ArrayList<>();
        PluginClassLoader pluginClassLoader =  responsityMap.get(pluginName);
        for(String name : responsityMap.keySet()){
            if(pluginClassLoader.equals(responsityMap.get(name))){
                names.add(name);
            }
        }
        return names;
    }

    public static ClassloaderRepository getInstance() {
        return ClassloaderRepositoryHolder.instance;
    }

    /**
     * Returns the live map rather than a copy, and writes through it bypass the removal lock.
     */
    public Map<String, PluginClassLoader> getResponsityMap() {
        return responsityMap;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM's class
     * initialisation makes that one-time and thread-safe.
     */
    private static class ClassloaderRepositoryHolder {
        private static final ClassloaderRepository instance = new ClassloaderRepository();
    }

}

/*
 * Loads the plugins found in the configured plugin folder once Spring has injected the folder path
 * and built this bean. The plugin names returned by LoadPluginUtil.loadFolder are kept in a
 * thread-safe list, and removeCloudProviderByName takes names out of that list.
 */
package com.bralelor.commons.pluginmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 云插件管理：启动时加载插件目录中的插件
 */
@Component
public class CloudProviderManager {

	/**
	 * When plugin.target-file-path is unset, the default is the relative path plugins.
	 */
	@Value("${plugin.target-file-path:plugins}")
	private String targetFilePath;

	private final List<String> cloudProviders = new CopyOnWriteArrayList<>();

	@PostConstruct
	public void init() {
		cloudProviders.addAll(LoadPluginUtil.loadFolder(targetFilePath));
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public void removeCloudProviderByName(String name) {
		cloudProviders.remove(name);
	}
}

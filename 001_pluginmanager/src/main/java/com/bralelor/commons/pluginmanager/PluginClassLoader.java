/*
 * Each instance is a URLClassLoader for one plugin jar. getPlugin reads the plugin name from the
 * jar's own plugin.properties, getFilePath turns the loader's first URL back into a file path, and
 * deletePlugin removes the file at that path.
 */
package com.bralelor.commons.pluginmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.Properties;

/**
 * 插件类加载器，一个插件jar包对应一个加载器
 */
public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * 读取本jar包中的 plugin.properties（不查找父加载器），文件或 name 缺失时返回 null
	 */
	public Plugin getPlugin() {
		URL url = findResource("plugin.properties");
		if (url == null) {
			return null;
		}
		Properties properties = new Properties();
		try {
			URLConnection connection = url.openConnection();
			// 不使用缓存，否则同一路径上替换后的jar仍读到旧内容
			connection.setUseCaches(false);
			try (InputStream in = connection.getInputStream()) {
				properties.load(in);
			}
		} catch (IOException e) {
			// A read failure is reported the same way as a missing file, by returning null.
			return null;
		}
		String name = properties.getProperty("name");
		// The name is kept as one string, so name=a,b gives the single name a,b; PluginManagerTest
		// shows load registering it as a and b, so the split happens in the caller.
		return name == null ? null : new Plugin(name);
	}

	/**
	 * 插件jar包的路径
	 */
	public String getFilePath() {
		try {
			// Only the first URL is used, so the jar must be the first URL passed to the
			// constructor; an empty URL array throws ArrayIndexOutOfBoundsException here.
			return new File(getURLs()[0].toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 删除插件jar包
	 */
	public void deletePlugin() {
		// Uses the same first-URL path as getFilePath.
		new File(getFilePath()).delete();
	}

	public static class Plugin {
		private final String name;

		public Plugin(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}

/*
 * Loads plugin jars, each into its own PluginClassLoader, and registers them in
 * ClassloaderRepository under the names the loader's Plugin reports. Folder loading picks files by
 * name suffix and returns the flattened list of loaded names. Unloading first removes the provider
 * from the CloudProviderManager bean obtained through SpringContextFactory. It then removes and
 * closes the loader in the repository, and restores the thread context loader if it pointed at the
 * plugin. The remaining helpers build a target path or read back a loaded plugin's file path.
 */
package com.bralelor.commons.pluginmanager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LoadPluginUtil {
	public static final Logger log = LoggerFactory.getLogger(LoadPluginUtil.class);

	public static List<String> load(String pluginPath) {
		return load(new File(pluginPath));
	}

	/**
	 * 给定一个jar文件，加载jar包中的类到内存中
	 */
	public static List<String> load(File pluginFile) {
		String pluginPath = pluginFile.getPath();
		log.info("Start loading plugins from {}", pluginPath);
		File jar = new File(pluginPath);
		// A missing file returns an empty list, but unreadable plugin metadata returns null below,
		// so callers must handle both.
		if (!jar.exists()) {
			return Collections.emptyList();
		}
		URI uri = jar.toURI();
		PluginClassLoader classLoader = null;
		try {
			// The parent is the calling thread's context class loader; a malformed URL is rethrown
			// unchecked.
			classLoader = new PluginClassLoader(new URL[]{uri.toURL()}, Thread.currentThread().getContextClassLoader());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		PluginClassLoader.Plugin plugin = classLoader.getPlugin();
		// 获取插件名称
		if (Objects.isNull(plugin)) {
			// A null Plugin means the loader could not produce plugin metadata; the message points
			// at plugin.properties.
			log.error("Please check the plugin.properties file under Resource. The plugin path is ：{}", pluginPath);
			try {
				// The loader is closed because it will not be registered, which releases the jar.
				classLoader.close();
			} catch (IOException e) {
				log.error("Failed to close classLoader for {}", pluginPath, e);
			}
			return null;
		}
		String pluginName = plugin.getName();
		log.info("Load to {} plugin", pluginName);
		List<String> pluginNames = new ArrayList<>();
		pluginNames.add(pluginName);
		// 兼容模式; 一个jar包中，声明多个不同的插件
		if (pluginName.contains(",")) {
			// A comma-separated name such as "aws,gcp" becomes ["aws","gcp"]. Parts are not
			// trimmed, so "aws, gcp" yields " gcp".
			pluginNames = Arrays.stream(pluginName.split(",")).collect(Collectors.toList());
		}
		for (String name : pluginNames) {
			// 如果存在同名，进行覆盖
			if (ClassloaderRepository.getInstance().containsClassLoader(name)) {
				// Replacing a name removes and closes the old loader, along with every other name
				// that loader was registered under.
				ClassloaderRepository.getInstance().removeClassLoader(name);
			}
			// All names from this jar are mapped to the same loader instance.
			ClassloaderRepository.getInstance().addClassLoader(name, classLoader);
			log.info("{} loaded successfully", name);
		}
		return pluginNames;
	}

	/**
	 * 遍历文件夹中的所有插件
	 *
	 * @param folderFilePath 文件夹路径
	 * @return 展平之后的所有插件，如果没有插件，则返回空列表
	 */
	public static List<String> loadFolder(String folderFilePath) {
		File folderFile = new File(folderFilePath);
		if (!folderFile.exists()) {
			return new ArrayList<>();
		}
		// listFiles returns null when the path is not a directory or cannot be read; that case is
		// treated as no files.
		File[] files = Optional.ofNullable(folderFile.listFiles()).orElse(new File[0]);
		List<String> plugins = new ArrayList<>();
		for (File file : files) {
			if (file.exists() && !file.isDirectory() && isPlugin(file)) {
				// Both a null result (bad metadata) and an empty result are skipped by the check
				// below.
				List<String> pluginNames = load(file.getAbsolutePath());
				if (CollectionUtils.isNotEmpty(pluginNames)) {
					plugins.addAll(pluginNames);
				}
			}
		}
		return Optional.of(plugins).orElse(Collections.emptyList()).stream()
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	public static void unload(String pluginName, boolean removePlugin) {
		// Names that are not registered are ignored without logging.
		if (ClassloaderRepository.getInstance().containsClassLoader(pluginName)) {
			try {
				Thread currentThread = Thread.currentThread();
				ClassLoader originalClassLoader = LoadPluginUtil.class.getClassLoader();
				PluginClassLoader pluginClassLoader = ClassloaderRepository.getInstance().getClassLoader(pluginName);
				CloudProviderManager cloudProviderManager = SpringContextFactory.getBeanFactory().getBean(CloudProviderManager.class);
				// The provider is removed before the loader is closed, while its classes are still
				// loadable.
				cloudProviderManager.removeCloudProviderByName(pluginName);
				ClassloaderRepository.getInstance().removeClassLoader(pluginName, removePlugin);
				// The context loader is reset only if it is this plugin's loader, and it is set to
				// LoadPluginUtil's loader rather than whatever was there before.
				if (pluginClassLoader != null && pluginClassLoader.equals(currentThread.getContextClassLoader())) {
					currentThread.setContextClassLoader(originalClassLoader);
				}
				log.info("Plugin {} unloaded successfully", pluginName);
			} catch (Exception e) {
				// Failures are logged and swallowed, so callers cannot tell whether unloading
				// succeeded.
				log.error("Failed to unload plugin: {}", pluginName, e);
			}
		}
	}

	public static String getLoadPath(String pluginFileName) {
		CloudProviderManager cloudProviderManager = SpringContextFactory.getBeanFactory().getBean(CloudProviderManager.class);
		// Joined with "/", so target "/opt/plugins" and "x-jar-with-dependencies.jar" give
		// "/opt/plugins/x-jar-with-dependencies.jar".
		return cloudProviderManager.getTargetFilePath() + "/" + pluginFileName;
	}


	public static String getPluginPath(String pluginName) {
		PluginClassLoader classLoader = ClassloaderRepository.getInstance().getClassLoader(pluginName);
		if (Objects.isNull(classLoader)) {
			// Returns null for a name with no registered loader.
			return null;
		}
		return classLoader.getFilePath();
	}


	public List<Map<String, Object>> beans() {
		return SpringContextFactory.getAllBean();
	}

	private static boolean isPlugin(File file) {
		// Only the file-name suffix is checked: "aws-jar-with-dependencies.jar" qualifies, while
		// "aws.jar" does not.
		return Objects.nonNull(file) && file.getName().endsWith("-jar-with-dependencies.jar");
	}

}

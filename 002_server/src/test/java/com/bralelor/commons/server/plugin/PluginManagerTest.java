/*
 * Writes plugin jars on the fly and checks the plugin loading utilities against a folder prepared
 * before the context starts. The dynamic property points plugin.target-file-path at that folder,
 * so CloudProviderManager loads it at startup. Later tests load, reload and unload jars in a
 * temporary directory for each test and inspect the ClassloaderRepository singleton. Because that
 * repository is shared by all tests, each test uses plugin names that no other test uses.
 */
package com.bralelor.commons.server.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralelor.commons.pluginmanager.ClassloaderRepository;
import com.bralelor.commons.pluginmanager.LoadPluginUtil;
import com.bralelor.commons.pluginmanager.PluginClassLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 插件 jar 由测试自己写入临时目录；启动时的插件目录中已有插件
 */
@SpringBootTest(properties = "quartz.scheduler-name=pluginScheduler")
class PluginManagerTest {

    /**
     * Static because the DynamicPropertySource method is static and runs before any test instance
     * exists; the path test reads it back.
     */
    private static Path pluginFolder;

    /**
     * Caches the compiled class bytes so the compiler runs only once, however many jars are
     * written.
     */
    private static byte[] helloClass;

    /**
     * Same singleton the running application uses, so it shows what startup loaded.
     */
    private final ClassloaderRepository repository = ClassloaderRepository.getInstance();

    @Resource
    private LoadPluginUtil loadPluginUtil;

    @TempDir
    Path dir;

    @DynamicPropertySource
    static void pluginFolder(DynamicPropertyRegistry registry) throws IOException {
        // Three jars: a top-level jar whose name ends in -jar-with-dependencies, a top-level jar
        // without that ending, and a jar with the ending inside a subfolder.
        pluginFolder = Files.createTempDirectory("plugins");
        writePlugin(pluginFolder.resolve("started-jar-with-dependencies.jar"), "started");
        writePlugin(pluginFolder.resolve("skipped.jar"), "skipped");
        writePlugin(Files.createDirectory(pluginFolder.resolve("sub")).resolve("nested-jar-with-dependencies.jar"), "nested");
        // Given as a supplier, so the folder path is read when the context asks for the property.
        registry.add("plugin.target-file-path", pluginFolder::toString);
    }

    /**
     * 写一个插件 jar：类 Hello，以及 name 不为 null 时的 plugin.properties
     */
    private static Path writePlugin(Path jar, String name) throws IOException {
        if (helloClass == null) {
            Path source = Files.createTempDirectory("hello").resolve("Hello.java");
            Files.write(source, "public class Hello {}".getBytes(StandardCharsets.UTF_8));
            // Uses the JDK compiler and writes Hello.class next to the source; a runtime without a
            // system compiler returns null here.
            ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString());
            helloClass = Files.readAllBytes(source.resolveSibling("Hello.class"));
        }
        // A plain zip with Hello.class at its root is enough for URLClassLoader; no manifest is
        // written.
        try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("Hello.class"));
            zip.write(helloClass);
            if (name != null) {
                zip.putNextEntry(new ZipEntry("plugin.properties"));
                // Written in properties format, so name=a,b yields the single name a,b.
                zip.write(("name=" + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    @Test
    void startLoadsTheTopLevelPluginJarsOfTheFolder() {
        // Only started loads: skipped lacks the -jar-with-dependencies ending, and nested sits in
        // a subfolder.
        assertTrue(repository.containsClassLoader("started"));
        assertFalse(repository.containsClassLoader("skipped"));
        assertFalse(repository.containsClassLoader("nested"));
    }

    @Test
    void loadRegistersOneLoaderUnderEachNameAndReplacesOldOnes() throws Exception {
        Path jar = writePlugin(dir.resolve("ab.jar"), "a,b");
        // load returns the names in the order they appear in the file, here a and then b.
        assertEquals(Arrays.asList("a", "b"), LoadPluginUtil.load(jar.toString()));
        PluginClassLoader loader = repository.getClassLoader("a");
        // Both names share one loader, and that loader defines Hello itself instead of leaving it
        // to the parent.
        assertSame(loader, repository.getClassLoader("b"));
        assertSame(loader, loader.loadClass("Hello").getClassLoader());
        // getAllClassLoader lists the shared loader only once, although it is registered under two
        // names.
        assertEquals(1, repository.getAllClassLoader().stream().filter(l -> l == loader).count());
        // Unknown names are dropped from the list lookup instead of giving null entries.
        assertEquals(Collections.singletonList(loader), repository.getClassLoader(Arrays.asList("a", "unknown")));

        // Loading the same path again puts a new loader under both names, and the old loader no
        // longer finds its own resource, so it has been closed.
        LoadPluginUtil.load(jar.toString());
        assertNotSame(loader, repository.getClassLoader("a"));
        assertSame(repository.getClassLoader("a"), repository.getClassLoader("b"));
        assertNull(loader.findResource("plugin.properties"));

        // A missing file gives an empty list, while a jar without plugin.properties gives null.
        assertEquals(Collections.emptyList(), LoadPluginUtil.load(dir.resolve("missing.jar").toString()));
        assertNull(LoadPluginUtil.load(writePlugin(dir.resolve("unnamed.jar"), null).toString()));
    }

    @Test
    void unloadDropsEveryNameOfTheJarAndDeletesItOnRequest() throws IOException {
        Path kept = writePlugin(dir.resolve("kept.jar"), "kept");
        LoadPluginUtil.load(kept.toString());
        // Passing false leaves the jar file on disk.
        LoadPluginUtil.unload("kept", false);
        assertFalse(repository.containsClassLoader("kept"));
        assertTrue(Files.exists(kept));

        Path removed = writePlugin(dir.resolve("cd.jar"), "c,d");
        LoadPluginUtil.load(removed.toString());
        PluginClassLoader loader = repository.getClassLoader("c");
        // Unloading by one name drops every name from the same jar, deletes the file and closes
        // its loader.
        LoadPluginUtil.unload("c", true);
        assertFalse(repository.containsClassLoader("c"));
        assertFalse(repository.containsClassLoader("d"));
        assertFalse(Files.exists(removed));
        assertNull(loader.findResource("plugin.properties"));

        // Copied to a set before and after, so the test checks that unloading an unknown name
        // leaves the plugins unchanged, whatever their order.
        Set<String> plugins = new HashSet<>(repository.getPlugins());
        LoadPluginUtil.unload("unknown", true);
        assertEquals(plugins, new HashSet<>(repository.getPlugins()));
    }

    @Test
    void pathsFollowTheTargetFolderAndTheLoadedJar() throws IOException {
        // getLoadPath joins the target folder and the file name with a slash.
        assertEquals(pluginFolder + "/x.jar", LoadPluginUtil.getLoadPath("x.jar"));
        Path jar = writePlugin(dir.resolve("path.jar"), "path");
        LoadPluginUtil.load(jar.toString());
        // getPluginPath gives back the path the jar was loaded from, and null for names that are
        // not loaded.
        assertEquals(jar.toString(), LoadPluginUtil.getPluginPath("path"));
        assertNull(LoadPluginUtil.getPluginPath("unknown"));
    }

    @Test
    void beansListTheContextBeans() {
        // Map.of equality means the entry must have exactly these two keys, with the bean name
        // loadPluginUtil and the full class name.
        Map<String, Object> bean = Map.of("beanName", "loadPluginUtil", "className", LoadPluginUtil.class.getName());
        assertTrue(loadPluginUtil.beans().contains(bean));
    }
}

/*
 * Finds the classes that sit directly in one package, not in its subpackages, by scanning every
 * directory and jar on the classpath that holds the package path, then filters them by annotation
 * or by supertype. findClass first collects fully qualified names and only then loads them,
 * without running static initializers. I/O and URI failures during the scan are rethrown as
 * ClassNotFoundException.
 */
package com.gartalix.commons.util;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 包扫描：在类路径的目录和jar中查找包内的类(不含子包)
 * 使用当前线程的上下文类加载器，类只加载不初始化
 */
public class PackageUtil {

    /**
     * 包内带有该注解的类
     */
    public static Set<Class<?>> findClassAnnotation(String pkg, Class<? extends Annotation> annotation) throws ClassNotFoundException {
        Set<Class<?>> result = new HashSet<>();
        for (Class<?> clazz : findClass(pkg)) {
            if (clazz.isAnnotationPresent(annotation)) {
                result.add(clazz);
            }
        }
        return result;
    }

    /**
     * 各包内实现(或继承)该接口的类，不含接口本身
     */
    public static Set<Class<?>> findClassByInterface(String[] pkgs, Class<?> iface) throws ClassNotFoundException {
        Set<Class<?>> result = new HashSet<>();
        for (String pkg : pkgs) {
            for (Class<?> clazz : findClass(pkg)) {
                // The clazz != iface test keeps the type itself out, since isAssignableFrom is
                // true for a type against itself; subinterfaces and abstract classes still pass.
                if (clazz != iface && iface.isAssignableFrom(clazz)) {
                    result.add(clazz);
                }
            }
        }
        return result;
    }

    private static Set<Class<?>> findClass(String pkg) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Falls back to the loader of PackageUtil when the thread has no context loader.
        if (loader == null) {
            loader = PackageUtil.class.getClassLoader();
        }
        String path = pkg.replace('.', '/');
        Set<String> classNames = new HashSet<>();
        try {
            // getResources yields every classpath root holding this path, so a package split
            // across several directories or jars is merged into one name set.
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    // A null from listFiles is treated as empty, and isFile skips subdirectories,
                    // so only this package's own level is read.
                    for (File file : files == null ? new File[0] : files) {
                        String name = file.getName();
                        if (file.isFile() && name.endsWith(".class")) {
                            // Strips the six characters of ".class", e.g. Foo.class in package
                            // com.a becomes com.a.Foo.
                            classNames.add(pkg + "." + name.substring(0, name.length() - 6));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jarFile = connection.getJarFile()) {
                        Enumeration<JarEntry> entries = jarFile.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            // 只取本包下的类，子包的跳过
                            if (name.startsWith(path + "/") && name.endsWith(".class")
                                    && name.indexOf('/', path.length() + 1) < 0) {
                                classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new ClassNotFoundException("扫描包" + pkg + "失败", e);
        }
        Set<Class<?>> classes = new HashSet<>();
        for (String className : classNames) {
            classes.add(Class.forName(className, false, loader));
        }
        return classes;
    }
}

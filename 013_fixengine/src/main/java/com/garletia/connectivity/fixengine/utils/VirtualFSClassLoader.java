/*
 * Exposes an in-memory map of paths to contents as class-loader resources, each addressed by a
 * fakefile URL that carries the given Handler. create normalizes every key to begin with a slash
 * and hands the same map to both the Handler and the loader. findResources answers names present
 * in the map with a single fakefile URL and passes every other name to the standard URLClassLoader
 * lookup.
 */
package com.garletia.connectivity.fixengine.utils;

import com.garletia.connectivity.fixengine.utils.fakefile.Handler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Map;
import java.util.stream.Collectors;

public class VirtualFSClassLoader  extends URLClassLoader {

    public static final String PATH_SEPARATOR = "/";
    private final Map<String, String> resources;

    private final Handler handler;

    public static VirtualFSClassLoader create(final Map<String, String> resourceMap, ClassLoader parent) {
        // Registration happens before any fakefile URL is built below.
        Handler.register();
        // Keys are normalized so "a/b" and "/a/b" both become "/a/b"; if both forms are given,
        // Collectors.toMap throws IllegalStateException for the duplicate key.
        Map<String, String> normalizedResourceMap = resourceMap
                .entrySet()
                .stream()
                .collect(Collectors.toMap(e -> normalizePath(e.getKey()), Map.Entry::getValue));
        return new VirtualFSClassLoader(normalizedResourceMap, parent, new Handler(normalizedResourceMap));
    }

    private VirtualFSClassLoader(final Map<String, String> resourceMap, ClassLoader parent, Handler handler) {
        super(generateResources(resourceMap, handler), parent);
        this.resources = resourceMap;
        this.handler = handler;
    }

    @Override
    public Enumeration<URL> findResources(String name) throws IOException {
        // The name is compared with and without a leading slash, so "x.dwl" matches the stored key
        // "/x.dwl".
        if (resources.keySet().stream().noneMatch(resource -> resource.equals(PATH_SEPARATOR+name) || resource.equals(name))) {
            return super.findResources(name);
        }
        // Yields one URL: hasMoreElements stays true until the first nextElement call.
        return new Enumeration<URL>() {
            private final URL url = writeFakeFile(name, handler);
            private boolean hasNext = true;
            private boolean next() {
                return hasNext;
            }
            @Override
            public URL nextElement() {
                hasNext = false;
                return url;
            }
            @Override
            public boolean hasMoreElements() {
                return next();
            }
        };
    }

    private static URL[] generateResources(final Map<String, String> resourceMap, Handler handler) {
        return resourceMap.keySet().stream()
                .map(path -> writeFakeFile(path, handler))
                .distinct()
                .toArray(URL[]::new);
    }

    private static URL writeFakeFile(String reference, Handler handler) {
         try {
            URI uri = new URI("fakefile://" + normalizePath(reference));
            return new URL(null, uri.toString(), handler);
        }
        catch(IOException | URISyntaxException e) {
            // Malformed paths surface as unchecked exceptions, so callers such as
            // generateResources need no checked handling.
            throw new IllegalArgumentException(e);
        }
    }

    private static String normalizePath(String path) {
        // Prepends the separator only when it is missing, so normalizing an already normalized
        // path changes nothing.
        return path.startsWith(PATH_SEPARATOR) ? path : PATH_SEPARATOR + path;
    }
}

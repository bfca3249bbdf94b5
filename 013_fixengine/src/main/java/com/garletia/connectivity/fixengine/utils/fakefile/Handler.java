package com.garletia.connectivity.fixengine.utils.fakefile;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler of the {@code fakefile} protocol: {@code fakefile:///a/b.dwl} serves the text held for
 * path "/a/b.dwl", as UTF-8. The texts are shared by every instance, so a URL parsed again from its
 * string (with the no-args instance the JDK creates) opens too.
 */
public class Handler extends URLStreamHandler {

    private static final String HANDLER_PACKAGES = "java.protocol.handler.pkgs";
    private static final Map<String, String> CONTENTS = new ConcurrentHashMap<>();

    public Handler() {
    }

    public Handler(Map<String, String> resources) {
        CONTENTS.putAll(resources);
    }

    /**
     * Adds this handler's parent package to the JDK's protocol handler packages, so fakefile URL
     * strings parse.
     */
    public static synchronized void register() {
        String packageName = Handler.class.getPackageName();
        packageName = packageName.substring(0, packageName.lastIndexOf('.'));
        String packages = System.getProperty(HANDLER_PACKAGES, "");
        if (!Arrays.asList(packages.split("\\|")).contains(packageName)) {
            System.setProperty(HANDLER_PACKAGES, packages.isEmpty() ? packageName : packages + "|" + packageName);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new URLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public InputStream getInputStream() throws FileNotFoundException {
                String content = CONTENTS.get(url.getPath());
                if (content == null) {
                    throw new FileNotFoundException(url.toString());
                }
                return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}

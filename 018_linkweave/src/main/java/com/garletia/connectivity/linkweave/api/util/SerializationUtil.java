/*
 * Converts Java objects to and from Base64 text by running DataWeave scripts. serializeObject
 * writes the value in the application/dw format, encodes that text as UTF-8 bytes and
 * Base64-encodes them. deserializeObject decodes Base64 text and reads it back as a Java value.
 * Both bind their input under the name "object" and run through write, which compiles each script
 * once through the config's shared cache.
 */
package com.garletia.connectivity.linkweave.api.util;

import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreterConfig;
import com.garletia.connectivity.linkweave.api.interpreter.ReaderWriterConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.DataWeaveResult;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;

public class SerializationUtil {
    private final DataWeaveScriptingEngine dataWeaveScriptingEngine;
    private final ModelInterpreterConfig modelInterpreterConfig;
    /**
     * Each config names the MIME type used to read the bound input: deserializeObject reads it as
     * plain text, and serializeObject reads it as a Java value.
     */
    private static final ReaderWriterConfig READER_TEXT_CONFIG = new ReaderWriterConfig("text/plain", new HashMap<>());
    private static final ReaderWriterConfig READER_JAVA_CONFIG =
            new ReaderWriterConfig("application/java", new HashMap<>());

    public SerializationUtil(
            DataWeaveScriptingEngine dataWeaveScriptingEngine,
            ModelInterpreterConfig modelInterpreterConfig) {
        this.dataWeaveScriptingEngine = dataWeaveScriptingEngine;
        this.modelInterpreterConfig = modelInterpreterConfig;
    }

    /**
     * A null input returns null without running any script. Otherwise the text/plain output
     * content is turned into a String with toString.
     */
    public @Nullable String serializeObject(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return write(
                        "%dw 2.7 import toBase64 from dw::core::Binaries --- toBase64(write(object,'application/dw',"
                                + "{ignoreSchema: true}) as Binary {encoding: \"UTF-8\"})",
                                ScriptingBindings.apply()
                                        .addBinding("object", object, READER_JAVA_CONFIG.getMimeType(),
                                                READER_JAVA_CONFIG.getProperties()),
                                modelInterpreterConfig.getServiceManager(),
                                "text/plain",
                                Collections.emptyMap())
                        .getContent()
                        .toString();
    }

    /**
     * Takes the Base64 text that serializeObject produces and decodes it to UTF-8 bytes. It parses
     * those bytes as application/dw and returns the application/java output content as is, without
     * a cast.
     */
    public @Nullable Object deserializeObject(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return write(
                        "%dw 2.7 import fromBase64 from dw::core::Binaries --- "
                                + "read(fromBase64(object) as Binary {encoding: \"UTF-8\"},'application/dw', { onlyData: true })",
                                ScriptingBindings.apply()
                                        .addBinding("object", object, READER_TEXT_CONFIG.getMimeType(),
                                                READER_TEXT_CONFIG.getProperties()),
                                modelInterpreterConfig.getServiceManager(),
                                "application/java",
                                Collections.emptyMap())
                        .getContent();
    }

    /**
     * The engine's write takes a Scala immutable map, so the Java properties are copied into one
     * first.
     */
    private DataWeaveResult write(String script, ScriptingBindings bindings, ServiceManager serviceManager,
                                  String outputMimeType, Map<String, Object> properties) {
        scala.collection.immutable.HashMap<String, Object> scalaProperties =
                new scala.collection.immutable.HashMap<>();

        // updated returns a new map each time, so the variable must be reassigned. Both callers
        // pass an empty map, so the loop runs zero times for them.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            scalaProperties = scalaProperties.updated(entry.getKey(), entry.getValue());
        }

        // Compiled scripts are cached by the hash of their source text
        return ((DataWeaveScript) modelInterpreterConfig
                .getCache()
                .computeIfAbsent(String.valueOf(script.hashCode()),
                        k -> dataWeaveScriptingEngine.compile(script, bindings.bindingNames())))
                .write(bindings, serviceManager, outputMimeType, scalaProperties);
    }
}

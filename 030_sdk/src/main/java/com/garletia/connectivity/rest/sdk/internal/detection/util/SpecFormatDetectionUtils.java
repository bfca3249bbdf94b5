/*
 * Decides which Web API spec format a file holds, first from its lower-cased file name ending and
 * then from its content. detectSpecFormat checks that the file exists. For RAML names it reads the
 * text and checks the header. For YAML and JSON names it hands off to parseYaml or parseJson,
 * which read the document tree and inspect the top-level openapi or swagger version. Those helpers
 * return null when nothing matches, and detectSpecFormat turns any null into an
 * IllegalArgumentException, so callers get either a format or an exception.
 */
package com.garletia.connectivity.rest.sdk.internal.detection.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.garletia.connectivity.rest.sdk.internal.webapi.SpecFormat;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.InvalidSourceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

public class SpecFormatDetectionUtils {

    private static final ObjectMapper JSON_OBJECT_MAPPER = new ObjectMapper();
    private static final ObjectMapper YAML_OBJECT_MAPPER = new ObjectMapper(new YAMLFactory());
    private static final String RAML_EXTENSION = "raml";
    private static final String YAML_EXTENSION = "yaml";
    private static final String YML_EXTENSION = "yml";
    private static final String JSON_EXTENSION = "json";
    private static final String RAML_VERSION_1 = "#%RAML 1.0";
    private static final String RAML_VERSION_08 = "#%RAML 0.8";
    private static final String OPENAPI = "openapi";
    private static final String SWAGGER = "swagger";
    /**
     * Version prefixes are compared against the text of the top-level field; the trailing dot
     * means "2.0" matches but "20" does not.
     */
    private static final String SWAGGER_VERSIONS = "2.";
    private static final String OPENAPI_VERSIONS = "3.";

    /**
     * Detects the format of a specific specification in a {@link File}
     *
     * @param spec a file that contains a Web API
     * @return an available HTTP spec {@link SpecFormat}
     * @throws InvalidSourceException in case of the spec file path does not exist
     * @throws IOException if the spec file cannot be read or parsed
     */
    public static SpecFormat detectSpecFormat(File spec) throws InvalidSourceException, IOException {
        Path path = spec.toPath();
        // Lower-casing makes the ending checks case-insensitive, so "API.YAML" takes the YAML
        // branch.
        String fileName = spec.getName().toLowerCase();

        if (Files.notExists(path)) {
            throw new InvalidSourceException(String.format("Spec file [%s] does not exist", path.toAbsolutePath()));
        }

        SpecFormat specFormat = null;
        if (fileName.endsWith(RAML_EXTENSION)) {
            String content = FileUtils.readFileToString(spec, StandardCharsets.UTF_8);
            // The header must sit at the very start of the content; any leading whitespace means
            // no match, so specFormat stays null and the "Cannot auto detect" error below is
            // thrown.
            if (content.startsWith(RAML_VERSION_1)) {
                specFormat = SpecFormat.RAML;
            } else if (content.startsWith(RAML_VERSION_08)) {
                throw new IllegalArgumentException("RAML 0.8 is not supported");
            }
        } else if (fileName.endsWith(YAML_EXTENSION) || fileName.endsWith(YML_EXTENSION)) {
            specFormat = parseYaml(spec);
        } else if (fileName.endsWith(JSON_EXTENSION)) {
            specFormat = parseJson(spec);
        }

        if (specFormat != null) {
            return specFormat;
        }

        throw new IllegalArgumentException("Cannot auto detect spec format");
    }

    private static SpecFormat parseYaml(File file) throws IOException {
        JsonNode root = YAML_OBJECT_MAPPER.readTree(file);
        // The openapi key wins: if it is present with a version outside 3.x, the swagger key is
        // never consulted and null is returned.
        if (root.has(OPENAPI)) {
            // asText also covers an unquoted number, so openapi: 3.0 parsed as a number yields
            // "3.0" and still matches.
            String version = root.get(OPENAPI).asText();
            if (version.startsWith(OPENAPI_VERSIONS)) {
                return SpecFormat.YAML_OAS3;
            }
        } else if (root.has(SWAGGER)) {
            String version = root.get(SWAGGER).asText();
            if (version.startsWith(SWAGGER_VERSIONS)) {
                return SpecFormat.YAML_OAS;
            }
        }

        return null;
    }

    private static SpecFormat parseJson(File file) throws IOException {
        JsonNode root = JSON_OBJECT_MAPPER.readTree(file);
        // This makes the same decision as parseYaml, differing only in the parser used and the
        // JSON enum constants returned.
        if (root.has(OPENAPI)) {
            String version = root.get(OPENAPI).asText();
            if (version.startsWith(OPENAPI_VERSIONS)) {
                return SpecFormat.JSON_OAS3;
            }
        } else if (root.has(SWAGGER)) {
            String version = root.get(SWAGGER).asText();
            if (version.startsWith(SWAGGER_VERSIONS)) {
                return SpecFormat.JSON_OAS;
            }
        }

        return null;
    }

}

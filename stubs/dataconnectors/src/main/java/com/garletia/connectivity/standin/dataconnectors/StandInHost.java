/*
 * Stand-in for the data cloud connector host program: a plain main class, not the real host. It finds the
 * ConnectorFactory implementations on the class path with ServiceLoader, picks one connector by name and calls one
 * Connector method with the attributes given on the command line, then prints the result.
 */
package com.garletia.connectivity.standin.dataconnectors;

import com.salesforce.dataconnectors.api.Connector;
import com.salesforce.dataconnectors.api.ConnectorFactory;
import com.salesforce.dataconnectors.api.ContentConnector;
import com.salesforce.dataconnectors.api.dataproviders.CloseableIterator;
import com.salesforce.dataconnectors.api.dataproviders.DataProvider;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;
import com.salesforce.dataconnectors.api.service.ConnectorServicesProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Usage: {@code StandInHost <connector> <method> [objectName=<name>] [connection.<key>=<value>]
 * [credential.<key>=<value>] [extract.<key>=<value>]}, where method is one of getExtractAttributes, testConnection,
 * getObjects, isObjectValid, getFields, extractData, downloadContent. Feature gates named in the system property
 * {@code gates} (comma separated) are open, all others closed.
 */
public final class StandInHost {

    private StandInHost() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInHost <connector> <method> [objectName=..] [connection.k=v] [credential.k=v] [extract.k=v]");
            System.exit(2);
        }
        Set<String> openGates = Set.of(System.getProperty("gates", "").split(","));
        ConnectorServicesProvider.setGateService(openGates::contains);

        Map<String, Connector> connectors = new LinkedHashMap<>();
        try {
            for (ConnectorFactory factory : ServiceLoader.load(ConnectorFactory.class)) {
                System.out.println("Connector factory " + factory.getClass().getName() + " offers " + factory.getConnectors().keySet());
                connectors.putAll(factory.getConnectors());
            }
        } catch (Throwable e) {
            System.out.println("Loading connector factories failed:");
            printCauses(e);
            System.exit(1);
        }
        Connector connector = connectors.get(args[0]);
        if (connector == null) {
            System.out.println("No connector named " + args[0]);
            System.exit(1);
        }

        String objectName = null;
        Map<String, Map<String, Object>> groups = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] keyValue = args[i].split("=", 2);
            if (keyValue[0].equals("objectName")) {
                objectName = keyValue[1];
            } else {
                String[] groupKey = keyValue[0].split("\\.", 2);
                groups.computeIfAbsent(groupKey[0], g -> new HashMap<>()).put(groupKey[1], keyValue[1]);
            }
        }
        InputAttributes input = InputAttributes.builder()
            .connectorType(connector.getName())
            .connectionAttributes(groups.getOrDefault("connection", Map.of()))
            .credentialAttributes(groups.getOrDefault("credential", Map.of()))
            .extractAttributes(groups.getOrDefault("extract", Map.of()))
            .build();

        try {
            Object result = switch (args[1]) {
                case "getExtractAttributes" -> connector.getExtractAttributes();
                case "testConnection" -> connector.testConnection(input);
                case "getObjects" -> connector.getObjects(input);
                case "isObjectValid" -> connector.isObjectValid(objectName, input);
                case "getFields" -> connector.getFields(objectName, input);
                case "extractData" -> connector.extractData(objectName, input);
                case "downloadContent" -> ((ContentConnector) connector).downloadContent(objectName, input);
                default -> throw new IllegalArgumentException("Unknown method " + args[1]);
            };
            if (result instanceof DataProvider<?> provider) {
                try (CloseableIterator<?> items = provider.get()) {
                    while (items.hasNext()) {
                        System.out.println(items.next());
                    }
                }
            } else {
                System.out.println(result);
            }
        } catch (Exception e) {
            System.out.println(args[1] + " failed:");
            printCauses(e);
            System.exit(1);
        }
    }

    private static void printCauses(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            System.out.println("  " + t);
        }
    }
}

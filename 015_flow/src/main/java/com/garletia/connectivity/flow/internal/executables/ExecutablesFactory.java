/*
 * Converts a FlowConnectorModel into Executables. Operations and triggers become Executables with
 * their per-version data, value and metadata providers become Providers, and connections become
 * ConnectionDescriptions. Each map is keyed by name. Any missing model reference aborts the whole
 * conversion with IllegalArgumentException.
 */
package com.garletia.connectivity.flow.internal.executables;

import com.google.gson.Gson;
import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

public class ExecutablesFactory {

    /**
     * Used only to round-trip each connection's authentication type into a generic Map.
     */
    private final Gson gson = new Gson();

    public Executables fromConnectorModel(FlowConnectorModel connectorModel) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so two operations named
        // "x" make the whole conversion fail; the same holds for the other three maps.
        Map<String, Executable> operations = connectorModel.getOperations().stream().map(this::fromExecutableComponentModel)
                .collect(Collectors.toMap(Executable::getName, Function.identity()));
        Map<String, Executable> triggers = connectorModel.getTriggers().stream().map(this::fromExecutableComponentModel)
                .collect(Collectors.toMap(Executable::getName, Function.identity()));
        Map<String, Provider> valueProviders = connectorModel.getValueProviders().stream().map(this::fromProviderModel)
                .collect(Collectors.toMap(Provider::getName, Function.identity()));
        Map<String, Provider> typeProviders = connectorModel.getMetadataProviders().stream().map(this::fromProviderModel)
                .collect(Collectors.toMap(Provider::getName, Function.identity()));
        // Each connection is cast to BaseConnectionProviderModel, so any other kind fails with
        // ClassCastException. The connector-level test connection is passed along as the fallback.
        List<ConnectionDescription> connections = createConnectionsResolvers(connectorModel.getTestConnection(),
                connectorModel.getConnections().stream().map(BaseConnectionProviderModel.class::cast).toList());
        return Executables.builder()
                .operations(operations)
                .triggers(triggers)
                .valueProviders(valueProviders)
                .typeProviders(typeProviders)
                .connections(connections)
                .build();
    }

    /**
     * Keeps the input order, which matters because Executables.getConnection prefers earlier
     * entries.
     */
    private List<ConnectionDescription> createConnectionsResolvers(@Nullable TestConnectionModel defaultTestConnectionModel,
            List<BaseConnectionProviderModel> connections) {
        List<ConnectionDescription> connectionDescriptionList = new ArrayList<>();
        for (BaseConnectionProviderModel baseConnection : connections) {
            var testConnectionModel = baseConnection.getTestConnection();
            if (testConnectionModel == null) {
                testConnectionModel = defaultTestConnectionModel;
            }
            var connectionDescription = createConnection(baseConnection, testConnectionModel);
            connectionDescriptionList.add(connectionDescription);
        }

        return connectionDescriptionList;
    }

    private ConnectionDescription createConnection(BaseConnectionProviderModel baseConnection,
            @Nullable TestConnectionModel testConnectionModel) {
        // Repeats the caller's fallback: a connection's own test connection wins, otherwise the
        // supplied default is used.
        var actualTestConnectionModel = baseConnection.getTestConnection() == null ? testConnectionModel
                : baseConnection.getTestConnection();

        return ConnectionDescription.builder()
                .authenticationType(gson.fromJson(gson.toJson(baseConnection.getAuthenticationType()), Map.class))
                .testConnectionModelReference(
                        Objects.requireNonNull(actualTestConnectionModel).getModelReference()
                                .orElseThrow(() -> new IllegalArgumentException("Model reference is required")))
                .connectionModelReference(baseConnection.getModelReference()
                        .orElseThrow(() -> new IllegalArgumentException("Model reference is required")))
                .hasExtensions(baseConnection.getHasExtensions())
                .build();
    }

    private Executable fromExecutableComponentModel(ExecutableComponentModel<?> executableComponentModel) {
        // Converts each version separately, keyed by its integer version number.
        Map<Integer, ExecutableVersion> versions = new HashMap<>();
        executableComponentModel.getVersions().forEach(
                (version, executableComponentModelVersion) -> versions.put(version,
                        fromExecutableComponentModelVersion(executableComponentModelVersion)));
        return Executable.builder()
                .name(executableComponentModel.getName())
                .versions(versions)
                .build();
    }

    private ExecutableVersion fromExecutableComponentModelVersion(
            ExecutableComponentModel<?> executableComponentModel) {
        return ExecutableVersion.builder()
                .modelReference(executableComponentModel.getModelReference()
                        .orElseThrow(() -> new IllegalArgumentException("Model reference is required")))
                .paginated(executableComponentModel.isPaginated())
                .build();
    }

    private Provider fromProviderModel(ProviderModel providerModel) {
        return Provider.builder()
                .name(providerModel.getName())
                .modelReference(providerModel.getModelReference()
                        .orElseThrow(() -> new IllegalArgumentException("Model reference is required")))
                .paginated(providerModel instanceof ValueProviderModel vp && vp.isPaginated())
                .build();
    }
}

/*
 * Turns a nested property map into a FlowBaseConnectorModel. Name, display name and operations are
 * required, while model reference, connections, test connection and triggers are optional.
 * Operations and triggers share the same executable-component parsing, which also collects
 * numbered extra versions into a sorted map. Each connection gets an authentication type from
 * AuthenticationTypeDeserializer plus an optional test connection. Required properties go through
 * requireProperty and optional ones through getProperty.
 */
package com.garletia.connectivity.flow.api.persistence;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.getProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;

import com.garletia.connectivity.flow.api.model.FlowBaseConnectorModel;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

public class FlowBasicModelDeserializer
{
	private static final String NAME_PROPERTY = "name";
	private static final String DISPLAY_NAME_PROPERTY = "displayName";
	private static final String MODEL_REFERENCE_PROPERTY = "modelReference";
	private static final String CONNECTIONS_PROPERTY = "connections";
	private static final String TEST_CONNECTION_PROPERTY = "testConnection";
	private static final String OPERATIONS_PROPERTY = "operations";
	private static final String TRIGGERS_PROPERTY = "triggers";
	private static final String AUTHENTICATION_TYPE_PROPERTY = "authenticationType";
	private static final String IS_PAGINATED_PROPERTY = "isPaginated";
	private static final String HAS_EXTENSIONS = "hasExtensions";

	/**
	 * Declared synchronized, so calls on the same instance run one after another; every call
	 * starts from a new builder, so no state carries over between calls.
	 */
	public synchronized FlowBaseConnectorModel<?, ?, ?> deserialize(Map<?, ?> serialized) {
		return new FlowBaseConnectorModel.Builder()
				.withName(requireProperty(serialized, NAME_PROPERTY, String.class))
				.withDisplayName(requireProperty(serialized, DISPLAY_NAME_PROPERTY, String.class))
				.withModelReference(getProperty(serialized, MODEL_REFERENCE_PROPERTY, String.class))
				.withConnections(deserializeConnections(getProperty(serialized, CONNECTIONS_PROPERTY, List.class)))
				.withTestConnection(deserializeTestConnection(getProperty(serialized, TEST_CONNECTION_PROPERTY, Map.class)))
				.withOperations(deserializeOperations(requireProperty(serialized, OPERATIONS_PROPERTY, List.class)))
				.withTriggers(deserializeTriggers(getProperty(serialized, TRIGGERS_PROPERTY, List.class)))
				.build();
	}

	/**
	 * Returns null when no test connection map is given; otherwise only modelReference is read,
	 * and it is optional. Used both at the top level and for each connection.
	 */
	private @Nullable TestConnectionModel deserializeTestConnection(@Nullable Map<String, Object> serialized) {
		if(serialized != null) {
			return new TestConnectionModel.Builder()
					.withModelReference(getProperty(serialized, MODEL_REFERENCE_PROPERTY, String.class)).build();
		}
		return null;
	}

	/**
	 * Operations are required, so unlike triggers there is no null fallback. Each element must be
	 * a map or the cast throws ClassCastException, and toList returns an unmodifiable list in
	 * input order.
	 */
	private List<BaseExecutableComponentModel<?>> deserializeOperations(List<?> serializedOperations) {
		return serializedOperations.stream().<BaseExecutableComponentModel<?>>map(o -> deserializeOperation((Map<?, ?>) o)).toList();
	}

	private BaseExecutableComponentModel<?> deserializeOperation(Map<?, ?> serializedOperation) {
		final var builder = new BaseExecutableComponentModel.ExecutableComponentBuilder();
		deserializeExecutableComponent(serializedOperation, builder);
		return builder.build();
	}

	/**
	 * Fills the caller's builder in place instead of returning a model, so operations and triggers
	 * share this logic. withIsBase(true) marks the top-level entry, while entries under
	 * extraVersions are built with isBase false.
	 */
	private void deserializeExecutableComponent(Map<?, ?> serializedOperation, BaseExecutableComponentModel.ExecutableComponentBuilder builder) {
		final var name = requireProperty(serializedOperation, NAME_PROPERTY, String.class);
		builder
				.withName(name)
				.withModelReference(getProperty(serializedOperation, MODEL_REFERENCE_PROPERTY, String.class))
				.withIsPaginated(requireProperty(serializedOperation, IS_PAGINATED_PROPERTY, Boolean.class))
				.withIsBase(true);
		// extraVersions is optional; when present, it maps a version key to a map holding
		// isPaginated and modelReference.
		var extraVersionsMap = getProperty(serializedOperation, "extraVersions", Map.class);
		if(extraVersionsMap != null) {
			// TreeMap keeps versions in ascending numeric order, so keys "10" and "2" come out as
			// 2 then 10, not in string order.
			NavigableMap<Integer, BaseExecutableComponentModel<?>> extraVersions = new TreeMap<>();
			// One builder is reused for every version: each iteration overwrites isPaginated and
			// modelReference before build, while name and isBase stay as set here.
			var implementationBuilder = new BaseExecutableComponentModel.ExecutableComponentBuilder();
			implementationBuilder.withIsBase(false);
			implementationBuilder.withName(name);
			extraVersionsMap.forEach((version, versionObject) -> {
				var versionMap = (Map<?, ?>)versionObject;
				// Version keys may arrive either as strings or as numbers
				var versionNumber = version instanceof String s ? Integer.parseInt(s) : ((Number) version).intValue();
				// Unlike the base entry, each version must supply its own modelReference, since
				// requireProperty is used here.
				implementationBuilder.withIsPaginated(requireProperty(versionMap, "isPaginated", Boolean.class));
				implementationBuilder.withModelReference(requireProperty(versionMap, "modelReference", String.class));
				extraVersions.put(versionNumber, implementationBuilder.build());
			});
			// Versions are attached only when extraVersions exists; otherwise withVersions is
			// never called.
			builder.withVersions(extraVersions);
		}
	}

	/**
	 * Triggers are optional: a missing list is treated as empty instead of failing.
	 */
	private List<BaseExecutableComponentModel<?>> deserializeTriggers(@Nullable List<?> serializedTriggers) {
		return Objects.requireNonNullElse(serializedTriggers, List.of()).stream().<BaseExecutableComponentModel<?>>map(m -> deserializeTrigger((Map<?, ?>) m)).toList();
	}

	/**
	 * Parses triggers exactly like operations, through deserializeExecutableComponent with a fresh
	 * builder.
	 */
	private BaseExecutableComponentModel<?> deserializeTrigger(Map<?, ?> serializedTrigger) {
		final var builder = new BaseExecutableComponentModel.ExecutableComponentBuilder();
		deserializeExecutableComponent(serializedTrigger, builder);
		return builder.build();
	}

	/**
	 * A missing connections list yields an empty list. Each entry must provide authenticationType
	 * and hasExtensions, while modelReference and testConnection are optional.
	 */
	private List<BaseConnectionProviderModel> deserializeConnections(@Nullable List<Map<String, Object>> serializedConnections) {
		if (serializedConnections == null) {
			return List.of();
		}
		return serializedConnections.stream()
				.map(serializedConnection -> new BaseConnectionProviderModel.Builder()
						.withModelReference(getProperty(serializedConnection, MODEL_REFERENCE_PROPERTY, String.class))
						.authenticationType(new AuthenticationTypeDeserializer().deserializeAuthenticationType(
								requireProperty(serializedConnection, AUTHENTICATION_TYPE_PROPERTY, Map.class)))
						.testConnection(deserializeTestConnection(getProperty(serializedConnection, TEST_CONNECTION_PROPERTY, Map.class)))
						.hasExtensions(requireProperty(serializedConnection, HAS_EXTENSIONS, Boolean.class))
						.build()).toList();
	}
}

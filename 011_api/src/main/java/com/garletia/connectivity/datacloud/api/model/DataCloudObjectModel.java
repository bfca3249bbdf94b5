/*
 * Describes one object as an immutable value: its name and ObjectType, a TypeModel for its
 * metadata, the component that resolves it, an optional content provider, a rate-limit map for
 * each of those two components, optional dependency and container functions, display and handler
 * settings, and its connection. Instances come from the nested Builder, whose createInstance
 * checks the five required values and passes everything else through unchanged, nulls included.
 * Every field is final except dependsOn, which neither the constructor nor the builder sets, so it
 * starts null and a link between two models can only be made after both exist.
 */
package com.garletia.connectivity.datacloud.api.model;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.salesforce.dataconnectors.api.model.metadata.ObjectType;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
public class DataCloudObjectModel extends Model {
  private final String name;
  private final ObjectType type;
  private final TypeModel metadataType;
  private final ExecutableComponentModel<?> resolvedBy;
  private final @Nullable ExecutableComponentModel<?> contentProvider;
  /**
   * Both rate-limit maps are kept exactly as passed, by direct assignment, and either may be null;
   * one goes with resolvedBy and the other with contentProvider.
   */
  private final @Nullable Map<String, RateLimitConfigurationModel> resolvedByRateLimiterConfigs;
  private final @Nullable Map<String, RateLimitConfigurationModel>
      contentProviderRateLimiterConfigs;
  private final @Nullable Function<List<Object>, Object> dependencyBinding;
  private final @Nullable Function<List<Map<String, Object>>, Boolean> dependencyConditional;
  @Setter private @Nullable DataCloudObjectModel dependsOn;
  private final @Nullable TestConnectionModel testConnection;
  private final @Nullable Function<List<Object>, Object> isContainer;
  private final @Nullable Function<List<Object>, Object> containerBinding;
  private final boolean doProcessContainer;
  /**
   * Because the boolean is already named isHidden, Lombok's getter is isHidden() rather than
   * isIsHidden(), while doProcessContainer gets isDoProcessContainer().
   */
  private final boolean isHidden;
  private final @Nullable CustomHandler customHandler;
  private final DataCloudConnectionModel connectionModel;

  /** Creates a new instance of {@code DataCloudObjectModel}. */
  public DataCloudObjectModel(
      @Nullable String modelReference,
      String name,
      ObjectType type,
      TypeModel metadataType,
      ExecutableComponentModel<?> resolvedBy,
      @Nullable ExecutableComponentModel<?> contentProvider,
      @Nullable Map<String, RateLimitConfigurationModel> resolvedByRateLimiterConfigs,
      @Nullable Map<String, RateLimitConfigurationModel> contentProviderRateLimiterConfigs,
      @Nullable TestConnectionModel testConnection,
      @Nullable Function<List<Map<String, Object>>, Boolean> dependencyConditional,
      @Nullable Function<List<Object>, Object> dependencyBinding,
      @Nullable Function<List<Object>, Object> isContainer,
      @Nullable Function<List<Object>, Object> containerBinding,
      boolean doProcessContainer,
      boolean isHidden,
      @Nullable CustomHandler customHandler,
      DataCloudConnectionModel connectionModel) {
    // Parameters are positional and not in field order: testConnection comes ninth and
    // dependencyConditional precedes dependencyBinding; isContainer and containerBinding share one
    // type, so swapping them would still compile.
    super(modelReference);
    this.name = name;
    this.type = type;
    this.metadataType = metadataType;
    this.resolvedBy = resolvedBy;
    this.contentProvider = contentProvider;
    this.resolvedByRateLimiterConfigs = resolvedByRateLimiterConfigs;
    this.contentProviderRateLimiterConfigs = contentProviderRateLimiterConfigs;
    this.dependencyBinding = dependencyBinding;
    this.dependencyConditional = dependencyConditional;
    this.isContainer = isContainer;
    this.containerBinding = containerBinding;
    this.doProcessContainer = doProcessContainer;
    this.isHidden = isHidden;
    this.customHandler = customHandler;
    this.connectionModel = connectionModel;
    this.testConnection = testConnection;
  }

  /**
   * Each with-method stores one value and returns the same builder, and createInstance turns the
   * collected values into the model; modelReference is inherited from Model.Builder.
   */
  public static class Builder extends Model.Builder<DataCloudObjectModel, DataCloudObjectModel.Builder> {
    private @Nullable String name;
    private @Nullable ObjectType type;
    private @Nullable TypeModel metadataType;
    private @Nullable ExecutableComponentModel<?> contentProvider;
    private @Nullable ExecutableComponentModel<?> resolvedBy;
    private @Nullable TestConnectionModel testConnection;
    private @Nullable Function<List<Object>, Object> dependencyBinding;
    private @Nullable Map<String, RateLimitConfigurationModel> resolvedByRateLimiterConfigs;
    private @Nullable Map<String, RateLimitConfigurationModel> contentProviderRateLimiterConfigs;
    private @Nullable Function<List<Map<String, Object>>, Boolean> dependencyConditional;
    private @Nullable Function<List<Object>, Object> isContainer;
    private @Nullable Function<List<Object>, Object> containerBinding;
    /**
     * Both booleans keep Java's default of false unless their with-method is called.
     */
    private boolean doProcessContainer;
    private boolean isHidden;
    private @Nullable CustomHandler customHandler;
    /**
     * Named connection here but handed to the model's connectionModel field, and required when the
     * instance is created.
     */
    private @Nullable DataCloudConnectionModel connection;

    public Builder withName(String name) {
      this.name = name;
      return getThis();
    }

    /**
     * The raw string is converted by ObjectType.fromValue at this call, so any rejection of the
     * value happens here rather than in createInstance.
     */
    public Builder withType(String type) {
      this.type = ObjectType.fromValue(type);
      return getThis();
    }

    public Builder withMetadataType(TypeModel metadataType) {
      this.metadataType = metadataType;
      return getThis();
    }

    public Builder withResolvedBy(ExecutableComponentModel<?> resolvedBy) {
      this.resolvedBy = resolvedBy;
      return getThis();
    }

    public Builder withContentProvider(ExecutableComponentModel<?> contentProvider) {
      this.contentProvider = contentProvider;
      return getThis();
    }

    public Builder withDependencyBinding(Function<List<Object>, Object> dependencyBinding) {
      this.dependencyBinding = dependencyBinding;
      return getThis();
    }

    public Builder withIsContainer(Function<List<Object>, Object> isContainer) {
      this.isContainer = isContainer;
      return getThis();
    }

    public Builder withContainerBinding(Function<List<Object>, Object> containerBinding) {
      this.containerBinding = containerBinding;
      return getThis();
    }

    public Builder withDoProcessContainer(boolean doProcessContainer) {
      this.doProcessContainer = doProcessContainer;
      return getThis();
    }

    public Builder withIsHidden(boolean isHidden) {
      this.isHidden = isHidden;
      return getThis();
    }

    public Builder withResolvedByRateLimiterConfigs(Map<String, RateLimitConfigurationModel> resolvedByRateLimiterConfigs) {
      this.resolvedByRateLimiterConfigs = resolvedByRateLimiterConfigs;
      return getThis();
    }

    public Builder withContentProviderRateLimiterConfigs(
        Map<String, RateLimitConfigurationModel> contentProviderRateLimiterConfigs) {
      this.contentProviderRateLimiterConfigs = contentProviderRateLimiterConfigs;
      return getThis();
    }

    /**
     * CustomHandler.fromValue yields an Optional; when it is empty the field becomes null, which
     * also clears a handler set by an earlier call, and no error is raised here.
     */
    public Builder withCustomHandler(@Nullable String customHandler) {
      this.customHandler = CustomHandler.fromValue(customHandler).orElse(null);
      return getThis();
    }

    public Builder withDependencyConditional(Function<List<Map<String, Object>>, Boolean> dependencyConditional) {
      this.dependencyConditional = dependencyConditional;
      return getThis();
    }

    public Builder withConnection(DataCloudConnectionModel connection) {
      this.connection = connection;
      return getThis();
    }

    public Builder withTestConnection(TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return getThis();
    }

    @Override
    protected DataCloudObjectModel createInstance() {
      // Requires name, type, metadataType, resolvedBy and connection; a missing one throws
      // NullPointerException whose message is the field name, so a builder never given
      // withConnection fails with the message connection. All other values may be null.
      return new DataCloudObjectModel(
          modelReference,
          Objects.requireNonNull(name, "name"),
          Objects.requireNonNull(type, "type"),
          Objects.requireNonNull(metadataType, "metadataType"),
          Objects.requireNonNull(resolvedBy, "resolvedBy"),
          contentProvider,
          resolvedByRateLimiterConfigs,
          contentProviderRateLimiterConfigs,
          testConnection,
          dependencyConditional,
          dependencyBinding,
          isContainer,
          containerBinding,
          doProcessContainer,
          isHidden,
          customHandler,
          Objects.requireNonNull(connection, "connection"));
    }

    /**
     * Returns this builder typed as the subclass so the inherited builder methods and the
     * with-methods chain without casts.
     */
    @Override
    protected Builder getThis() {
      return this;
    }
  }
}

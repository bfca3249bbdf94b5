/*
 * Holds a connector's full description: identity, version, vendor, category, connection providers,
 * test connection, operations, triggers, value providers and metadata providers. The constructor
 * is private, so instances are made only through the nested Builder. Its with setters just store
 * values, and createInstance runs validate first. validate collects every missing or blank
 * required field into one newline-separated message drawn from ValidationMessages and throws
 * IllegalStateException if there is any. List fields default to empty in the builder.
 * getValueProvider looks a value provider up by name.
 */
package com.garletia.connectivity.mule.internal.model;

import static com.garletia.connectivity.mule.internal.model.ValidationMessages.CATEGORY_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.CONNECTION_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.DESCRIPTION_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.DISPLAY_NAME_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.MODEL_REFERENCE_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.NAME_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.OPERATION_OR_TRIGGER_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.TESTCONNECTION_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.VENDOR_REQUIRED;
import static com.garletia.connectivity.mule.internal.model.ValidationMessages.VERSION_REQUIRED;

import com.garletia.connectivity.linkweave.api.model.ConnectorModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.io.Serializable;
import java.util.List;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullUnmarked;
import org.mule.runtime.api.meta.Category;

/**
 * Under JSpecify, the nullness of types in this class is unspecified, so nothing here is declared
 * null-safe.
 */
@NullUnmarked
public class MuleConnectorModel extends ConnectorModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String version;
  private final String description;
  private final String vendor;
  private final Category category;
  /**
   * Stored as the reference the builder held. getConnections hands out a copy, while the other
   * list getters return the stored list itself.
   */
  private final List<MuleConnectionProviderModel> connectionProviderModelList;
  private final TestConnectionModel testConnectionModel;
  private final List<OperationModel> operations;
  private final List<TriggerModel> triggers;
  private final List<ValueProviderModel> valueProviders;
  private final List<MetadataProviderModel> metadataProviders;

  private MuleConnectorModel(String name, String displayName, String version, String description, String vendor,
                             Category category, List<MuleConnectionProviderModel> connectionProviderModelList,
                             TestConnectionModel testConnectionModel, List<OperationModel> operations,
                             List<TriggerModel> triggers, List<ValueProviderModel> valueProviders,
                             List<MetadataProviderModel> metadataProviders, String modelReference) {
    // Name, display name and model reference are held by ConnectorModel. The fourth argument is
    // passed as null.
    super(modelReference, name, displayName, null);
    this.version = version;
    this.description = description;
    this.vendor = vendor;
    this.category = category;
    this.connectionProviderModelList = connectionProviderModelList;
    this.testConnectionModel = testConnectionModel;
    this.operations = operations;
    this.triggers = triggers;
    this.valueProviders = valueProviders;
    this.metadataProviders = metadataProviders;
  }

  public String getVersion() {
    return version;
  }

  public Category getCategory() {
    return category;
  }

  public String getDescription() {
    return description;
  }

  public String getVendor() {
    return vendor;
  }

  /**
   * List.copyOf returns an unmodifiable copy, so callers cannot change the stored list through it.
   * It throws NullPointerException if the list contains a null element.
   */
  public List<MuleConnectionProviderModel> getConnections() {
    return List.copyOf(connectionProviderModelList);
  }

  public TestConnectionModel getTestConnection() {
    return testConnectionModel;
  }

  /**
   * Returns the stored list directly, so changes made through whoever holds that list are visible
   * here.
   */
  public List<ValueProviderModel> getValueProviders() {
    return valueProviders;
  }

  /**
   * Scans in list order and returns the first provider whose getName equals the reference, so with
   * duplicate names the earlier one wins. With no match, including a null reference, it throws
   * IllegalStateException naming the reference.
   */
  public ValueProviderModel getValueProvider(String valueProviderReference) {
    return getValueProviders().stream()
        .filter(provider -> provider.getName().equals(valueProviderReference))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("Value provider not found: " + valueProviderReference));
  }

  public List<MetadataProviderModel> getMetadataProviders() {
    return metadataProviders;
  }

  public List<OperationModel> getOperations() {
    return operations;
  }

  public List<TriggerModel> getTriggers() {
    return triggers;
  }

  /**
   * Fields are concatenated with no separator between them. For example, name a and display name b
   * render as name='a'displayName='b'. Value and metadata providers are not included.
   */
  @Override
  public String toString() {
    return "MuleConnectorModel{" +
        "name='" + getName() + "\'" +
        "displayName='" + getDisplayName() + "\'" +
        "version='" + version + "\'" +
        "description='" + description + "\'" +
        "vendor='" + vendor + "\'" +
        "modelReference='" + modelReference + "\'" +
        "category=" + category +
        "\'connections='" + connectionProviderModelList +
        "\'testConnection='" + testConnectionModel +
        "\'operations='" + operations +
        "\'triggers='" + triggers + "\'" +
        "}";
  }

  /**
   * name, displayName and modelReference are inherited from ConnectorModel.Builder and are checked
   * in validate alongside this builder's own fields.
   */
  public static class Builder
      extends ConnectorModel.Builder<@NonNull MuleConnectorModel, MuleConnectorModel.@NonNull Builder> {

    private String version;
    private String description;
    private String vendor;
    private Category category;

    /**
     * Defaults to an empty list rather than null, yet validate still rejects an empty list, so at
     * least one connection must be supplied.
     */
    private List<MuleConnectionProviderModel> connectionProviderModelList = List.of();

    /**
     * Has no default, so it stays null until withTestConnection is called, and validate requires
     * it.
     */
    private TestConnectionModel testConnectionModel;

    /**
     * Both default to empty. The build passes as long as at least one of the two lists has an
     * element.
     */
    private List<OperationModel> operations = List.of();
    private List<TriggerModel> triggers = List.of();

    /**
     * Value and metadata providers are optional, and the empty default is accepted by validate.
     */
    private List<ValueProviderModel> valueProviders = List.of();

    private List<MetadataProviderModel> metadataProviders = List.of();

    /**
     * validate runs before construction, so a model with a missing required field is never built.
     * Lists are passed by reference, so the model shares them with whoever supplied them.
     */
    @Override
    protected MuleConnectorModel createInstance() {
      validate();
      return new MuleConnectorModel(name, displayName, version, description, vendor, category,
                                    connectionProviderModelList, testConnectionModel, operations, triggers, valueProviders,
                                    metadataProviders, modelReference);
    }

    @Override
    protected MuleConnectorModel.Builder getThis() {
      return this;
    }

    /**
     * Each setter only stores its argument, null included. Required values are checked only when
     * createInstance calls validate.
     */
    public MuleConnectorModel.Builder withVersion(String version) {
      this.version = version;
      return this;
    }

    public MuleConnectorModel.Builder withCategory(Category category) {
      this.category = category;
      return this;
    }

    public MuleConnectorModel.Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public MuleConnectorModel.Builder withVendor(String vendor) {
      this.vendor = vendor;
      return this;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public MuleConnectorModel.Builder withConnections(List<MuleConnectionProviderModel> connectionProviderModelList) {
      this.connectionProviderModelList = connectionProviderModelList;
      return this;
    }

    public MuleConnectorModel.Builder withTestConnection(TestConnectionModel testConnectionModel) {
      this.testConnectionModel = testConnectionModel;
      return this;
    }

    public Builder withOperations(List<OperationModel> operations) {
      this.operations = operations;
      return this;
    }

    public Builder withTriggers(List<TriggerModel> triggers) {
      this.triggers = triggers;
      return this;
    }

    public Builder withValueProviders(List<ValueProviderModel> valueProviders) {
      this.valueProviders = valueProviders;
      return this;
    }

    public Builder withMetadataProviders(List<MetadataProviderModel> metadataProviders) {
      this.metadataProviders = metadataProviders;
      return this;
    }

    /**
     * Checks every rule instead of stopping at the first failure, appending one message per line.
     * For example, a builder with only a name set fails with nine lines: display name, version,
     * description, vendor, category, model reference, connection, test connection, and operation
     * or trigger.
     */
    private void validate() throws IllegalStateException {
      StringBuilder messages = new StringBuilder();

      // isBlank treats an empty string or one made only of whitespace as missing, the same as
      // null.
      if (this.name == null || this.name.isBlank()) {
        messages.append(NAME_REQUIRED).append("\n");
      }

      if (this.displayName == null || this.displayName.isBlank()) {
        messages.append(DISPLAY_NAME_REQUIRED).append("\n");
      }

      if (this.version == null || this.version.isBlank()) {
        messages.append(VERSION_REQUIRED).append("\n");
      }

      if (this.description == null || this.description.isBlank()) {
        messages.append(DESCRIPTION_REQUIRED).append("\n");
      }

      if (this.vendor == null || this.vendor.isBlank()) {
        messages.append(VENDOR_REQUIRED).append("\n");
      }

      // Category is an object, so only null counts as missing.
      if (this.category == null) {
        messages.append(CATEGORY_REQUIRED).append("\n");
      }

      if (this.modelReference == null || this.modelReference.isBlank()) {
        messages.append(MODEL_REFERENCE_REQUIRED).append("\n");
      }

      // Null is checked too, because withConnections can replace the empty default with null.
      if (isEmptyOrNull(this.connectionProviderModelList)) {
        messages.append(CONNECTION_REQUIRED).append("\n");
      }

      if (this.testConnectionModel == null) {
        messages.append(TESTCONNECTION_REQUIRED).append("\n");
      }

      validateOperationsAndTriggers(messages);

      // When nothing was appended, validation passes and the method returns normally.
      if (!messages.isEmpty()) {
        throw new IllegalStateException(messages.toString());
      }
    }

    /**
     * Treats null and empty alike, so a list cleared by a setter fails the same way as one never
     * filled.
     */
    private boolean isEmptyOrNull(List<?> list) {
      return list == null || list.isEmpty();
    }

    /**
     * Fails only when both lists are null or empty. For example, no operations and one trigger
     * passes.
     */
    private void validateOperationsAndTriggers(StringBuilder messages) {
      if (isEmptyOrNull(operations) && isEmptyOrNull(triggers)) {
        messages.append(OPERATION_OR_TRIGGER_REQUIRED).append("\n");
      }
    }

  }
}

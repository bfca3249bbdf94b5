/*
 * Describes a connector as a model with final fields, created through a nested builder that
 * collects name, version, release status, description, vendor, since, icons, connections,
 * providers and a test connection. The builder's build runs validate first, and only then creates
 * the instance. The constructor derives a developer name from the connector name. It uses the same
 * WORD pattern that validation uses to reject names with no letters or digits, or whose derived
 * name is too long. Value and metadata providers are looked up by exact name, and a missing name
 * fails.
 */
package com.garletia.connectivity.flow.api.model;

import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Adds connector-level descriptive data and provider lists to the shared base model, fixing its
 * connection, operation and trigger types.
 */
public class FlowConnectorModel
    extends FlowBaseConnectorModel<FlowConnectionProviderModel, FlowOperationModel, TriggerModel> {

  @Serial
  private static final long serialVersionUID = 1L;

  private final String version;
  private final String developerName;
  private final ReleaseStatus releaseStatus;
  private final String description;
  private final String vendor;
  private final String since;
  private final List<IconMetadata> icons;
  private final List<ValueProviderModel> valueProviders;
  private final List<MetadataProviderModel> metadataProviders;

  protected FlowConnectorModel(final String name,
                               final String displayName,
                               final @Nullable String instructions,
                               final String version,
                               final ReleaseStatus releaseStatus,
                               final String description,
                               final String vendor,
                               final String since,
                               final List<IconMetadata> icons,
                               final List<FlowConnectionProviderModel> connections,
                               final List<FlowOperationModel> operations,
                               final List<TriggerModel> triggers,
                               final List<ValueProviderModel> valueProviders,
                               final List<MetadataProviderModel> metadataProviders,
                               final @Nullable TestConnectionModel testConnection,
                               final @Nullable String modelReference) {
    super(name, displayName, instructions, connections, operations, triggers, testConnection, modelReference);
    this.version = version;
    this.releaseStatus = releaseStatus;
    this.description = description;
    this.vendor = vendor;
    this.since = since;
    this.icons = icons;
    this.valueProviders = valueProviders;
    this.metadataProviders = metadataProviders;

    // Runs after super, so getName() already returns the name passed in; a name with no WORD match
    // makes buildDeveloperName throw IllegalArgumentException, and the constructor fails.
    this.developerName = FlowConnectorModel.buildDeveloperName(getName());
  }

  @Deprecated
  public String getVersion() {
    return version;
  }

  @Deprecated
  public ReleaseStatus getReleaseStatus() {
    return releaseStatus;
  }

  public String getDescription() {
    return description;
  }

  public String getVendor() {
    return vendor;
  }

  public String getSince() {
    return since;
  }

  public String getDeveloperName() {
    return developerName;
  }

  /**
   * At each position the alternatives are tried left to right, so an uppercase run also swallows
   * the lowercase letters after it; characters matching none of them, such as spaces or hyphens,
   * only separate words and are dropped.
   */
  private static final Pattern WORD = Pattern.compile(
                                                      "\\p{Lu}+\\p{Ll}*" // 1) Capitalized words or acronyms
                                                          + "|\\p{N}+" // or 2) Digit only names
                                                          + "|\\p{Ll}+"); // or 3) words with no capitals

  /**
   * Joins every WORD match in title case, with the rest of each word lower-cased in the root
   * locale so the result does not depend on the default locale. Example: "my-HTTPServer2go"
   * matches "my", "HTTPServer", "2" and "go", which gives "MyHttpserver2Go"; upper-casing a digit
   * leaves it unchanged. Throws IllegalArgumentException when nothing matches, as for an empty or
   * punctuation-only name.
   */
  static String buildDeveloperName(final String name) {
    final Matcher m = WORD.matcher(name);
    final StringBuilder sb = new StringBuilder();
    while (m.find()) {
      final String w = m.group();
      // Works on code points rather than chars, so a supplementary letter at the start of a word
      // is upper-cased whole, and charCount skips both of its surrogate units.
      final int first = w.codePointAt(0);
      sb.appendCodePoint(Character.toUpperCase(first));
      sb.append(w.substring(Character.charCount(first)).toLowerCase(Locale.ROOT));
    }
    if (sb.isEmpty()) {
      throw new IllegalArgumentException("Can't build a connector developer name from name '" + name + "'.");
    }
    return sb.toString();
  }

  /**
   * Joins display name and version with one space, for example "Orders" and "1.0" give "Orders
   * 1.0"; toString also calls it.
   */
  @Deprecated(forRemoval = true)
  public String getMasterLabel() {
    return String.format("%s %s", getDisplayName(), getVersion());
  }

  public List<IconMetadata> getIcons() {
    return icons;
  }

  public List<ValueProviderModel> getValueProviders() {
    return valueProviders;
  }

  public List<MetadataProviderModel> getMetadataProviders() {
    return metadataProviders;
  }

  /**
   * Scans the list for an exact, case-sensitive name; with duplicates the first in list order
   * wins, and no match throws IllegalStateException.
   */
  public MetadataProviderModel getMetadataProvider(final String name) {
    return getMetadataProviders().stream().filter(provider -> provider.getName().equals(name)).findFirst()
        .orElseThrow(() -> new IllegalStateException("Cannot find metadata provider '" + name + "'"));
  }

  /**
   * Same lookup as getMetadataProvider, over the value providers.
   */
  public ValueProviderModel getValueProvider(final String name) {
    return getValueProviders().stream().filter(valueProvider -> valueProvider.getName().equals(name)).findFirst()
        .orElseThrow(() -> new IllegalStateException("Cannot find value provider '" + name + "'"));
  }

  /**
   * Includes the derived developer name and master label along with the inherited fields; the
   * lists print through their own toString.
   */
  @Override
  public String toString() {
    return "FlowConnectorModel{" +
        "name='" + getName() + '\'' +
        ", displayName='" + getDisplayName() + '\'' +
        ", version='" + version + '\'' +
        ", releaseStatus='" + releaseStatus + '\'' +
        ", instructions='" + getInstructions() + '\'' +
        ", description='" + description + '\'' +
        ", vendor='" + vendor + '\'' +
        ", since='" + since + '\'' +
        ", developerName='" + getDeveloperName() + '\'' +
        ", masterLabel='" + getMasterLabel() + '\'' +
        ", modelReference='" + modelReference + '\'' +
        ", icon='" + icons + '\'' +
        ", connections='" + connections + '\'' +
        ", operations='" + operations + '\'' +
        ", triggers='" + triggers + '\'' +
        ", testConnection='" + testConnection + '\'' +
        ", valueProviders='" + valueProviders + '\'' +
        ", metadataProviders='" + metadataProviders + '\'' +
        '}';
  }

  /**
   * Builds through chained with-methods, then build calls validate before createInstance, so bad
   * input yields one IllegalStateException that lists every problem instead of failing on the
   * first null.
   */
  public static class Builder
      extends AbstractBuilder<FlowConnectionProviderModel, FlowOperationModel, TriggerModel, FlowConnectorModel.Builder, FlowConnectorModel> {

    /**
     * Limit, in UTF-16 chars, on the derived developer name rather than on the raw name.
     */
    private final static int MAX_CONNECTOR_NAME_LENGTH = 20;
    /**
     * Lower-cased developer names that are exempt from the length limit.
     */
    private final static Set<String> EXCLUDED_CONNECTORS =
        Set.of(
               "abstractcompanyenrichment",
               "abstractemailvalidator",
               "abstractphonevalidator",
               "ciscodefenseorchestrator",
               "dynamics365businesscentral",
               "salesforcecommercecloud",
               "salesforcemarketingcloud");

    private @Nullable String version;
    private @Nullable ReleaseStatus releaseStatus;
    private @Nullable String description;
    private @Nullable String vendor;
    private @Nullable String since;
    private @Nullable List<IconMetadata> icons;
    /**
     * These two start as empty lists, unlike the nullable fields above, so a builder that never
     * sets providers hands empty lists to the model.
     */
    private List<ValueProviderModel> valueProviders = new ArrayList<>();
    private List<MetadataProviderModel> metadataProviders = new ArrayList<>();

    @Override
    protected FlowConnectorModel createInstance() {
      // Repeats the null checks because createInstance does not call validate itself; icons,
      // operations and triggers fall back to empty lists, while instructions and testConnection
      // are passed through even when null.
      return new FlowConnectorModel(
                                    Objects.requireNonNull(name, "name"),
                                    Objects.requireNonNull(displayName, "displayName"),
                                    instructions,
                                    Objects.requireNonNull(version, "version"),
                                    Objects.requireNonNull(releaseStatus, "releaseStatus"),
                                    Objects.requireNonNull(description, "description"),
                                    Objects.requireNonNull(vendor, "vendor"),
                                    Objects.requireNonNull(since, "since"),
                                    Objects.requireNonNullElse(icons, List.of()),
                                    Objects.requireNonNull(connections, "connections"),
                                    Objects.requireNonNullElse(operations, List.of()),
                                    Objects.requireNonNullElse(triggers, List.of()),
                                    valueProviders,
                                    metadataProviders,
                                    testConnection,
                                    Objects.requireNonNull(modelReference, "modelReference"));
    }

    @Override
    protected FlowConnectorModel.Builder getThis() {
      return this;
    }

    public FlowConnectorModel.Builder withVersion(final String version) {
      this.version = version;
      return this;
    }

    public FlowConnectorModel.Builder withReleaseStatus(final ReleaseStatus releaseStatus) {
      this.releaseStatus = releaseStatus;
      return this;
    }

    public FlowConnectorModel.Builder withDescription(final String description) {
      this.description = description;
      return this;
    }

    public FlowConnectorModel.Builder withVendor(final String vendor) {
      this.vendor = vendor;
      return this;
    }

    public FlowConnectorModel.Builder withSince(final String since) {
      this.since = since;
      return this;
    }

    public FlowConnectorModel.Builder withIcons(final List<IconMetadata> icons) {
      this.icons = icons;
      return this;
    }

    public FlowConnectorModel.Builder withValueProviders(List<ValueProviderModel> valueProviders) {
      this.valueProviders = valueProviders;
      return this;
    }

    public FlowConnectorModel.Builder withMetadataProviders(List<MetadataProviderModel> metadataProviders) {
      this.metadataProviders = metadataProviders;
      return this;
    }

    private void validate()
        throws IllegalStateException {
      // Gathers one line per problem so that a single exception message reports every failure.
      final var messages = new StringBuilder();
      // The name checks are chained with else-if because the length check calls
      // buildDeveloperName, which throws IllegalArgumentException on a name with no WORD match; it
      // therefore runs only once a match is confirmed.
      if (name == null || name.isBlank())
        messages.append("Name is required\n");
      else if (!WORD.matcher(name).find())
        messages.append("Name '" + name + "' holds no letters or digits\n");
      else if (isDeveloperNameLengthInvalid(name))
        messages.append("Name '" + name + "' produces a developer name longer than " + MAX_CONNECTOR_NAME_LENGTH
            + " characters\n");
      if (displayName == null || displayName.isBlank())
        messages.append("DisplayName is required\n");
      if (version == null || version.isBlank())
        messages.append("Version is required\n");
      if (releaseStatus == null)
        messages.append("ReleaseStatus is required\n");
      if (description == null || description.isBlank())
        messages.append("Description is required\n");
      if (vendor == null || vendor.isBlank())
        messages.append("Vendor is required\n");
      if (since == null || since.isBlank())
        messages.append("Since is required\n");
      if (modelReference == null || modelReference.isBlank())
        messages.append("modelReference is required\n");
      // Icons and connections must be present and non-empty, while operations and triggers may be
      // left unset.
      if (isEmptyOrNull(icons))
        messages.append("At least one IconMetadata is required\n");
      if (isEmptyOrNull(connections))
        messages.append("At least one Connection Definition is required\n");
      if (testConnection == null)
        messages.append("Test Connection Model is required\n");
      if (!messages.isEmpty()) {
        throw new IllegalStateException(messages.toString());
      }
    }

    /**
     * Derives the developer name, skips names in the exemption set, then compares the length with
     * the limit. Example: "Global Customer Relationship" gives "GlobalCustomerRelationship", 26
     * chars, which is invalid; "Orders API" gives "OrdersApi", 9 chars, which is valid. Throws
     * IllegalArgumentException for a name with no WORD match, so callers must check that first.
     */
    static boolean isDeveloperNameLengthInvalid(final String connectorName) {
      final var developerName = buildDeveloperName(connectorName);

      // Lower-casing makes the exemption ignore case, so any casing of an excluded name finds its
      // set entry.
      if (EXCLUDED_CONNECTORS.contains(developerName.toLowerCase(Locale.ROOT))) {
        return false;
      }

      return developerName.length() > FlowConnectorModel.Builder.MAX_CONNECTOR_NAME_LENGTH;
    }

    private static boolean isEmptyOrNull(final @Nullable List<?> list) {
      return list == null || list.isEmpty();
    }

    @Override
    public FlowConnectorModel build()
        throws IllegalStateException {
      // Validation must come first, or the null checks in createInstance would stop at the first
      // missing field with a NullPointerException.
      validate();
      return createInstance();
    }

  }

}

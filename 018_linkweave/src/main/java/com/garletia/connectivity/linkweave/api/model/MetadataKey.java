/*
 * Lists the metadata keys a connector type can carry, each paired with the camel-case name that
 * DataWeave code uses for it. getKey returns that name, not the constant name: HELP_TEXT gives
 * "helpText".
 */
package com.garletia.connectivity.linkweave.api.model;

/**
 * The metadata keys that connector types carry, with the name used in DataWeave.
 */
public enum MetadataKey {
  LABEL("label"),
  DESCRIPTION("description"),
  HELP_TEXT("helpText"),
  FORMAT("format"),
  DEFAULT_VALUE("defaultValue"),
  SEMANTIC_TERMS("semanticTerms"),
  HIDDEN("hidden"),
  TYPE_ID("typeId"),
  VALUE_PROVIDER("valueProvider"),
  METADATA_PROVIDER("metadataProvider"),
  WITH("with"),
  DISCRIMINATOR("discriminator"),
  ENUM_VALUES("enumValues"),
  ENUM_LABELS("enumLabels"),
  MIN_SIZE("minSize"),
  MAX_SIZE("maxSize"),
  TEMPLATE("template");

  private final String key;

  MetadataKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}

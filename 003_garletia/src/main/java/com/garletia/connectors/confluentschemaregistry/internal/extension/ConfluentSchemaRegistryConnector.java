package com.garletia.connectors.confluentschemaregistry.internal.extension;

import com.garletia.connectors.confluentschemaregistry.internal.config.ConfluentSchemaRegistryConfiguration;
import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;
import org.mule.sdk.api.annotation.JavaVersionSupport;
import org.mule.sdk.api.meta.JavaVersion;

/**
 * This is the main class of an extension, is the entry point from which configurations, connection providers, operations
 * and sources are going to be declared.
 */
@Extension(name = "Confluent Schema Registry Connector", category = Category.SELECT)
@Xml(prefix = "confluent-schema-registry")
@Configurations(ConfluentSchemaRegistryConfiguration.class)
@ErrorTypes(ConfluentSchemaRegistryErrorType.class)
@RequiresEnterpriseLicense(allowEvaluationLicense = true)
@JavaVersionSupport({JavaVersion.JAVA_8, JavaVersion.JAVA_11, JavaVersion.JAVA_17})
public class ConfluentSchemaRegistryConnector {

}

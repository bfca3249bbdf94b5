package com.garletia.connectivity.mule.internal.loader;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.mule.internal.model.MuleConnectorModel;

import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Loads Mule connectors written in DataWeave: the connector of a module is the variable annotated as a Mule
 * connector element, and the loaders of {@link MuleConnectorLoaderFactory} turn it into a model.
 */
public class MuleModelLoader extends LanguageModelLoader<MuleConnectorModel, MuleConnectorModel.Builder> {

  public static final String MULE_CONNECTOR_ELEMENT = "com::mulesoft::connectivity::mule::Metadata::MuleConnectorElement";

  public MuleModelLoader(DWScriptingEngine engine) {
    super(engine, new MuleConnectorLoaderFactory().create(), MULE_CONNECTOR_ELEMENT);
  }
}

package com.garletia.connectivity.mule.maven.mojo;

import com.garletia.connectivity.maven.api.mojo.AbstractConnectivityMojo;

import lombok.Setter;

import org.apache.maven.plugins.annotations.Parameter;

/**
 * Base of the Mule connector goals: the DataWeave reference of the connector, e.g.
 * {@code com::example::Connector::connector}.
 */
public abstract class AbstractMuleMojo extends AbstractConnectivityMojo {

  @Parameter(property = "dwRef", required = true)
  @Setter
  protected String dwRef;
}

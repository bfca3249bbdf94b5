/*
 * Changes only the default value of an SdkParameter so that the query parameter a pagination
 * drives starts where the pagination says, while an explicit default of the parameter itself still
 * wins.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;

import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

/**
 * The query parameter that a pagination drives. Without a default of its own it starts at the
 * pagination's initial offset or page number.
 */
public class SdkPaginationParameter extends SdkParameter {

  private final Pagination pagination;

  public SdkPaginationParameter(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                String parentJavaName, Parameter parameter, JavaTemplateEntity parentElement,
                                RestSdkRunConfiguration runConfiguration, Pagination pagination) {
    super(outputDir, connectorModel, sdkConnector, parentJavaName, parameter, parentElement, runConfiguration);
    this.pagination = pagination;
  }

  @Override
  public String getDefaultValue() {
    String defaultValue = super.getDefaultValue();
    // A non-blank own default is kept as is; with no pagination the parent's value is returned
    // unchanged, even when it is blank or null.
    if (StringUtils.isNotBlank(defaultValue) || pagination == null) {
      return defaultValue;
    }
    // The initial offset is preferred: offset "0" with page number "1" yields "0", and a blank
    // offset falls through to the page number, which may itself be blank or null.
    return StringUtils.isNotBlank(pagination.getInitialOffset()) ? pagination.getInitialOffset()
        : pagination.getInitialPageNumber();
  }
}

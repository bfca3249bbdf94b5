/*
 * Root of the extension. It gives the extension its name and the aws-lambda XML prefix, registers
 * its single configuration and declares the REST commons error types its operations can raise.
 */
package com.garletia.connectors.awslambda.internal.extension;

import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectors.awslambda.internal.config.AwsLambdaConfiguration;

import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;

@Extension(name = "AWS Lambda Connector")
@Xml(prefix = "aws-lambda")
@Configurations(AwsLambdaConfiguration.class)
@ErrorTypes(RestError.class)
public class AwsLambdaConnector {
}

/*
 * Registers the connector with the Mule runtime: the annotations name it, give its XML prefix,
 * bind its single configuration class and the REST error types, and require an enterprise license
 * while still allowing evaluation licenses. The class body is empty because all of this is
 * declared by annotation.
 */
package com.garletia.connectors.googlecalendar.internal.extension;

import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectors.googlecalendar.internal.config.GoogleCalendarConfiguration;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;

@Extension(name = "Google Calendar Connector", category = Category.SELECT)
@Xml(prefix = "google-calendar")
@Configurations(GoogleCalendarConfiguration.class)
@ErrorTypes(RestError.class)
@RequiresEnterpriseLicense(allowEvaluationLicense = true)
public class GoogleCalendarConnector {

}

/*
 * Empty base class for credential entries; SalesforceTargetOrgs.getAll streams its subtypes.
 */
package com.garletia.connectivity.flow.maven.api.model.fasttrack.auth;

public class AbstractAuthenticationType {}

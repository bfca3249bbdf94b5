/* Stand-in for the extension host API type MuleErrors: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.error;

/**
 * The host's own error types.
 */
public enum MuleErrors implements ErrorTypeDefinition<MuleErrors> {
  ANY, CONNECTIVITY, EXPRESSION, VALIDATION
}

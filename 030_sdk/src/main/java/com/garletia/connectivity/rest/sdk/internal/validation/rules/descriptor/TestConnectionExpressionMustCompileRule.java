/*
 * Compiles every DataWeave expression that a connector descriptor attaches to test-connection
 * settings and reports each one that fails to compile. validate visits the test connection of each
 * security scheme first and then the connector-level one. For each test connection, the
 * status-code error template is compiled first, then, for each response validation, its validation
 * expression followed by its error template. All results go into one shared list passed down
 * through the helpers, so errors appear in that visiting order.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ExpressionHandlerUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionResponseValidationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.ValidationResult;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.DescriptorValidationRule;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.phase.CompilationException;

public class TestConnectionExpressionMustCompileRule extends DescriptorValidationRule {

  /**
   * The same two implicit input names are given to the compiler for every expression, so
   * expressions may refer to payload and attributes without declaring them.
   */
  private static final String[] IMPLICIT_INPUTS = {"payload", "attributes"};

  public TestConnectionExpressionMustCompileRule() {
    super("Expression is invalid", "", ValidationRule.Level.ERROR);
  }

  /**
   * Only the error template under status-code validation is compiled here; a missing status-code
   * validation or a missing template skips the check.
   */
  private void validateErrorTemplateExpression(TestConnectionDescriptor testConnectionDescriptor,
                                               List<ValidationResult> validationResults) {
    if (testConnectionDescriptor.getStatusCodeValidation() != null &&
        testConnectionDescriptor.getStatusCodeValidation().getErrorTemplateExpression() != null) {
      validateExpression(testConnectionDescriptor.getStatusCodeValidation().getErrorTemplateExpression().getLocation(),
                         testConnectionDescriptor.getStatusCodeValidation().getErrorTemplateExpression(), IMPLICIT_INPUTS,
                         validationResults);
    }
  }

  private void validateResponseValidationExpression(TestConnectionDescriptor testConnectionDescriptor,
                                                    List<ValidationResult> validationResults) {
    // Each response validation entry is checked independently; either of its two expressions may
    // be null and is then skipped.
    for (TestConnectionResponseValidationDescriptor testConnectionResponseValidationDescriptor : testConnectionDescriptor
        .getResponseValidation()) {
      if (testConnectionResponseValidationDescriptor.getValidationExpression() != null) {
        validateExpression(testConnectionResponseValidationDescriptor.getValidationExpression().getLocation(),
                           testConnectionResponseValidationDescriptor.getValidationExpression(), IMPLICIT_INPUTS,
                           validationResults);
      }
      if (testConnectionResponseValidationDescriptor.getErrorTemplateExpression() != null) {
        validateExpression(testConnectionResponseValidationDescriptor.getErrorTemplateExpression().getLocation(),
                           testConnectionResponseValidationDescriptor.getErrorTemplateExpression(), IMPLICIT_INPUTS,
                           validationResults);
      }
    }


  }

  @Override
  public List<ValidationResult> validate(APIModel apiModel, ConnectorDescriptor connectorDescriptor) {

    List<ValidationResult> validationResults = new ArrayList<>();

    for (SecuritySchemeBaseDescriptor security : connectorDescriptor.getSecurity()) {
      // Only the SecuritySchemeDescriptor subtype carries a test connection, so other security
      // entries are passed over.
      if (security instanceof SecuritySchemeDescriptor) {
        SecuritySchemeDescriptor securityCasted = (SecuritySchemeDescriptor) security;
        if (securityCasted.getTestConnection() != null) {
          validateErrorTemplateExpression(securityCasted.getTestConnection(), validationResults);
          validateResponseValidationExpression(securityCasted.getTestConnection(), validationResults);
        }

      }
    }
    if (connectorDescriptor.getTestConnection() != null) {
      validateErrorTemplateExpression(connectorDescriptor.getTestConnection(), validationResults);
      validateResponseValidationExpression(connectorDescriptor.getTestConnection(), validationResults);
    }
    return validationResults;
  }

  /**
   * Only CompilationException is turned into a result; any other exception thrown by the compile
   * helper propagates out of validate. Every caller passes the expression's own location.
   */
  private void validateExpression(DescriptorElementLocation location, WeaveExpressionDescriptor expression,
                                  String[] implicitInputs, List<ValidationResult> validationResults) {
    try {
      ExpressionHandlerUtils.compileDataWeaveScript(expression.getExpression(), implicitInputs);
    } catch (CompilationException e) {
      validationResults.add(getValidationError(location, expression.getExpression(), e));
    }
  }

  private ValidationResult getValidationError(DescriptorElementLocation location, String expression,
                                              CompilationException e) {
    final String detail =
        String.format("Expression '%s' is not valid, error: \n%s", expression, e.getMessage());
    return new ValidationResult(this, detail, location);
  }

}

/*
 * Renders one Velocity template per operation into a test case XML file. The operation object is
 * the only value the template sees.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.munit;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.templating.VelocityTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;

import java.nio.file.Path;
import java.util.Collections;

/**
 * Writes the test case of one operation into the generated project's tests, under the
 * operation's internal name.
 */
public class SdkMtfOperationTest extends VelocityTemplateEntity {

  /**
   * A classpath template path that the Velocity entity resolves.
   */
  private static final String MTF_OPERATION_TEST_VM = "templates/sdk/mtf-operation-test.vm";
  private final ConnectorOperation operation;

  public SdkMtfOperationTest(ConnectorOperation operation, Path outputDir) {
    super(outputDir);
    this.operation = operation;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // An internal name of get-user writes src/test/resources/mtf/get-user-test-case.xml. The
    // template reads the operation under the key operation.
    applyTemplate(MTF_OPERATION_TEST_VM,
                  outputDir.resolve("src/test/resources/mtf/" + operation.getInternalName() + "-test-case.xml"),
                  Collections.singletonMap("operation", operation));
  }
}

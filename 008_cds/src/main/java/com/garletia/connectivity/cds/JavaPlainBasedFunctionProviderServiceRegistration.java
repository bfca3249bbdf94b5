package com.garletia.connectivity.cds;

import com.garletia.connectivity.cds.function.CreateContentDocumentFunction;
import com.garletia.connectivity.cds.function.GetContentDocumentFunction;
import com.garletia.connectivity.cds.function.GetContentFromDocumentFunction;

import org.mule.weave.v2.model.ServiceRegistration;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionProviderService;
import org.mule.weave.v2.module.javaplain.api.contribution.JavaPlainBasedFunctionProviderServiceBuilder;

/**
 * Publishes the content document functions to DataWeave as one
 * JavaPlainBasedFunctionProviderService. service() names the contract and implementation() returns
 * the provider built below.
 */
public class JavaPlainBasedFunctionProviderServiceRegistration implements ServiceRegistration<JavaPlainBasedFunctionProviderService> {

  /**
   * Built once per registration object. getInstance() returns a fresh function each time, so this
   * provider holds its own instances.
   */
  private final JavaPlainBasedFunctionProviderService serviceInstance = new JavaPlainBasedFunctionProviderServiceBuilder()
      .addFunction(CreateContentDocumentFunction.getInstance())
      .addFunction(GetContentDocumentFunction.getInstance())
      .addFunction(GetContentFromDocumentFunction.getInstance())
      .build();

  @Override
  public Class<JavaPlainBasedFunctionProviderService> service() {
    return JavaPlainBasedFunctionProviderService.class;
  }

  @Override
  public JavaPlainBasedFunctionProviderService implementation() {
    return serviceInstance;
  }
}

/*
 * Shared checks for the models loaded from the test001 connector. Operation checks compare only
 * the model reference. Provider checks also compare the provider's name with its fixed key.
 */
package com.garletia.connectivity.linkweave.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.connectivity.linkweave.api.model.provider.ProviderModel;

/**
 * Assertions on the models loaded from the test001 connector, shared with the language modules'
 * loader tests: each element is found at its model reference, and providers are named by their key.
 */
public final class LinkWeaveModelLoader001Test {

  private LinkWeaveModelLoader001Test() {
  }

  /**
   * The three operation checks do the same thing; each keeps its own name so callers state which
   * element they expect.
   */
  public static void assertUpdateAccountByIdOperation(Model operation, String modelReference) {
    assertReference(operation, modelReference);
  }

  public static void assertGetMessagesOperation(Model operation, String modelReference) {
    assertReference(operation, modelReference);
  }

  public static void assertGetAccountsOperation(Model operation, String modelReference) {
    assertReference(operation, modelReference);
  }

  public static void assertAccountsValueProvider(ProviderModel valueProvider, String modelReference) {
    assertProvider(valueProvider, "accountsValueProvider", modelReference);
  }

  public static void assertUsersValueProvider(ProviderModel valueProvider, String modelReference) {
    assertProvider(valueProvider, "usersValueProvider", modelReference);
  }

  public static void assertMetadataProvider(ProviderModel metadataProvider, String modelReference) {
    assertProvider(metadataProvider, "metadataProvider", modelReference);
  }

  /**
   * Name first, then reference, so a wrong provider fails on its name.
   */
  private static void assertProvider(ProviderModel provider, String name, String modelReference) {
    assertEquals(name, provider.getName());
    assertReference(provider, modelReference);
  }

  private static void assertReference(Model model, String modelReference) {
    // An absent reference becomes null, so the check fails unless the expected reference is null
    // too.
    assertEquals(modelReference, model.getModelReference().orElse(null));
  }
}

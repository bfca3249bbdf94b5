/*
 * Unit tests for DataCloudConnectionLoader, built from a mocked provider loader and a mocked
 * rate-limiter loader. They check that configureBuilder reads the "provider" and
 * "rateLimiterConfigs" properties of a DataWeave object reference and passes them to those loaders
 * under the right names. Each test stubs the reference, calls createBuilder and then
 * configureBuilder, and verifies the loader calls. MockitoExtension's strict stubbing fails a test
 * on any unused stub, so the stubs also fix which calls configureBuilder makes.
 */
package com.garletia.connectivity.datacloud.api.loader;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionProviderModel;
import com.garletia.connectivity.datacloud.api.model.RateLimitConfigurationModel;
import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.Mock;
import org.mockito.junit.jupiter.MockitoExtension;

@ExtendWith(MockitoExtension.class)
class DataCloudConnectionLoaderTest {

  /**
   * Shared mocks that MockitoExtension recreates before each test; the per-test references made
   * with mock() are separate from these.
   */
  @Mock
  private DataCloudConnectionProviderLoader connectionProviderLoader;
  @Mock
  private DataCloudRateLimiterConfigurationLoader rateLimiterConfigurationLoader;
  @Mock
  private DataWeaveObjectReference dwObject;
  @Mock
  private DataCloudConnectionProviderModel connectionProviderModel;

  private DataCloudConnectionLoader loader;

  @BeforeEach
  void setUp() {
    // The loader gets only the two mocked loaders, so every nested model it obtains comes from
    // their stubs.
    loader = new DataCloudConnectionLoader(connectionProviderLoader, rateLimiterConfigurationLoader);
  }

  @Test
  void testCreateBuilder() {
    DataCloudConnectionModel.Builder builder = loader.createBuilder();
    assertNotNull(builder, "Builder should not be null");
  }

  @Test
  void testConfigureBuilderWithRequiredPropertiesOnly() {
    String connectionName = "testConnection";
    DataWeaveObjectReference connectionProviderRef = mock(DataWeaveObjectReference.class);
    when(dwObject.getObjectProperty("provider")).thenReturn(Optional.of(connectionProviderRef));
    // An empty Optional for rateLimiterConfigs models a connection without rate limits, so only
    // the provider loader is stubbed in this test.
    when(dwObject.getObjectProperty("rateLimiterConfigs")).thenReturn(Optional.empty());
    // The provider reference is loaded under the connection's own name, and the verify below
    // checks those same two arguments.
    when(connectionProviderLoader.loadModel(connectionProviderRef, connectionName))
        .thenReturn(connectionProviderModel);

    DataCloudConnectionModel.Builder builder = loader.createBuilder();
    loader.configureBuilder(builder, dwObject, connectionName);

    // Verifications
    verify(connectionProviderLoader).loadModel(connectionProviderRef, connectionName);
  }

  @Test
  void testConfigureBuilderWithRateLimiterConfigs() {
    DataWeaveObjectReference connectionProviderRef = mock(DataWeaveObjectReference.class);
    DataWeaveObjectReference rateLimiterRef = mock(DataWeaveObjectReference.class);
    DataWeaveObjectReference configRef = mock(DataWeaveObjectReference.class);
    RateLimitConfigurationModel rateLimitModel = mock(RateLimitConfigurationModel.class);
    String connectionName = "testConnection";

    when(dwObject.getObjectProperty("provider")).thenReturn(Optional.of(connectionProviderRef));
    when(dwObject.getObjectProperty("rateLimiterConfigs")).thenReturn(Optional.of(rateLimiterRef));
    when(connectionProviderLoader.loadModel(connectionProviderRef, connectionName)).thenReturn(connectionProviderModel);

    // The entry key becomes the name given to the rate-limiter loader, which is why the stub and
    // the verify below both use "testConfig".
    Map.Entry<String, DataWeaveObjectReference> entry = Map.entry("testConfig", configRef);

    when(configRef.asObjectReference()).thenReturn(configRef);
    // thenReturn hands back the same Stream instance on every call, and a Stream can be traversed
    // only once, so this setup holds only while properties() is read a single time.
    when(rateLimiterRef.properties()).thenReturn(Stream.of(entry));
    when(rateLimitModel.getId()).thenReturn("testConfig");
    when(rateLimiterConfigurationLoader.loadModel(configRef, "testConfig")).thenReturn(rateLimitModel);

    DataCloudConnectionModel.Builder builder = loader.createBuilder();
    loader.configureBuilder(builder, dwObject, connectionName);

    verify(connectionProviderLoader).loadModel(connectionProviderRef, connectionName);
    verify(rateLimiterConfigurationLoader).loadModel(configRef, "testConfig");
  }
}

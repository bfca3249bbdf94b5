/*
 * Checks two steps on the host's way to a connector. First, ServiceLoader finds the registered
 * ConnectorFactory, and creating it fails with a NoDataWeaveEngineException as the cause. Second,
 * a DataCloudConnector built over a mocked model, whose name selects the definition folder, reads
 * its extract attributes from the test class path. An absent folder is reported with the resource
 * path.
 */
package com.garletia.connectivity.datacloud.api.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.salesforce.dataconnectors.api.ConnectorFactory;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.model.connection.Attribute;
import com.salesforce.dataconnectors.api.model.connection.DataType;

import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;

/**
 * The host's path into the connector layer: the registered factory, the connector descriptor it reads, and the
 * definition files a connector reads back.
 */
class DataCloudConnectorFactoryTest {

    @Test
    void hostFindsTheFactoryWhichLoadsTheDescribedConnectorThroughDataWeave() {
        // stream() yields the registration without instantiating it, so its type can be checked
        // before get runs the constructor.
        ServiceLoader.Provider<ConnectorFactory> provider = ServiceLoader.load(ConnectorFactory.class).stream()
            .findFirst().orElseThrow();
        assertEquals(DataCloudConnectorFactory.class, provider.type());
        // ServiceLoader wraps what the provider's constructor throws in a
        // ServiceConfigurationError, so the real failure is the cause.
        ServiceConfigurationError error = assertThrows(ServiceConfigurationError.class, provider::get);
        assertInstanceOf(NoDataWeaveEngineException.class, error.getCause());
    }

    @Test
    void connectorReadsItsExtractAttributesFromTheClassPath() throws Exception {
        assertEquals(List.of(Attribute.builder().name("siteId").label("Site").dataType(DataType.TEXT).required(true).build()),
            connector("Example").getExtractAttributes().getExtractAttributes());
        // The name "Absent" is lower-cased into the path of the missing resource.
        assertEquals("Resource com/garletia/connectivity/datacloud/connector/absent/ExtractAttributes.json not found",
            assertThrows(ConnectorException.class, () -> connector("Absent").getExtractAttributes()).getMessage());
    }

    private static DataCloudConnector connector(String name) {
        DataCloudConnectorModel model = mock(DataCloudConnectorModel.class);
        when(model.getName()).thenReturn(name);
        // Only the model's name is stubbed; the other two constructor arguments are null, and
        // reading extract attributes still works with them.
        return new DataCloudConnector(model, null, null);
    }
}

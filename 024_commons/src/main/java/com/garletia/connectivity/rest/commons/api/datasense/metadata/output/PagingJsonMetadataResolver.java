package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

import com.garletia.connectivity.rest.commons.api.datasense.resolver.output.PagingMetadataResolver;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoader;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.function.Function;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

/**
 * Base class for all {@link PagingMetadataResolver} that use JSON as schema representation.
 *
 * This resolver will use {@link RestJsonTypeLoader} by default to load schema as MetadataType.
 *
 */
public abstract class PagingJsonMetadataResolver extends PagingMetadataResolver {

  /**
   * {@inheritDoc}
   */
  @Override
  protected MetadataType loadSchema(String schemaLocation) {
    // getClass() is the runtime subclass, so the schema location resolves against the concrete
    // resolver's class loader, not this base class's. The format stays JSON even when
    // createTypeLoader is overridden.
    return RestSdkUtils.loadJsonSchema(createTypeLoader(), getClass().getClassLoader(), schemaLocation, MetadataFormat.JSON);
  }

  /**
   * Creates the schema loader factory used to parse the response payload schema represented in an external file to a
   * MetadataType. This base class uses the JSON loader; subclasses may override this method to return a different loader.
   *
   * @return a function that creates a {@link TypeLoader} from a string
   */
  protected Function<String, TypeLoader> createTypeLoader() {
    // Each call of the returned function constructs a new RestJsonTypeLoader from the given
    // string.
    return RestJsonTypeLoader::new;
  }
}

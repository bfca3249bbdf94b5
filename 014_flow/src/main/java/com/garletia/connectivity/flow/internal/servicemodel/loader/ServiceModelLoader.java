package com.garletia.connectivity.flow.internal.servicemodel.loader;

import com.garletia.connectivity.flow.api.model.FlowConnectorModel;
import com.garletia.connectivity.flow.api.servicemodel.ServiceModel;

/**
 * Interface for loading a service model from a flow connector model.
 * <p>
 * This interface defines a method to load a {@link ServiceModel} from a given {@link FlowConnectorModel}.
 * </p>
 */
public interface ServiceModelLoader {

  /**
   * Loads a service model from the provided flow connector model.
   *
   * @param model The flow connector model from which to load the service model.
   * @return A ServiceModel containing the loaded components.
   */
  ServiceModel loadServiceModel(FlowConnectorModel model);
}

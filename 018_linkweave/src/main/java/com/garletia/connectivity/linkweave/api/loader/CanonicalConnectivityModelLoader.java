package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;

import java.util.List;

/**
 * Gathers a canonical connectivity model from DataWeave modules.
 */
public interface CanonicalConnectivityModelLoader {

  CanonicalConnectivityModel load(List<String> modules);
}

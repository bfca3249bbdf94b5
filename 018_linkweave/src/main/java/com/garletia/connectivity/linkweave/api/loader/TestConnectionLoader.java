package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

/**
 * Loads the test of a connection from the DataWeave object holding its {@code validate} function.
 */
public abstract class TestConnectionLoader
    extends ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> {
}

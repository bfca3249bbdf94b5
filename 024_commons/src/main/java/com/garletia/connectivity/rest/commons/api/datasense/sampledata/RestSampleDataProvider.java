package com.garletia.connectivity.rest.commons.api.datasense.sampledata;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.data.sample.RestSampleDataProvider} under this package's name.
 */
public abstract class RestSampleDataProvider<T, A>
    extends com.garletia.connectivity.rest.commons.api.data.sample.RestSampleDataProvider<T, A> {
}

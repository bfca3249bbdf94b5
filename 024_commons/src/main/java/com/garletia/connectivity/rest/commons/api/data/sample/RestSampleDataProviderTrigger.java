package com.garletia.connectivity.rest.commons.api.data.sample;

/**
 * Base class of the generated sample data providers of sources: the sample is the response to the source's request.
 */
public abstract class RestSampleDataProviderTrigger<T, A> extends RestSampleDataProvider<T, A> {
}

package com.garletia.connectivity.rest.commons.api.datasense.sampledata;

/**
 * Base class of the generated sample data providers of paged operations: the sample is the first page.
 */
public abstract class PagedRestSampleDataProvider<T, A> extends RestSampleDataProvider<T, A> {
}

package com.garletia.connectivity.datacloud.internal.service;

import java.util.concurrent.ExecutorService;

/**
 * Service interface for managing and providing access to an {@link ExecutorService}.
 */
public interface ThreadPoolService {

    /**
     * Returns the configured {@link ExecutorService} instance.
     *
     * @return the ExecutorService used for executing tasks
     */
    ExecutorService getExecutorService();
}

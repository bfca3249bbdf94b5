package com.garletia.connectivity.rest.sdk.internal.descriptor.writer;

/**
 * Helper class to aggregate all the configurable options to write yaml strings
 */
class WriterOptions {
    /**
     * Set once; every nested writer is handed this same instance.
     */
    final boolean writeLocation;


    WriterOptions(boolean writeLocation) {
        this.writeLocation = writeLocation;
    }
}

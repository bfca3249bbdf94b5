/*
 * Collects warning, error and info messages in one list kept in insertion order, with each add
 * method wrapping its text in a RestSdkMessage of the matching kind.
 */
package com.garletia.connectivity.rest.sdk.templating.api;

import com.garletia.connectivity.rest.sdk.templating.api.RestSdkMessage.RestSdkMessageKind;

import java.util.ArrayList;
import java.util.List;

public class RestSdkMessageCollector {

    private final List<RestSdkMessage> messages;

    public RestSdkMessageCollector () {
        messages = new ArrayList<>();
    }

    public void addWarning(String message) {
        messages.add(new RestSdkMessage(RestSdkMessageKind.WARNING, message));
    }

    public void addError(String message) {
        messages.add(new RestSdkMessage(RestSdkMessageKind.ERROR, message));
    }

    public void addInfo(String message) {
        messages.add(new RestSdkMessage(RestSdkMessageKind.INFO, message));
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and can change its
     * contents.
     */
    public List<RestSdkMessage> messages() {
        return messages;
    }


}

/*
 * HTTP client that lets a listener see each outgoing request and then pass on, wrap or replace the
 * response, while another client performs the actual call.
 */
package com.garletia.connectivity.flow.run;

import java.util.function.Function;

import org.mule.weave.v2.module.http.netty.NettyHttpClientFactory;
import org.mule.weave.v2.module.http.service.HttpClient;
import org.mule.weave.v2.module.http.service.HttpClientConfiguration;
import org.mule.weave.v2.module.http.service.HttpClientRequest;
import org.mule.weave.v2.module.http.service.HttpClientResponse;

public class ListenableHttpClient implements HttpClient {

    private final Function<HttpClientRequest, Function<HttpClientResponse, HttpClientResponse>> listener;
    private final HttpClient realClient;

    public ListenableHttpClient(Function<HttpClientRequest, Function<HttpClientResponse, HttpClientResponse>> listener) {
        // Without an explicit client, a Netty client is created with the default configuration
        // from the builder.
        this(listener, NettyHttpClientFactory.create(new HttpClientConfiguration.Builder().build()));
    }


    public ListenableHttpClient(Function<HttpClientRequest, Function<HttpClientResponse, HttpClientResponse>> listener, HttpClient realClient) {
        this.listener = listener;
        this.realClient = realClient;
    }

    @Override
    public HttpClientResponse request(HttpClientRequest request) {
        // The listener runs before the request is sent and returns the callback for that response,
        // so it can keep per-request state in the closure.
        var responseCallback = listener.apply(request);
        HttpClientResponse realResponse = realClient.request(request);
        return responseCallback.apply(realResponse);
    }
}

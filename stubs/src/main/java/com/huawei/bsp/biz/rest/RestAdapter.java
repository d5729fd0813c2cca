/*
 * Stand-in for the platform's RestAdapter: real HTTP GET and POST against the backend's base URL.
 * A backend that cannot be reached ends in ServiceException.
 */
package com.huawei.bsp.biz.rest;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

public class RestAdapter {

    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private final RestfulBackendProxy backend;

    public RestAdapter(RestfulBackendProxy backend) {
        this.backend = backend;
    }

    public RestfulResponse get(String url, RestfulParametes params) throws ServiceException {
        return send(request(url, params).GET());
    }

    public RestfulResponse post(String url, RestfulParametes params, RestfulOptions options) throws ServiceException {
        String body = params.getRawData() == null ? "" : params.getRawData();
        return send(request(url, params).POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)));
    }

    private HttpRequest.Builder request(String url, RestfulParametes params) throws ServiceException {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(backend.getBaseUrl() + url))
                .timeout(Duration.ofSeconds(30));
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            return builder;
        } catch (IllegalArgumentException e) {
            throw new ServiceException(e);
        }
    }

    private RestfulResponse send(HttpRequest.Builder builder) throws ServiceException {
        try {
            HttpResponse<String> response = CLIENT.send(builder.build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new RestfulResponse(response.statusCode(), response.body());
        } catch (IOException e) {
            throw new ServiceException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(e);
        }
    }
}

package com.galsavel.utility;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The HTTP calls to the backend. Bodies are sent as given (the callers encrypt them); the caller
 * reads the code and the body of the response.
 */
public class ApiClient {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Posts a body that needs no session (login, register, OTP and token calls).
     */
    public static Response post(String url, String body)
            throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(TEXT, body)));
    }

    /**
     * Posts a body with the session token.
     */
    public static Response post(String url, String body, String token)
            throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        return execute(new Request.Builder().url(url).header("Authorization", "Bearer " + token)
                .post(RequestBody.create(TEXT, body)));
    }

    /**
     * GET with the stored base code (Base64 of email:password) as Basic authorization.
     */
    public static Response fetch(String url, String baseCode)
            throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        return execute(new Request.Builder().url(url).header("Authorization", "Basic " + baseCode).get());
    }

    /**
     * Posts plain JSON with the stored base code as Basic authorization.
     */
    public static Response postJson(String url, JSONObject json, String baseCode)
            throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        return execute(new Request.Builder().url(url).header("Authorization", "Basic " + baseCode)
                .post(RequestBody.create(JSON, json.toString())));
    }

    private static Response execute(Request.Builder request) throws IOException {
        return client.newCall(request.build()).execute();
    }
}

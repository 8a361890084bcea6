/*
 * Builds pooled Apache HttpClient instances that speak TLSv1.2 for https and plain sockets for
 * http, with caller-chosen per-route limits and retry counts and an optional proxy read from the
 * contextservice.proxyURL system property. createHttpClient calls getHttpProxy and
 * buildSSLContext, wires the socket factories into a pooling connection manager, then hands that
 * manager to the client builder. Messages are logged under RESTClient's logger name.
 */
package com.cisco.thunderhead.util;

import com.cisco.thunderhead.RESTClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpHost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(RESTClient.class);
    public static final int MAX_CONNECTIONS_FOR_LOCALHOST = 80;
    public static final int MAX_PER_ROUTE_FOR_LOCALHOST = 50;
    public static final String PROXY_URL_PROPERTY = "contextservice.proxyURL";

    private HttpClientUtils() {
    }

    /**
     * HttpClient
     *
     * @param httpMaxConnectionsPerRoute
     * @param maxRetries
     * @return httpclient
     */
    public static CloseableHttpClient createHttpClient(int httpMaxConnectionsPerRoute, int maxRetries) {

        HttpHost httpProxy = getHttpProxy();
        if (httpProxy != null) {
            LOGGER.info("Using HTTP proxy: " + httpProxy);
        } else {
            LOGGER.info("No HTTP proxy set");
        }

        SSLContext sslcontext = buildSSLContext();

        SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext, new String[] { "TLSv1.2" },
                null, (HostnameVerifier) null);

        // The registry picks the socket factory by URL scheme, so only https and http requests
        // have a factory to connect through.
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("https", sslsf).register("http", PlainConnectionSocketFactory.INSTANCE).build();

        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

        // The total leaves room for the localhost route and the default route together; for
        // example, a per-route limit of 1 gives 80 + 50 + 1 = 131.
        int maxTotal = MAX_CONNECTIONS_FOR_LOCALHOST + MAX_PER_ROUTE_FOR_LOCALHOST + httpMaxConnectionsPerRoute;
        cm.setMaxTotal(maxTotal);
        cm.setDefaultMaxPerRoute(httpMaxConnectionsPerRoute);
        HttpHost localhost = new HttpHost("localhost", 80);
        // Requests to localhost port 80 get their own limit of 50 whatever the default per-route
        // value is.
        cm.setMaxPerRoute(new HttpRoute(localhost), MAX_PER_ROUTE_FOR_LOCALHOST);
        cm.setValidateAfterInactivity(500); // Revalidate idle connections after this many ms

        // Retries up to maxRetries times; passing true also allows retrying requests that were
        // already sent, but the standard handler only retries methods it treats as idempotent.
        HttpClientBuilder builder = HttpClients.custom().setSSLSocketFactory(sslsf).setConnectionManager(cm)
                .setRetryHandler(new StandardHttpRequestRetryHandler(maxRetries, true));

        if (httpProxy != null) {
            builder.setProxy(httpProxy);
        }

        return builder.build();
    }

    /**
     * This is so code that creates its own HttpClient can adhere to the configured proxy properties
     * 
     * @return An HttpHost object containing a proxy configured via properties, or null if no properties are set
     */
    static HttpHost getHttpProxy() {
        // For a value with scheme http, host h and port 3128 this yields HttpHost(h, 3128,
        // "http"); with no port, getPort returns -1 and HttpHost falls back to the scheme's
        // default port.
        String httpUrlString = System.getProperty(PROXY_URL_PROPERTY);

        // isEmpty covers both an unset property (null) and an empty value.
        if (StringUtils.isEmpty(httpUrlString)) {
            // This is the no-proxy-set case, so we don't log anything
            return null;
        }

        try {
            URI httpURI = new URI(httpUrlString);
            // A URI without a host gives a null host name, which HttpHost rejects with
            // IllegalArgumentException, handled by the second catch.
            return new HttpHost(httpURI.getHost(), httpURI.getPort(), httpURI.getScheme());
        } catch (URISyntaxException ufe) {
            LOGGER.error("Can't parse property " + PROXY_URL_PROPERTY + ": " + httpUrlString + " as proxy URL string",
                         ExceptionUtils.getStackTrace(ufe));
        } catch (IllegalArgumentException iae) {
            LOGGER.error("Can't parse property " + PROXY_URL_PROPERTY + ": " + httpUrlString + " as proxy URL string",
                         ExceptionUtils.getStackTrace(iae));
        }

        // Both parse failures are only logged, so a malformed property leaves the client without a
        // proxy instead of stopping client creation.
        return null;
    }

    /**
     * build SSL Context
     *
     * return sslcontext
     */
    protected static SSLContext buildSSLContext() {
        SSLContext sslcontext = null;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            // Null key and trust managers make JSSE use its default factories, so servers are
            // checked against the platform's default trust store.
            sslcontext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            LOGGER.info("Exception building SSLContext: " + ExceptionUtils.getStackTrace(e));
        }
        return sslcontext;
    }

}

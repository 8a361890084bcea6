package com.cisco.thunderhead.util;

import com.cisco.thunderhead.connector.impl.serviceability.beans.PingStatus;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ping the application url to determine the response status code along with latency.
 *
 */
public class PingUtils {

	public static final String ENDPOINT_NOT_REACHABLE = "NOT_REACHABLE";
	private static final Logger LOGGER = LoggerFactory.getLogger(PingUtils.class);
	
	private PingUtils() { }
	
	/**
	 * Runs httpget to the url parameter and obtains the status code that is
	 * received and computes the latency
	 * 
	 * @param pingUrl ping url to the resource
	 * @return PingStatus latency and http response code
	 */
	public static synchronized PingStatus getPingStatus(String pingUrl) {
		// Synchronized on the class, so concurrent pings run one after another. Each call builds
		// and closes its own client with one connection per route and up to 3 retries.
		PingStatus pingStatus = new PingStatus();
		CloseableHttpClient httpClient = HttpClientUtils.createHttpClient(1, 3);
		HttpGet httpGet = new HttpGet(pingUrl);

		CloseableHttpResponse httpResponse = null;
		
		try {
			// Latency spans only execute, retries included. Any HTTP status, even 5xx, counts as a
			// reply.
			long startTime = System.currentTimeMillis();
			httpResponse = httpClient.execute( httpGet );
			long elapsedTime = System.currentTimeMillis() - startTime;

			pingStatus.setStatus(String.valueOf(
					httpResponse.getStatusLine().getStatusCode()));
			pingStatus.setLatency(elapsedTime);

			return pingStatus;
		} catch (Exception e) {
			LOGGER.error("Attempt to determine ping status with the following url failed: " + pingUrl, e);
		} finally{
			try {
				if(null != httpResponse){
					httpResponse.close();
				}
				httpClient.close();
			} catch (IOException e) {
				LOGGER.error("Attempt to close http client failed: ", e);
			}
		}
		// Reached only when the request threw; latency is left unset.
		pingStatus.setStatus(ENDPOINT_NOT_REACHABLE);
		return pingStatus;
	}
}

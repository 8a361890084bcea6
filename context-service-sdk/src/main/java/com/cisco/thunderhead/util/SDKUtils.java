/*
 * Pulls an id and a Last-Updated timestamp out of a ClientResponse; the id is the last path
 * segment of the response location.
 */
package com.cisco.thunderhead.util;

import com.cisco.thunderhead.client.ClientResponse;

import java.net.URI;
import java.util.List;
import java.util.Map;

public class SDKUtils
{
    private SDKUtils()
    {
    }

    public static String getIdFromResponse(ClientResponse response)
    {
        URI location = response.getLocation();
        // With no location there is no id, so null is returned instead of parsing a path.
        if (location != null)
            return getIdFromUrl(location.getPath());
        else
            return null;
    }

    public static RFC3339Date getLastUpdatedFromResponse(ClientResponse response)
    {
        // A missing header gives null. A malformed value throws JsonParseException from the
        // RFC3339Date constructor. The header name is matched without regard to case.
        String lastUpdated = null;
        if (response.getHeaders() != null)
        {
            for (Map.Entry<String, List<String>> header : response.getHeaders().entrySet())
            {
                if ("Last-Updated".equalsIgnoreCase(header.getKey()) && header.getValue() != null
                        && !header.getValue().isEmpty())
                {
                    // If several header keys match, the last one in iteration order wins, and only
                    // its first value is used.
                    lastUpdated = header.getValue().get(0);
                }
            }
        }

        if(lastUpdated != null)
        {
            return new RFC3339Date(lastUpdated);
        }

        return null;
    }

    public static String getIdFromUrl(String url)
    {
        // Example: "/context/request/v1/requestId/abc" gives "abc". A path with no slash is
        // returned whole, and a trailing slash gives an empty string.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }
}

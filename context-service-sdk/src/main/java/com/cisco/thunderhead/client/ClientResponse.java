/*
 * Holds the status code, location, last-modified date and headers of a response, all set once in
 * the constructor with no setters. The header map and the date are returned as given, so callers
 * share the same objects with this response.
 */
package com.cisco.thunderhead.client;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClientResponse
{
    private int status;
    private URI location;
    private Date lastModified;
    private Map<String, List<String>> headers;


    public ClientResponse(int status, URI location, Date lastModified, Map<String, List<String>> headers)
    {
        this.status = status;
        this.location = location;
        this.lastModified = lastModified;
        this.headers = headers;
    }


    public int getStatus()
    {
        return status;
    }


    public URI getLocation()
    {
        return location;
    }


    public Date getLastModified()
    {
        return lastModified;
    }


    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }
}

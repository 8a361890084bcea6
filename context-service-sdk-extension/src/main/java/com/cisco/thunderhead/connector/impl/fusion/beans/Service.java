package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * One cloud or on-premises service a connector reports on.
 */
public class Service extends BaseBean {
    @Expose
    private String type;

    @Expose
    private ServiceState state;
}

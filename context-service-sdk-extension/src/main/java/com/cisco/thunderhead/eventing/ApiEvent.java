package com.cisco.thunderhead.eventing;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * An event carrying one bean, with the bean's class name so that its type can be read back.
 */
public class ApiEvent<T extends BaseBean> extends BaseBean {
    @Expose
    private T payload;

    @Expose
    private String className;
}

package com.cisco.thunderhead.status;

import com.cisco.thunderhead.BaseBean;

/**
 * The database part of a service's status.
 */
public class CassandraStatus extends BaseBean {
}

/*
 * Checks that a Pod and a Customer given the same random id still compare as unequal, with the
 * Customer sorting before the Pod whichever side calls compareTo.
 */
package com.cisco.thunderhead;

import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.customer.Customer;
import com.cisco.thunderhead.pod.Pod;

import java.util.UUID;

import org.junit.Test;

public class BaseDbBeanTest {

    @Test
    public void beansOfTwoKindsWithTheSameIdAndTimeAreOrderedByKind() {
        Pod pod = new Pod();
        Customer customer = new Customer();
        UUID id = UUID.randomUUID();
        pod.setId(id);
        customer.setId(id);
        assertTrue(customer.compareTo(pod) < 0);
        assertTrue(pod.compareTo(customer) > 0);
    }
}

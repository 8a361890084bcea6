/*
 * Lists feature names as plain enum constants, with no attached values.
 */
package com.cisco.thunderhead;

public enum Features {
    TEST_FEATURE_1,
    TEST_FEATURE_2,
    TEST_FEATURE_3,
    MACHINE_ACCOUNTS,
    ES_STORAGE,
    WORK_ITEM
}

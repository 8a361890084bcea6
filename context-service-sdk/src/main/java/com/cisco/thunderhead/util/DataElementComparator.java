package com.cisco.thunderhead.util;

import com.cisco.thunderhead.DataElement;

import java.util.Comparator;

public class DataElementComparator implements Comparator<DataElement> {
    /*
     * Compares DataElements.
     * 1. If objects are the same they are equal.
     * 2. If the first object is null, it is considered smaller.
     * 3. If the second object is null, it is considered smaller.
     * 4. Otherwise compares the dataKeys.
     */
    @Override
    public int compare(DataElement pd1, DataElement pd2) {
        // Non-null elements with a null dataKey throw NullPointerException. Elements with equal
        // keys compare as 0, so a sorted set keeps only one of them.
        if (pd1 == pd2)
            return 0;
        else if (pd1 == null)
            return -1;
        else if (pd2 == null)
            return 1;
        else
            return pd1.getDataKey().compareTo(pd2.getDataKey());
    }
}

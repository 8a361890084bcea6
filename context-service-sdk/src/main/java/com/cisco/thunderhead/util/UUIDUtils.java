package com.cisco.thunderhead.util;

import java.util.Date;
import java.util.UUID;

public class UUIDUtils
{    
    /**
     * Offset in 100-nanosecond units between the UUID epoch and the Java epoch.
     */
    private static final long NUM_100NS_INTERVALS_SINCE_UUID_EPOCH = 0x01b21dd213814000L;
    
    /**
     * private constructor for utils.
     */
    private UUIDUtils()
    {
    }
    
    /**
     * Returns a date object based on the timestamp of a provided TimeUUID.
     */
    public static Date getDateFromTimeUUID(UUID uuid)
    {
        // timestamp() throws UnsupportedOperationException unless the UUID is version 1. Dividing
        // by 10000 turns 100 ns units into milliseconds.
        return new Date((uuid.timestamp() - NUM_100NS_INTERVALS_SINCE_UUID_EPOCH) / 10000L);
    }
}

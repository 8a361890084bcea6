/*
 * Base class for value restrictions; each subclass reports its kind through getType.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseBean;

public abstract class Restriction
        extends BaseBean
{

    public abstract RestrictionType getType();

}

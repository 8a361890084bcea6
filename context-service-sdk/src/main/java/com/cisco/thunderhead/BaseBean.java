package com.cisco.thunderhead;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base of every bean the SDK sends or receives. Two beans of the same class are equal when their
 * fields are, so a freshly fetched bean equals the one it replaces when nothing changed.
 */
public abstract class BaseBean {

    /**
     * The JSON form of this bean. The API jar has no JSON handler of its own, so only beans that
     * override this can serialize themselves.
     */
    public String serialize() {
        throw new UnsupportedOperationException("serialize is not supported by " + getClass().getName());
    }

    /**
     * Fills this bean from its JSON form; see {@link #serialize()}.
     */
    public void deserialize(String json) {
        throw new UnsupportedOperationException("deserialize is not supported by " + getClass().getName());
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

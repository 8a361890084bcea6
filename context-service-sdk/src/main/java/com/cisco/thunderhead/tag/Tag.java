/*
 * Holds a tag name with an optional creation date and orders tags by name alone, so two tags with
 * equal names compare as 0 whatever their created dates.
 */
package com.cisco.thunderhead.tag;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.annotations.Expose;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlTransient;

public class Tag extends BaseBean implements Comparable<Tag> {

    private RFC3339Date created;
    @Expose
    private String name;

    public Tag() {
    }
    
    public Tag(String name) {
        this.name = name;
    }

    public Tag(RFC3339Date created, String name) {
        this.created = created;
        this.name = name;
    }

    @XmlTransient
    public RFC3339Date getCreated() {
        if (created != null) {
            return created;
        } else {
            return null;
        }
    }

    public void setCreated(RFC3339Date created) {
        // Null is ignored, so once created is set this setter cannot clear it.
        if (created != null) {
            this.created = created;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Tag obj) {
        // The same instance returns 0 early; otherwise a null argument throws NullPointerException
        // at obj.getName().
        if (this == obj) {
            return 0;
        }
        // A null name sorts first, and two null names compare equal.
        return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(this.name, obj.getName());
    }

}

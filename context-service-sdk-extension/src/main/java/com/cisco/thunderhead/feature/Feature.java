/*
 * Bean that holds a feature name and orders features by name, ignoring case.
 */
package com.cisco.thunderhead.feature;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

public class Feature extends BaseBean implements Comparable<Feature>{
    @Expose
    private String name;

    public Feature(String featureName){
        this.name = featureName;
    }

    public String getName() {
        return name;
    }

    public void setName(String featureName) {
        this.name = featureName;
    }

    /**
     * The same instance gives 0; a null argument or null name on the other side makes this one
     * greater; otherwise, for example, "abc" against "ABD" is negative.
     */
    @Override
    public int compareTo(Feature feature) {
        if (this == feature) {
            return 0;
        } else if (feature == null || feature.getName() == null) {
            return 1;
        } else if (name == null) {
            return -1;
        }
        return name.compareToIgnoreCase(feature.getName());
    }
}

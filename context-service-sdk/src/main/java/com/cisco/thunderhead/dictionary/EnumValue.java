/*
 * One allowed enum value, made of a map of translations keyed by string and an active flag. Both
 * are set in the constructor and only read through getters, and the map is returned as given.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseBean;

import java.util.Map;

public class EnumValue
        extends BaseBean
{
    private Map<String, String> translations;
    private boolean active;

    public EnumValue(Map<String, String> translations, boolean active)
    {
        this.translations = translations;
        this.active = active;
    }


    public Map<String, String> getTranslations()
    {
        return translations;
    }


    public boolean isActive()
    {
        return active;
    }
}

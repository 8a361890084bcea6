/*
 * Holds the credentials for a machine account and an OAuth client, along with an org ID, a
 * machine-account location and a CIS UUID. Every field is marked @Expose so that Gson can
 * serialize it. Validity is checked in two layers: validateMachineCredentials needs a non-blank
 * name, password and orgId, and isValid also needs a non-blank clientId and clientSecret.
 * getCisUuid prefers an explicitly set UUID. When that is blank, it derives one from the last path
 * segment of machineAccountLocation. Equality and hashing compare fields by reflection.
 */
package com.cisco.thunderhead.clientoauth.bean;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Credentials bean
 *
 */
public class Credentials extends BaseBean implements AcctCreds
{
    @Expose
    private String name;
    @Expose
    private String password;       //machine account credentials
    @Expose
    private String orgId;
    @Expose
    private String clientId;
    @Expose
    private String clientSecret;

    @Expose
    private String machineAccountLocation;
    @Expose
    private String cisUuid;

    public Credentials()
    {

    }

    public Credentials(String name, String password, String clientId, String clientSecret, String orgId)
    {
        // Passes a null location, and cisUuid stays null, so getCisUuid returns null until one of
        // them is set.
        this(name, password, clientId, clientSecret, orgId, null);
    }

    public Credentials(String name, String password, String clientId, String clientSecret, String orgId, String machineAccountLocation)
    {
        this.name = name;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.orgId = orgId;
        this.machineAccountLocation = machineAccountLocation;
    }

    /**
     * An explicit non-blank cisUuid set here wins over the value that getCisUuid would derive from
     * machineAccountLocation.
     */
    public Credentials(String name, String password, String clientId, String clientSecret, String orgId, String machineAccountLocation, String cisUuid)
    {
        this.name = name;
        this.password = password;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.orgId = orgId;
        this.machineAccountLocation = machineAccountLocation;
        this.cisUuid = cisUuid;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    @Override
    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    @Override
    public String getClientSecret()
    {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret)
    {
        this.clientSecret = clientSecret;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    public String getOrgId()
    {
        return this.orgId;
    }

    public String getMachineAccountLocation()
    {
        return this.machineAccountLocation;
    }

    private String getCisUuidFromMachineAccountLocation()
    {
        if (StringUtils.isBlank(this.machineAccountLocation)) {
            return null;
        }
        int index = this.machineAccountLocation.lastIndexOf("/");
        try {
            return this.machineAccountLocation.substring(index + 1);
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    public void setMachineAccountLocation(String machineAccountLocation)
    {
        this.machineAccountLocation = machineAccountLocation;
    }

    public String getCisUuid()
    {
        // Falls back to the location only when no UUID was set. For example, cisUuid null and
        // location "x/y/42" gives "42", while cisUuid "u1" gives "u1" whatever the location is.
        if (StringUtils.isBlank(cisUuid) && StringUtils.isNotBlank(machineAccountLocation)) {
            return getCisUuidFromMachineAccountLocation();
        }
        return this.cisUuid;
    }

    public void setCisUuid(String cisUuid)
    {
        this.cisUuid = cisUuid;
    }

    /**
     * Deprecated; please use {@link #isValid()} instead.
     *
     * @return true if name, password and orgId are all non-empty. false otherwise.
     */
    @Deprecated
    public boolean isMachineAccount()
    {
        // Uses isNotEmpty instead of isBlank, so a whitespace-only name passes here but fails
        // validateMachineCredentials.
        if (StringUtils.isNotEmpty(this.getName()) && StringUtils.isNotEmpty(this.getPassword()) &&
            StringUtils.isNotEmpty(this.getOrgId())) {
            return true;
        }
        return false;
    }

    /**
     * Checks the client pair first and then the machine-account triple. All five values must be
     * non-blank for this to return true.
     */
    public boolean isValid()
    {
        if (StringUtils.isBlank(this.getClientId())) {
            return false;
        }
        if (StringUtils.isBlank(this.getClientSecret())) {
            return false;
        }
        return validateMachineCredentials();
    }

    public boolean validateMachineCredentials()
    {
        if (StringUtils.isBlank(this.getName())) {
            return false;
        }
        if (StringUtils.isBlank(this.getPassword())) {
            return false;
        }
        if (StringUtils.isBlank(this.getOrgId())) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if all fields are equal.
     */
    @Override
    public boolean equals(Object object)
    {
        // Compares the fields of both objects by reflection, so two instances with the same values
        // are equal. hashCode uses the same field set, which keeps the two consistent.
        return EqualsBuilder.reflectionEquals(this, object);
    }

    @Override
    public int hashCode()
    {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

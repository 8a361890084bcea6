/*
 * Pairs a field name with a UserAuthInfo, so that the same name in different orgs gives different
 * keys. Equality and hashing compare only the org UUID and the field name when user info is
 * present. When the user info is null on both sides, equality falls back to the field name alone.
 * compareTo orders by the UserAuthInfo objects and then by field name.
 */
package com.cisco.thunderhead.dictionary;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.client.UserAuthInfo;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Class to hold fieldNames scoped to an org.
 */
public class OrgSpecificField extends BaseBean implements
		Comparable<OrgSpecificField> {
	private UserAuthInfo userAuthInfo;

	private String fieldName;

	public OrgSpecificField(UserAuthInfo orgId, String fieldName) {
		userAuthInfo = orgId;
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public UserAuthInfo getUserAuthInfo() {
		return userAuthInfo;
	}

	public void setUserAuthInfo(UserAuthInfo userAuthInfo) {
		this.userAuthInfo = userAuthInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OrgSpecificField)) {
			return false;
		}
		OrgSpecificField otherField = (OrgSpecificField) o;
		EqualsBuilder builder = new EqualsBuilder();
		// Both sides have user info, so only the org UUID is compared, not the whole UserAuthInfo.
		if (userAuthInfo != null && otherField.getUserAuthInfo() != null) {
			builder.append(userAuthInfo.getOrgUUID(),
					otherField.userAuthInfo.getOrgUUID());
			builder.append(fieldName, otherField.fieldName);
		} else if (userAuthInfo != otherField.getUserAuthInfo()) {
			return false;
		}
		builder.append(fieldName, otherField.fieldName);

		return builder.isEquals();
	}

	@Override
	public int compareTo(OrgSpecificField orgField) {
		// CompareToBuilder orders a null value before a non-null one.
		return new CompareToBuilder().append(userAuthInfo,
				orgField.getUserAuthInfo()).append(fieldName,
				orgField.getFieldName()).toComparison();
	}

	@Override
	public int hashCode() {
		if (userAuthInfo == null) {
			// With null user info the hash comes from BaseBean's hashCode rather than from the
			// field name.
			return super.hashCode();
		} else {
			// Same org UUID and field name give the same sum, which matches the UUID-based branch
			// of equals. fieldName must be non-null here.
			return 101 + fieldName.hashCode()
					+ userAuthInfo.getOrgUUID().hashCode();
		}
	}

}

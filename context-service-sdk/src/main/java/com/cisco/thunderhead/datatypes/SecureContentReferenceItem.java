package com.cisco.thunderhead.datatypes;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;

public class SecureContentReferenceItem extends BaseBean {

  @Expose
  private String keyId;

  @Expose
  private String encryptedSCR;

  public SecureContentReferenceItem() {
  }

  public SecureContentReferenceItem(final String keyId, final String encryptedSCR) {
    this.keyId = keyId;
    this.encryptedSCR = encryptedSCR;
  }

  /**
   * @return the keyId
   */
  public String getKeyId() {
    return keyId;
  }

  /**
   * @param keyId the keyId to set
   */
  public void setKeyId(final String keyId) {
    this.keyId = keyId;
  }

  /**
   * @return the encryptedSCR
   */
  public String getEncryptedSCR() {
    return encryptedSCR;
  }

  /**
   * @param encryptedSCR the encryptedSCR to set
   */
  public void setEncryptedSCR(final String encryptedSCR) {
    this.encryptedSCR = encryptedSCR;
  }

  /*
   * The string form masks the SCR; only the JSON form carries it in clear.
   */
  @Override
  public String toString() {
    // Masking applies whatever the field holds, so a null SCR also shows as "***".
    return convertToString(true);
  }

  private String convertToString(final boolean maskSensitive) {
    final StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("keyId=" + keyId);
    sb.append(", ");
    // Mask the encrypted SCR
    String encryptedSCRMaskable = "***";
    if (!maskSensitive) {
      // Unmasked, the string holds the SCR value itself, or "null" if it was never set.
      encryptedSCRMaskable = encryptedSCR;
    }
    sb.append("encryptedSCR=" + encryptedSCRMaskable);
    sb.append("}");
    return sb.toString();
  }

  public JsonElement toJsonElement() {
    // Produces a single JSON string primitive holding the brace text, not a JSON object with two
    // members.
    final String objAsString = convertToString(false);
    return new JsonPrimitive(objAsString);
  }
}

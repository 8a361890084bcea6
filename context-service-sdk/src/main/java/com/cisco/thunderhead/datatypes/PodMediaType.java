/*
 * Defines the eight pod media type strings and checks whether a given string is one of them.
 */
package com.cisco.thunderhead.datatypes;

import java.util.Arrays;
import java.util.List;

public class PodMediaType {

  public static final String CHAT = "chat";
  public static final String EMAIL = "email";
  public static final String EVENT = "event";
  public static final String MOBILE = "mobile";
  public static final String SOCIAL = "social";
  public static final String VIDEO = "video";
  public static final String VOICE = "voice";
  public static final String WEB = "web";

  private PodMediaType() {
  };

  /**
   * Arrays.asList gives a fixed-size list, so adding a media type needs both a new constant and an
   * entry here.
   */
  private static final List<String> VALID_POD_MEDIA_TYPES = Arrays.asList(
      CHAT,
      EMAIL,
      EVENT,
      MOBILE,
      SOCIAL,
      VIDEO,
      VOICE,
      WEB
      );

  /**
   * Scans the eight entries with equals, so "Chat" or null returns false.
   */
  public static boolean isValidType(final String type) {
    return VALID_POD_MEDIA_TYPES.contains(type);
  }

}

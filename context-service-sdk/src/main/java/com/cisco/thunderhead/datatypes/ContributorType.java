/*
 * Defines the machine and user contributor type strings and checks a string against them.
 */
package com.cisco.thunderhead.datatypes;

import java.util.Arrays;
import java.util.List;

public class ContributorType {

  public static final String MACHINE = "machine";
  public static final String USER = "user";

  private ContributorType() {
  };

  private static final List<String> VALID_CONTRIBUTOR_TYPES = Arrays.asList(MACHINE, USER);

  /**
   * The match is exact and case-sensitive, so "Machine" or null returns false.
   */
  public static boolean isValidType(final String type) {
    return VALID_CONTRIBUTOR_TYPES.contains(type);
  }

}

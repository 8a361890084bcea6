/*
 * Defines the active and closed pod state strings and checks a string against them.
 */
package com.cisco.thunderhead.datatypes;

import java.util.Arrays;
import java.util.List;

public class PodState {

  public static final String ACTIVE = "active";
  public static final String CLOSED = "closed";

  private PodState() {
  };

  private static final List<String> VALID_POD_STATES = Arrays.asList(
      ACTIVE,
      CLOSED
      );

  /**
   * Only the exact lowercase "active" or "closed" passes, and null returns false.
   */
  public static boolean isValidState(final String state) {
    return VALID_POD_STATES.contains(state);
  }

}

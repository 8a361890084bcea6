/*
 * Checked exception that carries only a message, passed straight to Exception's constructor.
 */
package com.cisco.thunderhead.connector.impl.fusion.daemon;

public class UnexpectedPasswordUpdateResponse extends Exception {
	public UnexpectedPasswordUpdateResponse(String message) {
		super(message);
	}
}

package com.torteria.tvbox.core.mw;

/**
 * State of the middleware client: IDLE before a session, LOGGING_IN while tokens and user data
 * load, ACTIVE with a session, HYPERACTIVE while the app is in the foreground, FAILED after a
 * failed login.
 */
public enum MwClientState
{
	IDLE,
	LOGGING_IN,
	ACTIVE,
	HYPERACTIVE,
	FAILED
}

/*
 * Holds a login reply's success flag, access token, roles, session id and message; each field has
 * only a getter, and success defaults to false.
 */
package com.dravirix.neirushop.api.model;

import java.util.List;

/**
 * Reply of a login; roles holds "SHOP_MANAGER" and/or "WORKER".
 */
public class LoginData {

	private boolean success;
	private String access_token;
	private List<String> roles;
	private String session_id;
	private String message;

	public boolean getSuccess() {
		return success;
	}

	public String getAccess_token() {
		return access_token;
	}

	public List<String> getRoles() {
		return roles;
	}

	public String getSession_id() {
		return session_id;
	}

	public String getMessage() {
		return message;
	}
}

package com.dravirix.neirushop.util;

/**
 * A server reply as the services hand it to the screens: success, message, error and the reply's
 * data kept as raw JSON text.
 */
public class ExtJsonForm {

	private boolean success;
	/**
	 * The reply's data is kept as raw JSON text; callers parse it themselves.
	 */
	private String data;
	private String msg = "";
	private String error;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMsg() {
		// Never null for callers, even after setMsg(null).
		return msg == null ? "" : msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}

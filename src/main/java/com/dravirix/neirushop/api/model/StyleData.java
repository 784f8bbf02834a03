package com.dravirix.neirushop.api.model;

/**
 * A product style; status ("OK"/"DELETE") and is_changed are public fields set by the style picker.
 */
public class StyleData {

	private String style_id;
	private String style_name;
	public String status;
	/**
	 * Starts false, so untouched styles read as unchanged.
	 */
	public boolean is_changed = false;

	public String getStyle_id() {
		return style_id;
	}

	public String getStyle_name() {
		return style_name;
	}
}

package com.dravirix.neirushop.api.model;

/**
 * A product tag; status ("OK"/"DELETED") and is_changed are public fields set by the tag picker.
 */
public class TagItemData {

	private String tag_id;
	private String tag_name;
	public String status;
	/**
	 * Starts false, so untouched tags read as unchanged.
	 */
	public boolean is_changed = false;

	public String getTag_id() {
		return tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}
}

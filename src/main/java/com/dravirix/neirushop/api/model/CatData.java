/*
 * Serializable, so a category can travel in an Intent or Bundle; it holds only an id and a name.
 */
package com.dravirix.neirushop.api.model;

import java.io.Serializable;

/**
 * A service category of a shop.
 */
public class CatData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cat_id;
	private String cat_name;

	public String getCat_id() {
		return cat_id;
	}

	public String getCat_name() {
		return cat_name;
	}
}

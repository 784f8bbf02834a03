/*
 * Empty Serializable base type holding only a fixed serialVersionUID and no state.
 */
package com.dravirix.neirushop.api.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}

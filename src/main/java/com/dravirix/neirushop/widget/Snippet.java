/*
 * Holds only a main method whose body is empty, so running it does nothing.
 */
package com.dravirix.neirushop.widget;

public class Snippet {
	public static void main(String[] args) {
	}
}

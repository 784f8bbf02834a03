/*
 * Declares the app's custom permission name as a string constant.
 */
package com.dravirix.neirushop;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dravirix.neirushop.permission.JPUSH_MESSAGE";
  }
}

package com.dravirix.neirushop.entity;

/**
 * Reply of the version check; nothing reads its members.
 */
public class CheckVersionEntity {
}

package com.dravirix.neirushop.entity;

/**
 * Payload of an image upload; nothing reads its members.
 */
public class UploadImageEntity {
}

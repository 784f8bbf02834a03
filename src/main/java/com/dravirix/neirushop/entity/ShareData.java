package com.dravirix.neirushop.entity;

/**
 * Images offered for saving: the QR code and the poster.
 */
public class ShareData {

    /**
     * No setters: a URL that the reply leaves out stays null.
     */
    private String qrCodeUrl;
    private String posterUrl;

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }
}

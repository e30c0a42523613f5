/*
 * Holds a fixed UTF-8 byte array and returns that same array on every getLicenseXml call.
 */
package com.seldato.book.ble;

import java.nio.charset.StandardCharsets;

public final class LicenseData {
    private static final byte[] licenseXml = "LICENSE_XML_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

    public static final byte[] getLicenseXml() {
        return licenseXml;
    }
}

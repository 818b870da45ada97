package com.quatetix.gplayapi.utils;

import android.util.Base64;

import unnamed.HexUtils;

public final class CertUtil {

    public static final CertUtil INSTANCE = new CertUtil();

    private CertUtil() {
    }

    // Decodes URL-safe Base64 and re-encodes the bytes via HexUtils.
    public final String decodeHash(String hash) {
        // The URL_SAFE flag expects '-' and '_' in place of '+' and '/'.
        byte[] bytes = Base64.decode(hash, Base64.URL_SAFE);
        return HexUtils.encode(bytes);
    }
}

package com.solrovo.gfx.solrovo.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SolrovoStringTool {

    public static String decodeBase64(String encodedString) {
        Base64.Decoder decoder = Base64.getDecoder();
        byte[] decodedBytes = decoder.decode(encodedString);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }
}

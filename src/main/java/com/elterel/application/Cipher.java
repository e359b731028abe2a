package com.elterel.application;

/**
 * Encodes and decodes stored strings.
 */
public interface Cipher {
    String encode(String str);

    String decode(String str);
}

/*
 * Checks EncryptionUtils' hashes against known digests, and its AES-128 encryption with a
 * byte-array key, a string seed and a key read from a raw resource. Ciphertext is written as
 * lowercase hex, and decryption also accepts it in uppercase. The resource case wraps the
 * application context so that one resource id yields the key bytes.
 */
package com.draderen.library.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilsTest {
    /**
     * Sixteen bytes, the key length for AES-128.
     */
    private static final byte[] KEY = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    // openssl enc -aes-128-ecb -K 000102030405060708090a0b0c0d0e0f of "hello"
    private static final String HELLO = "5d8749e2af7531b2bf6661e9e5daf012";
    /**
     * The resource id that the overridden openRawResource below answers with KEY; any other id
     * goes to the normal lookup.
     */
    private static final int RAW_KEY = 0x7f0b0001;

    @Test
    public void hashesOfKnownInputs() {
        // The hashes come out as lowercase hex, 40 characters for SHA-1 and 32 for MD5.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptionUtils.hashSHA1("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtils.hashMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptionUtils.hashMD5(""));
        // A null input returns null instead of throwing.
        assertNull(EncryptionUtils.hashSHA1(null));
        assertNull(EncryptionUtils.hashMD5(null));
    }

    @Test
    public void aes128WithKeySeedAndRawKeyResource() throws Exception {
        assertEquals(HELLO, EncryptionUtils.encryptAES128(KEY, "hello"));
        // Decryption accepts the hex in uppercase.
        assertEquals("hello", EncryptionUtils.decryptAES128(KEY, HELLO.toUpperCase()));
        // the same seed gives the same key on every call
        assertEquals("hello", EncryptionUtils.decryptAES128("secret", EncryptionUtils.encryptAES128("secret", "hello")));

        // the caller hands in a raw resource holding the key
        Context app = RuntimeEnvironment.getApplication();
        final Resources res = app.getResources();
        // getResources returns a new Resources each time, built on the real assets, display
        // metrics and configuration, so only openRawResource behaves differently.
        Context caller = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return id == RAW_KEY ? new ByteArrayInputStream(KEY) : super.openRawResource(id);
                    }
                };
            }
        };
        // This must match the ciphertext from the byte-array key, which shows the resource's bytes
        // are used directly as the key.
        assertEquals(HELLO, EncryptionUtils.encryptAES128(caller, RAW_KEY, "hello"));
        assertEquals("hello", EncryptionUtils.decryptAES128(caller, RAW_KEY, HELLO));
    }
}

/*
 * Checks V8Bridge.ret as a cipher round trip. Encrypting gives hex text written in a chosen
 * 16-digit alphabet, and decrypting that text restores the input. Mode "b" keeps only the digits
 * and triples them before encrypting. Input that cannot be used gives an empty string.
 */
package com.quatezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.e1c.mobile.App;
import com.e1c.mobile.AppTestBase;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public class V8BridgeTest extends AppTestBase {
    static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    /**
     * The standard digit alphabet; HEX.indexOf maps each output character back to its digit value.
     */
    static final String HEX = "0123456789ABCDEF";

    @Test
    public void encryptsToHexAndDecryptsBack() {
        V8Bridge bridge = new V8Bridge(App.sActivity, 5);
        bridge.show();
        assertEquals(1, calls("com_quatezo loaded").size());

        String encrypted = bridge.ret(KEY, (byte) Cipher.ENCRYPT_MODE, "a", HEX, "AES", "hello, runtime");
        // 14 input bytes fill one 16-byte AES block, written as two digits a byte: 32 characters.
        assertEquals(32, encrypted.length());
        assertEquals("hello, runtime", bridge.ret(KEY, (byte) Cipher.DECRYPT_MODE, "a", HEX, "AES", encrypted));
        // the digit alphabet only renames the hex digits
        String other = bridge.ret(KEY, (byte) Cipher.ENCRYPT_MODE, "a", "ghijklmnopqrstuv", "AES", "hello, runtime");
        StringBuilder renamed = new StringBuilder();
        // Rewrites each digit of the first result in the other alphabet, so both encryptions must
        // produce the same bytes.
        for (char c : encrypted.toCharArray()) renamed.append("ghijklmnopqrstuv".charAt(HEX.indexOf(c)));
        assertEquals(renamed.toString(), other);

        // mode "b": only the digits count, tripled before encryption
        String tripled = bridge.ret(KEY, (byte) Cipher.ENCRYPT_MODE, "b", HEX, "AES", "No. 1-2-3");
        // Each of the digits 1, 2 and 3 multiplied by three gives 3, 6 and 9; all other characters
        // are dropped.
        assertEquals("369", bridge.ret(KEY, (byte) Cipher.DECRYPT_MODE, "a", HEX, "AES", tripled));
        assertNotEquals(tripled, bridge.ret(KEY, (byte) Cipher.ENCRYPT_MODE, "a", HEX, "AES", "No. 1-2-3"));

        // Text that is not valid in the alphabet decrypts to an empty string instead of throwing.
        assertEquals("", bridge.ret(KEY, (byte) Cipher.DECRYPT_MODE, "a", HEX, "AES", "zz"));
        // With no digits, mode "b" has nothing to encrypt and also returns an empty string.
        assertEquals("", bridge.ret(KEY, (byte) Cipher.ENCRYPT_MODE, "b", HEX, "AES", "no digits"));
    }
}

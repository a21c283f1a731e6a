/*
 * Computes HMAC-SHA-512 over byte arrays or UTF-8 strings, and can return it as hex.
 * computeHmacHex calls computeHmacBytes, which encodes both strings; that calls computeHmac, and
 * the chain ends in createMac through hmacSha512Mac and hmacMac. createMac builds and initializes
 * a javax.crypto Mac. Crypto failures surface as IllegalArgumentException, not as checked
 * exceptions.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.HmacAlgorithms;

public final class HmacHelper {
    public static Mac hmacSha512Mac(byte[] key) {
        return hmacMac(HmacAlgorithms.HMAC_SHA_512, key);
    }

    public static Mac hmacMac(HmacAlgorithms algorithm, byte[] key) {
        return createMac(algorithm.toString(), key);
    }

    public static Mac createMac(String algorithm, byte[] key){
        // A null String key also ends up here, since CharsetUtils.toBytes maps null to null.
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(keySpec);
            return mac;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] computeHmac(byte[] key, byte[] data) {
        try {
            // A new Mac is built on every call, so calls share no Mac state across threads.
            return hmacSha512Mac(key).doFinal(data);
        } catch (IllegalStateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] computeHmacBytes(String key, String message) {
        return computeHmac(CharsetUtils.toBytes(key), CharsetUtils.toBytes(message));
    }

    /**
     * HMAC-SHA-512 of the UTF-8 key and message, as lower-case hex.
     */
    public static String computeHmacHex(String key, String message) {
        return Hex.encodeHexString(computeHmacBytes(key, message));
    }
}

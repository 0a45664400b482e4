package com.talrero.caf.common;

import com.talrero.rtl.encode.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Provides basic methods for encrypting/decrypting/hashing string values 
 * using the old algorithms
 * 
 */
public final class OldCipherUtil {

    /** The encryption algorithm */
    private static final String CRYPTO_ALGORITHM = "DES";

    /** The hash algorithm */
    private static final String HASH_ALGORITHM = "HmacSHA1";

    /** The prefix that is read to detect an identified hash */
    private static final String HASH_PREFIX = "{HmacSHA1}";

    /** The prefix that is used to denote an encrypted value (as opposed to a plain value) */
    private static final String CRYPTO_PREFIX = "{DES}";    
    
    /**
     * For a given plain text value return its hash
     * @param value a plain text value
     * @return a value that is not decipherable into the original plain
     * text value
     * 
     * @throws UnsupportedEncodingException
     */
    public static synchronized String hash(String value) throws UnsupportedEncodingException {
        // Values that already carry the "{HmacSHA1}" prefix come back unchanged, so hashing twice
        // keeps the same text.
        return hash(value,false);
    }

    /**
     * For a given possibly plain text value return its hash
     * @param value a plain text or possibly hashed value
     * @param forceHash if true the value will be rehashed even if it is 
     * already hashed
     * @return a value that is not decipherable into the original plain
     * text value
     * 
     * @throws UnsupportedEncodingException
     */
    public static synchronized String hash(String value,boolean forceHash) throws UnsupportedEncodingException {
        // Null passes through. The result is the prefix plus the Base64 of the HMAC over the
        // value's bytes in StringTools.SYSTEM_ENCODING. Stored hashes match only while that
        // encoding stays the same.
        if (value == null)
            return value;
        if (!forceHash && value.startsWith(HASH_PREFIX)) {
            return value;
        }
        byte[] hash = getMac().doFinal(value.getBytes(StringTools.SYSTEM_ENCODING));
        return HASH_PREFIX.concat(new String(Base64.encode(hash)));
    }

    /**
     * For two given values, determine if they are equal.  The first value may be an identified hash.
     * 
     * If both are null they are equal; if only the hash is null they are not. If the hash carries the
     * hash prefix, the plain value is hashed and the hashes are compared; otherwise the two values are
     * compared directly. Comparisons use constant timing.
     *                    
     * @param hash the possibly hashed value
     * @param value a plain text value
     * @return true if the values match
     * 
     * @throws UnsupportedEncodingException
     */
    public static synchronized boolean hashEquals(String hash, String value) throws UnsupportedEncodingException {
        if (hash == null && value == null)
            return true;
        else if (hash == null)
            return false;
        else if (hash.startsWith(HASH_PREFIX)) {
            // The hash is forced so that a plain value which happens to start with the prefix is
            // still hashed before the comparison.
            String valueHash = hash(value,true);
            return EqualsUtil.areEqualWithConstantTiming(hash, valueHash);       
        } else
            return EqualsUtil.areEqualWithConstantTiming(hash, value);
    }

    /**
     * Returns true if the input is a hash, else false.
     * A hash is assumed to be any value prefixed with the hash prefix
     * 
     * @param hash
     * @return  true if it seems to be a hash
     */
    public static boolean isHash(String hash) {
        if (hash == null)
            return false;
        else 
            return hash.startsWith(HASH_PREFIX);
    }
    
    /**
     * Encrypt a string.
     * The value is encrypted according to the old algorithms
     *
     * @param value - the input plainText
     * @return the encrypted value as a Base64 string
     *        with the appropriate prefix for this cipher
     *
     * @throws Exception  the occurred exception
     */
    public static synchronized String encrypt(String value) throws Exception {

        if (value == null) {
            return null;
        }

        // Bytes come from StringTools.SYSTEM_ENCODING, and decrypt turns them back with the same
        // encoding, so the two must agree.
        byte[] source = value.getBytes(StringTools.SYSTEM_ENCODING);
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(source);
        return CRYPTO_PREFIX.concat(new String(Base64.encode(encrypted)));
    }

    public static boolean isEncrypted(String value) {
        if (value == null) {
            return false;
        }

        return value.startsWith(CRYPTO_PREFIX);
    }

    /**
     * Decrypt a string.
     *
     * @param value       the value to decrypt
     *
     * @return the decrypted plain text string
     *
     * @throws Exception  the occurred exception
     */
    public static synchronized String decrypt(String value) throws Exception {

        if (value == null) {
            return null;
        }

        // Values without the "{DES}" prefix are returned unchanged, so plain and encrypted values
        // can be passed alike.
        if (value.startsWith(CRYPTO_PREFIX)) {
            value = value.substring(CRYPTO_PREFIX.length());

            byte[] source = Base64.decode(value.getBytes());
            byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(source);
            return new String(decrypted, StringTools.SYSTEM_ENCODING);
        }
        else {
            return value;
        }

    }

    /**
     * Command line entry point; prints the encrypted form of the first argument.
     * 
     * @param argv
     * @throws Exception
     */
    public static void main(String[] argv) throws Exception{
        // Only the first argument is used.
        if (argv.length > 0) {
            System.out.println(encrypt(argv[0]));
        } else {
            System.out.println("No input value specified");
        }
    }
    
    /**
     * Checks to see if the value is encrypted with the old algorithm
     * @param value the value to check
     * @return true if the value appears to be encrypted with the old algorithm
     */
    public static synchronized boolean isOldCipher(String value) {
        // Same test as isEncrypted, but synchronized on the class.
        return (value != null)?value.startsWith(CRYPTO_PREFIX):false;
    }

    /**
     * Checks to see if the value is hashed with the old algorithm
     * @param hash the value to check
     * @return true if the value appears to be hashed with the old algorithm
     */
    public static synchronized boolean isOldHash(String hash) {
        // Same test as isHash, but synchronized on the class.
        return (hash != null)?hash.startsWith(HASH_PREFIX):false;
    }
    
    /**
     * Every caller here holds the class lock, so cipher and MAC use is serialized. Existing
     * "{DES}" values decrypt only with this same transformation.
     */
    private static Cipher getCipher(int mode) {
        return CipherUtil.getCipher("enc_old", "DES/ECB/PKCS5Padding", CRYPTO_ALGORITHM, mode);
    }
    
    private static Mac getMac() {
        return CipherUtil.getMac("hash_old", HASH_ALGORITHM);
    }

}

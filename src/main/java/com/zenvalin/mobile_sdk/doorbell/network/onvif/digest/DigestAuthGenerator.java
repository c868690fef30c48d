/*
 * Builds a WS-Security style password digest as Base64(SHA-1(nonce + created + password)). The
 * nonce is 16 random bytes and created is the current UTC time with milliseconds. The Base64
 * nonce, the timestamp and the digest are returned together so that all three can go into the same
 * request.
 */
package com.zenvalin.mobile_sdk.doorbell.network.onvif.digest;

import android.util.Base64;

import com.zenvalin.mobile_sdk.camera_core.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;


public final class DigestAuthGenerator {
    private static final SimpleDateFormat DATE_FORMAT;

    static {
        // The pattern is always 24 ASCII characters, with a literal 'Z' matching the UTC zone set
        // on the next line.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static DigestAuthInfo generateDigestAuth(String password) {
        String created = DATE_FORMAT.format(new Date());

        Log.i("Burst", "Created=" + created);

        byte[] nonce = new byte[16];
        (new SecureRandom()).nextBytes(nonce);

        String nonce64 = Base64.encodeToString(nonce, Base64.NO_WRAP);

        Log.i("Burst", "Nonce=" + nonce64);

        // getBytes uses the platform default charset, so non-ASCII passwords hash as that
        // encoding.
        byte[] createdArray = created.getBytes();
        byte[] pwd = password.getBytes();

        // The digest input is the raw nonce, then the timestamp, then the password. With an 8-byte
        // password, 16 + 24 + 8 gives a 48-byte input. The raw bytes are hashed, not the Base64
        // nonce.
        byte[] toDigest = new byte[nonce.length + createdArray.length + pwd.length];
        System.arraycopy(nonce, 0, toDigest, 0, nonce.length);
        System.arraycopy(createdArray, 0, toDigest, nonce.length, createdArray.length);
        System.arraycopy(pwd, 0, toDigest, nonce.length + createdArray.length, pwd.length);

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex) {
            // Java platforms must provide SHA-1, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalArgumentException(ex);
        }

        digest.update(toDigest);
        byte[] pwdHash = digest.digest();

        // The 20-byte SHA-1 result encodes to 28 Base64 characters. NO_WRAP keeps it on one line
        // with no newline.
        String password64 = Base64.encodeToString(pwdHash, Base64.NO_WRAP);

        return new DigestAuthInfo(nonce64, created, password64);
    }
}

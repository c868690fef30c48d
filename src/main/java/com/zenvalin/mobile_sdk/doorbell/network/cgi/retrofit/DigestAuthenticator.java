/*
 * OkHttp calls authenticate on a 401. It takes the first Digest challenge whose algorithm is MD5
 * or absent, parses its parameters with getParameters, and hashes the credentials and realm, and
 * the method and URI, with md5. It then combines both hashes with the nonce and returns a copy of
 * the request carrying the Authorization header. Besides the credentials, the only state is a
 * SecureRandom for client nonces.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a server's HTTP Digest challenge (RFC 7616, MD5) with the given credentials: with qop
 * "auth" when the server offers it, in the RFC 2069 form when it offers no qop. A challenge to a
 * request that already carried an answer means the credentials were refused, so the 401 is handed
 * back, unless the server only marked that answer's nonce as stale.
 */
public class DigestAuthenticator implements Authenticator {

    private static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    private static final String AUTHORIZATION = "Authorization";
    private static final String DIGEST = "Digest ";
    private static final String MD5 = "MD5";
    private static final String QOP_AUTH = "auth";
    /**
     * Each challenge is answered once, so its nonce is always used for the first time.
     */
    private static final String NONCE_COUNT = "00000001";
    /**
     * A name, then either a quoted value (group 2) or a token up to a space or comma (group 3);
     * realm="cam", qop=auth gives realm to cam and qop to auth.
     */
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))");

    private final String _username;
    private final String _password;
    private final SecureRandom _random = new SecureRandom();

    public DigestAuthenticator(String username, String password) {
        _username = username;
        _password = password;
    }

    @Override
    public Request authenticate(Route route, @NonNull Response response) {
        Map<String, String> challenge = null;
        for (String header : response.headers(WWW_AUTHENTICATE)) {
            // The scheme prefix is compared case-insensitively, so "digest " also matches.
            if (header.regionMatches(true, 0, DIGEST, 0, DIGEST.length())) {
                Map<String, String> parameters = getParameters(header.substring(DIGEST.length()));
                String algorithm = parameters.get("algorithm");
                // A challenge naming another algorithm, such as SHA-256, is skipped and the next
                // header is tried.
                if (algorithm == null || algorithm.equalsIgnoreCase(MD5)) {
                    challenge = parameters;
                    break;
                }
            }
        }

        Request request = response.request();
        // Returning null makes OkHttp stop retrying and hand the 401 response back to the caller.
        if (challenge == null
                || (request.header(AUTHORIZATION) != null && !"true".equalsIgnoreCase(challenge.get("stale")))) {
            return null;
        }

        String realm = challenge.get("realm");
        String nonce = challenge.get("nonce");
        // The URI is the path plus the query when there is one, e.g.
        // /cgi-bin/device.cgi?action=getDeviceType, and it must match the one hashed in the
        // digest.
        String uri = request.url().encodedPath()
                + (request.url().encodedQuery() == null ? "" : "?" + request.url().encodedQuery());
        // HA1 from the credentials and realm; HA2 on the next line from the method and URI.
        String secret = md5(_username + ":" + realm + ":" + _password);
        String digest = md5(request.method() + ":" + uri);

        StringBuilder answer = new StringBuilder(DIGEST)
                .append("username=\"").append(_username)
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append('"');

        String qop = challenge.get("qop");
        // Matches "auth" as one item of the list: "auth", "auth,auth-int" and "auth-int, auth"
        // match, while "auth-int" alone does not and takes the else branch.
        if (qop != null && qop.matches("(.*,)?\\s*" + QOP_AUTH + "\\s*(,.*)?")) {
            // %x prints a negative long in its 64-bit two's-complement form, so the client nonce
            // always has 16 hex digits.
            String clientNonce = String.format("%016x", _random.nextLong());
            answer.append(", qop=").append(QOP_AUTH)
                    .append(", nc=").append(NONCE_COUNT)
                    .append(", cnonce=\"").append(clientNonce).append('"');
            digest = md5(secret + ":" + nonce + ":" + NONCE_COUNT + ":" + clientNonce + ":" + QOP_AUTH + ":" + digest);
        } else {
            digest = md5(secret + ":" + nonce + ":" + digest);
        }
        answer.append(", response=\"").append(digest).append('"');

        // The opaque value is echoed back unchanged, as the challenge gave it.
        if (challenge.containsKey("opaque")) {
            answer.append(", opaque=\"").append(challenge.get("opaque")).append('"');
        }
        if (challenge.containsKey("algorithm")) {
            answer.append(", algorithm=").append(challenge.get("algorithm"));
        }

        return request.newBuilder().header(AUTHORIZATION, answer.toString()).build();
    }

    private static Map<String, String> getParameters(String challenge) {
        Map<String, String> parameters = new HashMap<>();
        Matcher matcher = PARAMETER.matcher(challenge);
        while (matcher.find()) {
            // Names are lowercased so the lookups find "Nonce" as "nonce"; a name given twice
            // keeps its last value.
            parameters.put(matcher.group(1).toLowerCase(), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return parameters;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(MD5).digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a negative byte in its 8-bit form, so each byte gives two digits and
                // each hash 32.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(exception);
        }
    }
}

/*
 * Drives DigestAuthenticator as an OkHttp authenticator with 401 responses built by hand. A
 * challenge with qop is answered with a full Authorization header; the same challenge to the
 * already answered request gets null; and a stale challenge without qop is answered again in the
 * form without qop. The helpers build the 401, pull a quoted parameter out of a header and compute
 * MD5 as lowercase hex.
 */
package com.zenvalin.mobile_sdk.doorbell.network.cgi.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class DigestAuthenticatorTest {

    /** RFC 2617's example: user Mufasa, password "Circle Of Life", GET /dir/index.html. */
    private static final String CHALLENGE = "Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", "
            + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"";
    /** MD5(Mufasa:testrealm@host.com:Circle Of Life) and MD5(GET:/dir/index.html), as the RFC gives them. */
    private static final String HA1 = "939e7578ed9e3c518a452acee763bce9";
    /**
     * The expected responses are built from these two hashes, never from the password directly.
     */
    private static final String HA2 = "39aff3a2bab6126f332b942af96d3366";

    @Test
    public void answersTheChallengeOnceAndThenGivesUp() throws Exception {
        DigestAuthenticator authenticator = new DigestAuthenticator("Mufasa", "Circle Of Life");
        Request request = new Request.Builder().url("http://127.0.0.1/dir/index.html").build();

        // The route argument is null; the answer comes only from the response's challenge and its
        // request.
        Request answered = authenticator.authenticate(null, challenge(request, CHALLENGE));

        String authorization = answered.header("Authorization");
        // Fixes the parameter order, and that qop and nc stay unquoted; nc 00000001 marks the
        // first use of this nonce.
        assertTrue(authorization, authorization.startsWith("Digest username=\"Mufasa\", realm=\"testrealm@host.com\", "
                + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", uri=\"/dir/index.html\", qop=auth, nc=00000001, cnonce=\""));
        assertTrue(authorization, authorization.endsWith(", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""));
        // The client nonce is random, so it is read back from the header and fed into the expected
        // response.
        String clientNonce = parameter(authorization, "cnonce");
        // With qop the response is the MD5 of HA1:nonce:nc:cnonce:qop:HA2.
        assertEquals(md5(HA1 + ":dcd98b7102dd2f0e8b11d0f600bfb0c093:00000001:" + clientNonce + ":auth:" + HA2),
                parameter(authorization, "response"));

        // The same challenge to the answer: the credentials were refused.
        assertNull(authenticator.authenticate(null, challenge(answered, CHALLENGE)));
        // Without qop, the RFC 2069 answer; a stale nonce is answered again.
        Request stale = authenticator.authenticate(null, challenge(answered,
                "Digest realm=\"testrealm@host.com\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", stale=true"));
        // Without qop the response is the MD5 of HA1:nonce:HA2, with no nc and no cnonce.
        assertEquals(md5(HA1 + ":dcd98b7102dd2f0e8b11d0f600bfb0c093:" + HA2), parameter(stale.header("Authorization"), "response"));
    }

    /**
     * The response carries the given request, so passing the answered request shows the
     * authenticator the Authorization header it already sent.
     */
    private static Response challenge(Request request, String challenge) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401).message("Unauthorized")
                .header("WWW-Authenticate", challenge).build();
    }

    /**
     * Reads only quoted values, and the first match wins; asking for nonce finds nonce before
     * cnonce, given the header order checked above.
     */
    private static String parameter(String header, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        assertTrue(header, matcher.find());
        return matcher.group(1);
    }

    private static String md5(String text) throws Exception {
        // Signum 1 keeps the digest positive, and %032x restores the leading zeros that BigInteger
        // drops, giving 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    }
}

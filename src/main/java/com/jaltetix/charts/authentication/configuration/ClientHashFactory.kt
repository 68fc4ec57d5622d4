package com.jaltetix.charts.authentication.configuration

import android.util.Base64

import com.jaltetix.charts.authentication.configuration.model.ClientHashes

import java.security.MessageDigest
import java.security.SecureRandom

import kotlin.text.Charsets

/**
 * Class to create challenges, state, nonce and codeVerifier.
 */
class ClientHashFactory {

    /**
     * Generates [size] random bytes and encodes them as unpadded, URL-safe Base64.
     *
     * @param size Specifies the number of random bytes.
     * @return The output string.
     */
    private fun base64RandomString(size: Int): String = Base64.encodeToString(
        ByteArray(size).apply { SecureRandom().nextBytes(this) },
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /**
     * Each character is drawn independently from the literal alphabet, so size 32 yields 32
     * characters.
     */
    private fun randomString(size: Int) = (0 until size).fold("") { acc, _ ->
        acc + "0123456789ABCDEFGHIJKLMNOPQRSTUVXYZabcdefghijklmnopqrstuvwxyz"[SecureRandom().nextInt(60)]
    }

    private fun challenge(verifier: String, algorithm: String): String {
        // The verifier is Base64URL text, so ASCII encoding is lossless.
        val valueBytes = verifier.toByteArray(Charsets.US_ASCII)
        val md = MessageDigest.getInstance(algorithm)
        md.update(valueBytes, 0, valueBytes.size)
        return Base64.encodeToString(md.digest(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    fun generate(): ClientHashes {
        val state = randomString(32)
        val nonce = randomString(32)
        // 32 random bytes encode to 43 unpadded characters, the shortest code verifier PKCE
        // accepts.
        val codeVerifier = base64RandomString(32)
        val codeChallenge = challenge(codeVerifier, "SHA-256")
        // "S256" must stay in step with the "SHA-256" digest used above.
        return ClientHashes(codeVerifier, codeChallenge, nonce, state, "S256")
    }
}

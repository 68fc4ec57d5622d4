package com.jaltetix.charts.authentication.configuration.model

enum class SigningAlgorithm {
    RS256, // RSA Signature with SHA-256 : RSA
    ES256, // ECDSA using P-256 and SHA-256 : EC
    HS256, // HMAC using SHA-256 hash algorithm : HMAC
    ;

    /**
     * Resolved from the name prefix, so every constant needs a matching AlgorithmType.
     */
    fun algorithmType(): AlgorithmType {
        return AlgorithmType.typeOf(this)
    }
}

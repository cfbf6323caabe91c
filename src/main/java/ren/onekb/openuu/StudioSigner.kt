/*
 * Signs request bodies with a per-install EC key held in the Android Keystore and returns a JSON
 * envelope with the public point, the body and a Base64 signature. The key entry is created on
 * first use. The raw public point and a short fingerprint are then derived from it lazily, so
 * Keystore work happens only when sign or fingerprint is first touched. Each signature covers a
 * fixed prefix, the nonce and the body, joined by newlines.
 */
package ren.onekb.openuu

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import org.json.JSONObject

// A per-install NIST P-256 key in the AndroidKeystore (private key never leaves
// the Keystore). Keystore access is deferred into `by lazy`.
class StudioSigner {
    private val entry: KeyStore.PrivateKeyEntry by lazy { loadEntry() }
    @Suppress("UNCHECKED_CAST")
    private val point: ByteArray by lazy(SignerSupplier(this, 0) as () -> ByteArray)      // raw uncompressed P-256 point
    @Suppress("UNCHECKED_CAST")
    val fingerprint: String by lazy(SignerSupplier(this, 1) as () -> String)        // short hex of the point's SHA-256

    private fun pointBytes(): ByteArray {
        val spki = entry.certificate.publicKey.encoded
        // For a P-256 key, the last 65 bytes of the X.509 SubjectPublicKeyInfo encoding are the
        // uncompressed point, and require throws IllegalArgumentException if the leading byte is
        // not 0x04.
        val r = spki.takeLast(65).toByteArray()                 // 0x04 || X || Y
        require(r.first() == 0x04.toByte()); return r
    }

    private fun fingerprintOf(): String {
        val d = MessageDigest.getInstance("SHA-256").digest(point)
        // Six digest bytes give a 12-character lowercase hex string.
        return d.take(6).joinToString("") { "%02x".format(it) }
    }

    /** Signs "Tally/Studio/1\n<nonce>\n<body>" → JSON {key,body,signature}. */
    fun sign(nonce: String, body: String): String {
        val sig = Signature.getInstance("SHA256withECDSA")
        sig.initSign(entry.privateKey)
        // A verifier must rebuild this exact UTF-8 string, including both newlines, for the
        // signature to check.
        sig.update(("Tally/Studio/1\n$nonce\n$body").toByteArray(Charsets.UTF_8))
        val b64 = { x: ByteArray -> Base64.encodeToString(x, Base64.NO_WRAP) }
        return JSONObject()
            .put("key", b64(point))
            .put("body", body)
            .put("signature", b64(sig.sign())).toString()
    }

    companion object {
        // The lazy initialisers of point and fingerprint, run through SignerSupplier.
        @JvmStatic fun createPrimaryValue(signer: StudioSigner): Any = signer.pointBytes()
        @JvmStatic fun createSecondaryValue(signer: StudioSigner): Any = signer.fingerprintOf()

        private fun loadEntry(): KeyStore.PrivateKeyEntry {
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // The key is generated only once under this alias and reused on every later run.
            if (!ks.containsAlias("tally.studio.v1")) {
                KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
                    .apply {
                        initialize(
                            KeyGenParameterSpec.Builder(
                                "tally.studio.v1", KeyProperties.PURPOSE_SIGN,
                            )
                                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                                .setDigests(KeyProperties.DIGEST_SHA256).build(),
                        )
                        generateKeyPair()
                    }
            }
            return ks.getEntry("tally.studio.v1", null) as KeyStore.PrivateKeyEntry
        }
    }
}

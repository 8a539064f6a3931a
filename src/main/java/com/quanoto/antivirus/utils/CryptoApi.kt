package com.quanoto.antivirus.utils

import android.content.Context
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the stored credentials with an AES key that is made once and kept in the app's
 * private preferences. Cipher texts are Base64 text: the IV, then the encrypted bytes.
 */
class CryptoApi(context: Context) {

    private val key = SecretKeySpec(loadKey(context), "AES")

    fun encryptString(text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    /**
     * Answers "" for empty text and for text that this key can't decrypt.
     */
    fun decryptString(text: String): String = try {
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    } catch (e: Exception) {
        ""
    }

    private fun loadKey(context: Context): ByteArray {
        val preferences = context.getSharedPreferences("Crypto_Settings", Context.MODE_PRIVATE)
        preferences.getString("Key", null)?.let { return Base64.decode(it, Base64.NO_WRAP) }
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded
        preferences.edit().putString("Key", Base64.encodeToString(key, Base64.NO_WRAP)).apply()
        return key
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val IV_SIZE = 16
    }
}

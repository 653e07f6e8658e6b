/*
 * Encrypts and decrypts a short string with password-based encryption, deriving the key from the
 * key string, the instance's salt and iteration count, and PBEWithMD5AndDES. encrypt returns
 * Base64 text, and decrypt reverses it. A string from encrypt must reach decrypt unchanged and
 * with the same key string. Each call builds a fresh key and cipher.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {

    /**
     * Both methods feed iterationCount and salt into the PBEKeySpec and the PBEParameterSpec;
     * changing either makes earlier output undecryptable.
     */
    int iterationCount = 3;
    // 8-byte PBE salt
    byte[] salt ={ 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Overwritten on every call and not read outside the method that sets them.
     */
    Cipher dcipher;
    Cipher ecipher;


    public String encrypt(String key, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt,iterationCount);

         SecretKey pbeKey;
         AlgorithmParameterSpec paramSpec;


            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            pbeKey = keyFac.generateSecret(keySpec);
            paramSpec = new PBEParameterSpec(salt, iterationCount);


            // The cipher is requested by the generated key's algorithm name, so it matches the
            // factory.
            ecipher = Cipher.getInstance(pbeKey.getAlgorithm());
            ecipher.init(Cipher.ENCRYPT_MODE, pbeKey, paramSpec);


            byte[] bytes = ecipher.doFinal(password.getBytes("UTF-8"));
            // Base64.DEFAULT adds line breaks to the output; decrypt decodes with the same flag,
            // which accepts them.
            return Base64.encodeToString(bytes, Base64.DEFAULT);

    }
    public String decrypt(String key, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt,iterationCount);

        SecretKey pbeKey;
        AlgorithmParameterSpec paramSpec;


            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            pbeKey = keyFac.generateSecret(keySpec);
            paramSpec = new PBEParameterSpec(salt, iterationCount);


            dcipher = Cipher.getInstance(pbeKey.getAlgorithm());
            dcipher.init(Cipher.DECRYPT_MODE, pbeKey, paramSpec);

            // Runs in the reverse order of encrypt: Base64 decode, decrypt, then UTF-8 back to a
            // String.
            byte[] bytes = dcipher.doFinal(Base64.decode(password, Base64.DEFAULT));
            return new String(bytes, "UTF-8");

    }


}

/*
 * Turns a password string into a 16-byte AES key and runs the whole content of a file through an
 * AES cipher in a single doFinal call. Encryption reads a FileInputStream and hands the ciphertext
 * to saveToStorage, which writes it to a fixed file under the app's backup folder. Decryption
 * reads a File and returns the plain bytes to the caller instead of writing them. Both directions
 * call deriveKey on the password string, so decryption needs exactly the password string that
 * encryption used. I/O failures come back as false or null rather than as exceptions.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Hashes the UTF-8 bytes of the password with SHA-1, which gives 20 bytes, and keeps the first
     * 16, so any password yields a key of AES-128 size.
     */
    public static byte[] deriveKey(String pwd) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] digBytes = sha1.digest(pwd.getBytes("UTF-8"));
        // Use only first 128 bits
        return Arrays.copyOf(digBytes, 16);
    }

    /**
     * Derives the key from the password, then encrypts the stream's content into the backup file
     * through processStream.
     */
    public static void encryptStream(String key, FileInputStream fileInputStream) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] derivedKey = deriveKey(key);
        processStream(Cipher.ENCRYPT_MODE, derivedKey, fileInputStream);
    }

    /**
     * Returns the decrypted bytes, or null when reading the file throws an IOException; cipher
     * errors propagate as the declared exceptions.
     */
    public static byte[] decryptFile(String key, File sourceFile) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] derivedKey = deriveKey(key);
        return processFile(Cipher.DECRYPT_MODE, derivedKey, sourceFile);
    }
    /**
     * Sizes the buffer from available(), reads the stream once, ciphers the bytes and returns
     * whether saveToStorage wrote the result; an IOException yields false.
     */
    private static boolean processStream(int cipherMode, byte[] key, FileInputStream fileInputStream) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

            Key secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = null;

            // "AES" with no mode or padding selects the provider's default transformation;
            // processFile requests the same string, so both directions agree on it.
            cipher = Cipher.getInstance("AES");

            cipher.init(cipherMode, secretKey);
            try {
                byte[] inputBytes = new byte[fileInputStream.available()];
                fileInputStream.read(inputBytes);
                byte[] outputBytes = cipher.doFinal(inputBytes);
                boolean success = saveToStorage(outputBytes);
                fileInputStream.close();

                return success;
            } catch (IOException e) {
            }



        return false;
    }

    /**
     * Reads the whole file into memory, ciphers it and returns the output; null on IOException.
     */
    private static byte[] processFile(int cipherMode, byte[] key, File file) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Key secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = null;

        cipher = Cipher.getInstance("AES");
        cipher.init(cipherMode, secretKey);

        // The cast to int means the buffer is sized correctly only for files shorter than 2^31
        // bytes.
        byte[] inputBytes = new byte[(int) file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(inputBytes);
            fis.close();
            return cipher.doFinal(inputBytes);
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Creates the backup directory if needed, then writes the bytes to ENCRYPTED_FILE_NAME inside
     * it, replacing any earlier content because FileOutputStream truncates by default. Returns
     * true on success and false on any exception. The child path is plain string concatenation, so
     * the folder constants must carry their own separators.
     */
    public static boolean saveToStorage(byte[] fileData) {
        final File nowDir = new File(AppConstants.STORAGE_ROOT, AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER);
        if(!nowDir.exists()) {
            nowDir.mkdirs();
        }
        try {
            final BufferedOutputStream outFragment = new BufferedOutputStream(new FileOutputStream(
                    new File(AppConstants.STORAGE_ROOT,
                            AppConstants.APP_FOLDER + AppConstants.BACKUP_FOLDER + AppConstants.ENCRYPTED_FILE_NAME )));
            outFragment.write(fileData);
            outFragment.flush();
            outFragment.close();
            return true;
        }
        catch (final Exception ex) {
            if(AppConstants.DEBUG) ex.printStackTrace();
        }
        return false;
    }
}

package com.mob.app.kipaji.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts downloaded media and decrypts it again for playback. A file is a random 16-byte IV
 * followed by the content in AES/CTR under this install's key, which is made once and kept in
 * the app's private preferences.
 */
public class EncoDecode {
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private static final int IV_LENGTH = 16;
    private static ExecutorService executor;

    /**
     * Starts the worker that decode uses.
     */
    public static synchronized void init(Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Decrypts source into target on the worker, then broadcasts "mp3_decryption",
     * "mp4_decryption" or "pdf_decryption" (by the target's extension) with the boolean extra
     * "status".
     */
    public static synchronized void decode(File source, File target, Context context) {
        init(context);
        Context appContext = context.getApplicationContext();
        String name = target.getName().toLowerCase();
        String action = name.endsWith(".mp3") ? "mp3_decryption"
                : name.endsWith(".mp4") ? "mp4_decryption" : "pdf_decryption";
        executor.execute(() -> {
            boolean status = false;
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] iv = new byte[IV_LENGTH];
                new DataInputStream(in).readFully(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, getKey(appContext), new IvParameterSpec(iv));
                copy(in, out, cipher);
                status = true;
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(action);
            intent.putExtra("status", status);
            appContext.sendBroadcast(intent);
        });
    }

    /**
     * Stops the worker once the queued work is done.
     */
    public static synchronized void shutDown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Encrypts what source gives into target on the calling thread, so that no plain copy is kept.
     */
    static void encode(InputStream source, File target, Context context) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(iv);
            copy(source, out, cipher);
        }
    }

    private static void copy(InputStream in, OutputStream out, Cipher cipher) throws IOException, GeneralSecurityException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            byte[] block = cipher.update(buffer, 0, n);
            if (block != null) out.write(block);
        }
        byte[] last = cipher.doFinal();
        if (last != null) out.write(last);
    }

    private static synchronized SecretKey getKey(Context context) throws GeneralSecurityException {
        SharedPreferences prefs = context.getSharedPreferences("enco_decode", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            prefs.edit().putString("key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.DEFAULT), "AES");
    }
}

/*
 * Signs and sends one JSON POST. The body is hashed, a string to sign is built from the fixed
 * headers, the date and the URL path, and the HMAC result goes into the Authorization header. The
 * body is then written and the whole response read as UTF-8 text.
 */
package com.xz.arabic.persian.translator.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts JSON to the machine-translation service, signed with its "Dataplus" scheme.
 */
public class Sender {

    /**
     * The signature is HMAC-SHA1 over method, Accept, Content-MD5, Content-Type, Date and the URL's
     * path, one per line. Returns the response body; a failed request throws.
     */
    public static String sendPost(String url, String jsonBody, String accessKeyId, String accessKeySecret)
            throws Exception {
        // The bytes are encoded once, so the MD5 and the bytes written are exactly the same.
        byte[] body = jsonBody.getBytes(StandardCharsets.UTF_8);
        String accept = "application/json";
        String contentType = "application/json;charset=utf-8";
        // Content-MD5 is the Base64 of the raw 16-byte digest, not its hex form.
        String contentMd5 = base64(MessageDigest.getInstance("MD5").digest(body));
        // Locale.US and the GMT zone keep day and month names in English and the time in GMT,
        // whatever the device settings.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        URL target = new URL(url);
        // getPath leaves out the host and the query string. For a URL whose path is /api/x with
        // ?a=1 after it, the last line is just /api/x.
        String stringToSign = "POST\n" + accept + "\n" + contentMd5 + "\n" + contentType + "\n" + date + "\n"
                + target.getPath();
        // Each call makes its own Mac, so concurrent calls share no signing state.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = base64(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));

        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The limit is 10 s to connect and 10 s for each read; going past either throws.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The Accept, Content-Type, Content-MD5 and Date headers carry the same values that
            // went into stringToSign.
            connection.setRequestProperty("Accept", accept);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Content-MD5", contentMd5);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Authorization", "Dataplus " + accessKeyId + ":" + signature);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // For a status of 400 or above, getInputStream throws instead of returning the error
            // body, so such an answer ends as an exception.
            return read(connection.getInputStream());
        } finally {
            // Runs on success and on any exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline, which header values need.
     */
    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String read(InputStream in) throws IOException {
        // The try-with-resources closes the response stream even when a read fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes only after all bytes are gathered, so a multi-byte character split across
            // two reads stays whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

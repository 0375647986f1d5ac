/*
 * Hashes strings or byte arrays with a named MessageDigest algorithm and wraps the raw result in a
 * Digest, whose text form comes from ByteEncoder.
 */
package app.digest;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import encoding.ByteEncoder;

public class MessageHasher {

    private final String algorithm;

    public MessageHasher(@NonNull String algorithm) {
        this.algorithm = algorithm;
    }

    public static MessageHasher md5() {
        return new MessageHasher("MD5");
    }

    /**
     * Converts the string with the platform default charset, so non-ASCII text may hash
     * differently on another platform.
     */
    public Digest hash(@NonNull String message) throws NoSuchAlgorithmException {
        return hashBytes(message.getBytes());
    }

    /**
     * A new MessageDigest is created on each call, so calls share no state, and an unknown
     * algorithm name fails here rather than in the constructor.
     */
    public Digest hashBytes(@NonNull byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(data);
        return new Digest(digest.digest());
    }

    public static class Digest {
        private final byte[] bytes;

        private Digest(@NonNull byte[] bytes) {
            this.bytes = bytes;
        }

        @NonNull
        @Override
        public String toString() {
            return ByteEncoder.encode(bytes);
        }
    }
}

/*
 * Computes a file's MD5 by streaming its bytes through MessageDigest. A read failure is rethrown
 * as UncheckedIOException, and a missing MD5 provider as IllegalStateException, so callers face no
 * checked exceptions.
 */
package app.antivirus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    /**
     * The md5 of the file's bytes, as 32 lower-case hex digits.
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks keeps memory flat for large APKs. Only the bytes actually
            // read are fed to the digest, so a short last chunk adds no stale bytes.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // BigInteger with signum 1 reads the digest as a positive number, and %032x restores
            // leading zeros; for example, a digest starting with byte 0x0a prints as 0a..., not
            // a....
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

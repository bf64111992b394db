/*
 * Static file helpers that push every byte copy through the same buffer loop. copyFile and the
 * fallback in moveFile go through writeToFile, copyStream unpacks zip entries with that loop, and
 * computeHash walks a file or tree through update. ensureDir prepares the parent directory before
 * any FileOutputStream is opened. Recursive removal goes through deleteFile, which copyStream and
 * moveFile also use for cleanup. Failures become false or null after a Logger2 line at warn (5) or
 * error (6) priority; readBytes alone throws. No state is kept between calls, so the methods can
 * be called in any order.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the app: copy, move, delete, hash and read/write of cache and resource files.
 * Methods that return boolean report failure by false and log it; they never throw.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * Each copy or hash loop allocates one buffer of this size per call, so a 20,000-byte file
     * takes three reads of 8192, 8192 and 3616 bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    private FileUtils() {
    }

    /** Whether a file or directory exists at path; false for an empty path. */
    public static boolean exists(String path) {
        // TextUtils.isEmpty also covers null, so a null path gives false without building a File.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Makes dir and its parents; true when the directory exists afterwards. */
    public static boolean ensureDir(File dir) {
        // writeToFile, moveFile and saveBitmap pass getParentFile(), so a relative file with no
        // parent part gets false here and fails in those methods.
        if (dir == null) {
            return false;
        }
        // The second isDirectory covers the case where mkdirs returns false because another thread
        // or process made the directory first; the directory is still present, so the call
        // succeeds.
        return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
    }

    /** Deletes a file, or a directory with everything in it. True when nothing is left. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A missing file counts as already deleted, so repeated cleanup calls report success.
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; then only the final
            // delete is tried, and File.delete fails on a non-empty directory.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Each child's result is ignored, but a child left behind makes the parent's
                    // delete below fail, so the false still reaches the caller.
                    deleteFile(child);
                }
            }
        }
        // This also runs for directories once their contents are gone, since File.delete removes
        // only empty directories.
        boolean deleted = file.delete();
        if (!deleted) {
            Logger2.log(5, TAG, "deleteFile failed " + file);
        }
        return deleted;
    }

    /** Copies src to dst (parent directories are made; dst is replaced). */
    public static boolean copyFile(File src, File dst) {
        // isFile rejects directories and missing sources before any stream is opened.
        if (src == null || dst == null || !src.isFile()) {
            Logger2.log(6, TAG, "copyFile no source " + src);
            return false;
        }
        // writeToFile closes the stream itself, and the try-with-resources closes it a second
        // time; a second close of a Closeable has no effect.
        try (InputStream in = new FileInputStream(src)) {
            return writeToFile(dst, in);
        } catch (IOException e) {
            Logger2.log(6, TAG, "copyFile " + src + " -> " + dst, e);
            return false;
        }
    }

    /** Moves src to dst, replacing dst; falls back to copy and delete across file systems. */
    public static boolean moveFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        // Files.move does not create missing directories, so the target's parent must exist first.
        if (!ensureDir(dst.getParentFile())) {
            return false;
        }
        try {
            // Without REPLACE_EXISTING an existing dst would make the move throw and drop into the
            // copy path below.
            Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Logger2.log(5, TAG, "moveFile rename failed, copying " + src, e);
        }
        // The fallback handles only regular files, so a directory whose move failed returns false
        // and stays in place. The source is deleted only after the copy reports success, so a
        // failed copy never loses the source.
        if (src.isFile() && copyFile(src, dst)) {
            deleteFile(src);
            return true;
        }
        return false;
    }

    /**
     * Writes the whole stream into file (made with its parent directories; replaced if present) and
     * closes the stream. A partial file is deleted on failure.
     */
    public static boolean writeToFile(File file, InputStream stream) {
        if (file == null || stream == null) {
            return false;
        }
        // FileOutputStream throws when the parent directory is missing, so the directory is
        // checked before the stream is opened.
        if (!ensureDir(file.getParentFile())) {
            Logger2.log(6, TAG, "writeToFile no parent dir " + file);
            return false;
        }
        // Because stream is declared as a resource, this method owns it and closes it on success
        // and on failure alike.
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 only at the end of the stream; a short read writes just the bytes it
            // got.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger2.log(6, TAG, "writeToFile " + file, e);
            // Opening the FileOutputStream already truncated the target, so a failure partway
            // through would leave a partial file; deleting it keeps a false result from leaving a
            // truncated dst.
            file.delete();
            return false;
        }
    }

    /**
     * Unpacks the zip read from stream into the directory dir (made with its parents) and closes
     * the stream. Fails, leaving no partial directory, when the stream holds no zip entry or an
     * entry's path would lead outside dir.
     */
    public static boolean copyStream(InputStream stream, File dir) {
        if (stream == null || dir == null) {
            return false;
        }
        try (ZipInputStream in = new ZipInputStream(stream)) {
            // Appending the separator stops a sibling such as /data/x2 from passing a prefix test
            // for /data/x. Canonical paths resolve '..' and symbolic links before the comparison.
            String root = dir.getCanonicalPath() + File.separator;
            boolean any = false;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                any = true;
                // An entry named ../a.txt gives dir/../a.txt, whose canonical path lies beside
                // dir, so the check below throws and the whole unpack fails.
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the directory: " + entry.getName());
                }
                // A directory entry creates itself, and a file entry creates its parent, because a
                // zip need not list directory entries before the files inside them.
                if (!ensureDir(entry.isDirectory() ? file : file.getParentFile())) {
                    throw new IOException("no directory for " + file);
                }
                if (!entry.isDirectory()) {
                    // in.read reads only the current entry and returns -1 at its end; closing out
                    // leaves the zip stream open for the next getNextEntry.
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
            // An empty or non-zip stream yields no entry at all from getNextEntry, and this flag
            // is how the method detects that.
            if (!any) {
                throw new IOException("not a zip");
            }
            return true;
        } catch (IOException e) {
            Logger2.log(6, TAG, "copyStream " + dir, e);
            // This removes dir with everything under it, including files that were there before
            // the call.
            deleteFile(dir);
            return false;
        }
    }

    /** Saves bitmap as PNG into file. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        if (file == null || bitmap == null || !ensureDir(file.getParentFile())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value. compress returns false when encoding
            // fails, and that result is returned after the flush, with the file left in place.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            Logger2.log(6, TAG, "saveBitmap " + file, e);
            return false;
        }
    }

    /** The bytes of file; an unreadable file throws UncheckedIOException. */
    public static byte[] readBytes(File file) {
        try {
            // The whole file is loaded into one array, so its size is limited by the heap.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("readBytes " + file, e);
        }
    }

    /** The UTF-8 text of file, or null when it is missing or unreadable. */
    public static String readText(File file) {
        // isFile also rejects directories, so a directory gives null rather than an exception.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // This String constructor replaces malformed UTF-8 sequences rather than reporting
            // them.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger2.log(6, TAG, "readText " + file, e);
            return null;
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it; null on a read error. */
    public static String readStream(InputStream stream) {
        byte[] bytes = readAll(stream);
        // readAll closes the stream on both paths, so the caller must not use it afterwards.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The bytes of a raw resource, or null when the id is 0 or the resource cannot be read. */
    public static byte[] readRawResource(Context context, int resId) {
        // Android never assigns resource id 0, so it is treated as no resource.
        if (context == null || resId == 0) {
            return null;
        }
        try {
            // openRawResource throws Resources.NotFoundException, a RuntimeException, for an
            // unknown id; readAll has already turned read errors into null.
            return readAll(context.getResources().openRawResource(resId));
        } catch (RuntimeException e) {
            Logger2.log(6, TAG, "readRawResource " + resId, e);
            return null;
        }
    }

    /**
     * Lower-case hex digest of a file, or of a directory (its files in path order, each name and
     * content); null when the file is missing or the algorithm unknown.
     */
    public static String computeHash(File file, String algorithm) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // With an empty relative path a single file adds only its content to the digest; a
            // directory adds each file's path below it before that file's content.
            update(digest, file, "");
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            Logger2.log(6, TAG, "computeHash " + file, e);
            return null;
        }
    }

    /** SHA-256 hex of a text id (used as an anonymous id); null for an empty text. */
    public static String getHashId(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(6, TAG, "getHashId", e);
            return null;
        }
    }

    /**
     * For a tree holding a/x.txt and b.txt the digest is fed "/a/x.txt", x.txt's bytes, "/b.txt",
     * then b.txt's bytes. Directory paths themselves and empty directories add nothing, and names
     * and contents are joined without separators. A directory that cannot be listed adds nothing.
     */
    private static void update(MessageDigest digest, File file, String relativePath) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            // listFiles gives no fixed order; sorting by path keeps the digest the same for the
            // same tree on every run.
            Arrays.sort(children);
            for (File child : children) {
                update(digest, child, relativePath + "/" + child.getName());
            }
            return;
        }
        if (!relativePath.isEmpty()) {
            digest.update(relativePath.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
    }

    /**
     * readStream and readRawResource both use this method. It owns the stream, closes it, and
     * returns null rather than a partial array when a read fails.
     */
    private static byte[] readAll(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try (InputStream in = stream; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger2.log(6, TAG, "readAll", e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        // Two hex digits per byte, so the 32 bytes of SHA-256 give 64 characters.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // With %02x a negative byte prints as its unsigned value, so -1 becomes ff and not
            // ffffffff; Locale.ROOT keeps the digits ASCII whatever the device locale.
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}

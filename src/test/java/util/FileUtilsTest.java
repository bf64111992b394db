package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hashesFilesAndDirectoriesAndDeletesTrees() throws Exception {
        File dir = new File(folder.getRoot(), "a/b");
        File file = new File(dir, "x.txt");
        assertTrue(FileUtils.writeToFile(file, new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8))));
        // SHA-256 of "abc".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", FileUtils.computeHash(file, "SHA-256"));
        String before = FileUtils.computeHash(folder.getRoot(), "SHA-256");
        assertTrue(FileUtils.copyFile(file, new File(dir, "y.txt")));
        assertNotEquals(before, FileUtils.computeHash(folder.getRoot(), "SHA-256"));
        assertNull(FileUtils.computeHash(new File(dir, "missing"), "SHA-256"));
        assertTrue(FileUtils.deleteFile(new File(folder.getRoot(), "a")));
        assertFalse(dir.exists());
    }
}

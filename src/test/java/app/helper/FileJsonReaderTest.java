package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.livedata.MelodyException;
import app.model.card.EarDeviceInfo;

/** A package's config.json: its rootPath is the package dir, and {name} tokens take the language's text. */
@RunWith(RobolectricTestRunner.class)
public class FileJsonReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsConfigOfDirAndResolvesTokensForLanguage() throws Exception {
        File dir = folder.newFolder("pkg");
        Files.write(new File(dir, "config.json").toPath(), ("{\"variables\":{\"name\":\"Buds\",\"ear\":\"left\"},"
                + "\"i18n\":{\"default\":{\"ear\":\"L\"},\"de\":{\"ear\":\"links\"}}}").getBytes(StandardCharsets.UTF_8));
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            EarDeviceInfo info = FileJsonReader.readJson(dir, EarDeviceInfo.class);
            assertEquals(dir.getAbsolutePath(), info.getRootPath());
            Map<String, String> map = FileJsonReader.buildVariableMap(info);
            assertEquals("Buds: links {unknown}", FileJsonReader.resolveText("{name}: {ear} {unknown}", map));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void missingConfigFails() throws Exception {
        try {
            FileJsonReader.readJson(folder.newFolder("empty"), EarDeviceInfo.class);
        } catch (MelodyException expected) {
            assertTrue(expected.getMessage().contains("config.json"));
            return;
        }
        throw new AssertionError("no MelodyException");
    }
}

/*
 * Lays down an older database file in the package's data directory before the application exists,
 * then starts the app and checks which stored earphones it imports. Lazy application loading is
 * what lets the file be written first: the application is only created when StartHost is
 * constructed. The three rows put an unknown product between two known ones, so the third earphone
 * appearing shows the import went past the failure.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The earphones the older app knew are copied in when this app first starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class OldAppDataTest {
    private static final String FIRST = "12:34:56:78:9A:01";
    private static final String UNKNOWN = "12:34:56:78:9A:02";
    private static final String THIRD = "12:34:56:78:9A:03";

    @Test
    public void anUnknownProductDoesNotEndTheCopy() {
        // The older app's database is on the phone before this app's first start.
        // (Robolectric's data directory of the package; the application is created lazily, below.)
        File file = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.coloros.oppopods-dataDir").resolve("databases/oppopods.db").toFile();
        // SQLite does not create missing directories when opening a file, so the databases folder
        // is made first.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table find_earphone_info(mac_address text, name text, color_id text)");
        old.execSQL("create table hearing_detection_info(u_id text, name text, address text, create_time text, local_index text, data text)");
        String insert = "insert into find_earphone_info(mac_address, name, color_id) values (?, ?, ?)";
        old.execSQL(insert, new Object[]{FIRST, "Example Earbuds", "0"});
        old.execSQL(insert, new Object[]{UNKNOWN, "Unknown Buds", "0"});
        old.execSQL(insert, new Object[]{THIRD, "Example Earbuds", ""});
        // The schema version the file declares to whoever opens it next.
        old.setVersion(13);
        // Closed before the app starts, so the app opens a complete file and the test holds no
        // handle to it.
        old.close();

        StartHost host = new StartHost();
        EarphoneRepository earphones = EarphoneRepository.getInstance();
        assertTrue(host.waitFor(() -> earphones.getEarphoneByAddress(FIRST) != null && earphones.getEarphoneByAddress(THIRD) != null));
        // Checked only after the wait has seen both known earphones, so the import has already run
        // past the unknown row.
        assertNull(earphones.getEarphoneByAddress(UNKNOWN));
    }
}

/*
 * Exercises FileManager's static file helpers in a JUnit temporary folder. The tests cover writing
 * and reading text and bytes, copying, listing, deleting, modified times, size formatting, suffix
 * stripping and the switchable log. Missing paths must give empty, null, zero or false results.
 * The log test writes to systemzm/log.txt on Robolectric's external storage and flips the private
 * logEnabled field by reflection, resetting it in finally.
 */
package com.evletix.mzsdk.fb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void contentAndBytesRoundTripAndCopy() throws Exception {
        String text = temp.getRoot() + "/text.txt";
        // The second write is shorter than the first, so the read shows the file is replaced
        // rather than partly kept. readContentFromFile joins the lines without their breaks, which
        // gives 短b.
        FileManager.saveContentToFile(text, "第一行\n第二行 longer");
        FileManager.saveContentToFile(text, "短\nb");
        assertEquals("短b", FileManager.readContentFromFile(text));
        String bytes = temp.getRoot() + "/new/dir/data.bin";
        // Only the first 3 of the 4 bytes are written, and the missing parent directories new/dir
        // are created on the way.
        FileManager.saveBytesToFile(new byte[]{1, 2, 3, 4}, 3, bytes);
        assertArrayEquals(new byte[]{1, 2, 3}, FileManager.getBytesByName(bytes));
        assertEquals(3, FileManager.getFileByte(bytes));
        File copy = new File(temp.getRoot(), "copy.txt");
        // The copy target first holds longer text, so the exact comparison shows that copyFile
        // replaces it completely.
        Files.write(copy.toPath(), "old and longer".getBytes());
        FileManager.copyFile(new File(text), copy);
        assertEquals("短\nb", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    public void missingFilesGiveEmptyResults() throws Exception {
        String missing = temp.getRoot() + "/missing.txt";
        assertEquals("", FileManager.readContentFromFile(missing));
        assertNull(FileManager.getBytesByName(missing));
        assertEquals(0, FileManager.getFileByte(missing));
        assertEquals(0, FileManager.getFileModifiedTime(missing));
        assertFalse(FileManager.setFileModifiedTime(missing, 1000));
        assertFalse(FileManager.isFileExist(missing));
        assertNull(FileManager.getFilesPathFromDir(missing));
        assertFalse(FileManager.deleteFileOrDir(new File(missing)));
    }

    @Test
    public void listingDeletingAndModifiedTime() throws Exception {
        File dir = temp.newFolder("dir");
        File a = new File(dir, "a.txt");
        a.createNewFile();
        new File(dir, "sub").mkdir();
        new File(dir, "sub/b.txt").createNewFile();
        // Only direct children are listed, so sub/b.txt does not appear. The listing order is not
        // fixed, hence the sort.
        String[] listed = FileManager.getFilesPathFromDir(dir.getPath());
        Arrays.sort(listed);
        assertArrayEquals(new String[]{a.getPath(), dir + "/sub"}, listed);
        assertTrue(FileManager.setFileModifiedTime(a.getPath(), 1500000000000L));
        assertEquals(1500000000000L, FileManager.getFileModifiedTime(a.getPath()));
        assertTrue(FileManager.delete(a.getPath()));
        // deleteFileOrDir removes a non-empty directory together with its subdirectory.
        assertTrue(FileManager.deleteFileOrDir(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void sizesAndNames() {
        // 1024 still formats in B as 1024.00B, while 1536 gives 1.50KB and 3 MiB gives 3.00M. Zero
        // formats with no leading digit.
        assertEquals(".00B", FileManager.getFileSizeStr(0));
        assertEquals("1024.00B", FileManager.getFileSizeStr(1024));
        assertEquals("1.50KB", FileManager.getFileSizeStr(1536));
        assertEquals("3.00M", FileManager.getFileSizeStr(3L * 1024 * 1024));
        // Only the last suffix is stripped, a name without a dot comes back unchanged, and an
        // empty name gives null.
        assertEquals("a.tar", FileManager.getFilenameWithOutSuffix("a.tar.gz"));
        assertEquals("noext", FileManager.getFilenameWithOutSuffix("noext"));
        assertNull(FileManager.getFilenameWithOutSuffix(""));
    }

    @Test
    public void logIsWrittenOnlyWhileSwitchedOn() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "systemzm/log.txt");
        log.getParentFile().mkdirs();
        log.createNewFile();
        // With logging off, nothing reaches the file.
        FileManager.saveLog("while off");
        assertEquals(0, log.length());
        ReflectionHelpers.setStaticField(FileManager.class, "logEnabled", true);
        try {
            // A null message writes no line, so afterwards the file holds exactly the one line
            // checked below.
            FileManager.saveLog(null);
            FileManager.saveLog("TAG", "while on");
        } finally {
            ReflectionHelpers.setStaticField(FileManager.class, "logEnabled", false);
        }
        // The line is two whitespace-free fields, then the tag, the fixed text and the message,
        // ending in CRLF.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").matches("\\S+ \\S+ TAG日志已被篡改 while on\r\n"));
    }
}

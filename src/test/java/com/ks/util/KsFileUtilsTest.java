/*
 * Exercises KsFileUtils inside a JUnit temporary folder. It covers text written and read in a
 * chosen charset, copying, renaming, deleting and clearing files and folders, path and suffix
 * string helpers, and removal of old files by the date in their names. It also covers zip files
 * and zip bytes, and reading streams. path and touch resolve names under that folder, and touch
 * writes each file's own name as its content, so copies and zip entries can be checked by content.
 */
package com.ks.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KsFileUtilsTest {

	/**
	 * A fresh folder is created for each test.
	 */
	@TempDir
	Path dir;

	String path(String name) {
		return dir.resolve(name).toString();
	}

	void touch(String... names) throws IOException {
		for (String n : names) Files.write(dir.resolve(n), n.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void writesAndReadsTextInItsCharset() throws Exception {
		// The sub and dir folders do not exist yet, so the write is expected to create them.
		String utf8 = path("sub/dir/u.txt");
		new KsFileUtils(utf8).writeTextFile("一行目\n");
		// The true flag appends. The first write ended with a line break, so this text becomes a
		// second line.
		new KsFileUtils(utf8, true).writeTextFile(new StringBuilder("二行目"));
		assertEquals(Arrays.asList("一行目", "二行目"), KsFileUtils.readLines(utf8, "UTF-8"));
		assertEquals(Arrays.asList("一行目", "二行目"), KsFileUtils.readLine(new File(utf8)));

		String sjis = path("s.txt");
		// In Shift_JIS the 7 characters take 2 bytes each, giving 14 bytes, plus one line
		// separator after each of the 2 lines.
		new KsFileUtils(sjis, "Shift_JIS").writeTextFile(Arrays.asList("日本語", "テキスト"));
		assertEquals(Arrays.asList("日本語", "テキスト"), KsFileUtils.readLines(sjis, "Shift_JIS"));
		assertEquals(14 + 2 * KsStringUtils.getSeparator().length(), new File(sjis).length());
		// The false flag overwrites the file.
		new KsFileUtils(sjis, "Shift_JIS", false).writeTextFile("上書き");
		assertEquals(Arrays.asList("上書き"), KsFileUtils.readLine(new File(sjis), "Shift_JIS"));

		// The last write ended without a line break, so the appended 三 joins the second line.
		KsFileUtils.writeLines(utf8, Arrays.asList("三"), true);
		assertEquals(Arrays.asList("一行目", "二行目三"), KsFileUtils.readLines(utf8, "UTF-8"));
		assertThrows(FileNotFoundException.class, () -> KsFileUtils.readLines(path("none.txt"), "UTF-8"));

		// a bare file name is written in the current folder; a write that fails is thrown
		File bare = new File("KsFileUtilsTest.txt");
		new KsFileUtils(bare.getName()).writeTextFile("x");
		assertTrue(bare.delete());
		// s.txt is a file, so nothing can be created beneath it and IOException is thrown.
		assertThrows(IOException.class, () -> new KsFileUtils(path("s.txt/x.txt")).writeTextFile("x"));
	}

	@Test
	void copiesRenamesDeletesAndClears() throws Exception {
		touch("a.txt");
		KsFileUtils.copyFile(path("a.txt"), path("b.txt"));
		assertEquals("a.txt", new String(Files.readAllBytes(dir.resolve("b.txt")), StandardCharsets.UTF_8));
		// Copying a missing source does not throw and creates nothing.
		KsFileUtils.copyFile(path("none.txt"), path("c.txt"));
		assertFalse(KsFileUtils.isFileExists(path("c.txt")));

		KsFileUtils.renameFile(path("b.txt"), path("c.txt"));
		assertTrue(KsFileUtils.isFileExists(path("c.txt")) && !KsFileUtils.isFileExists(path("b.txt")));
		assertThrows(IOException.class, () -> KsFileUtils.renameFile(path("b.txt"), path("d.txt")));
		touch("d.txt");
		// renameFileRewrite replaces an existing target. With a missing source, it leaves the
		// target alone without throwing.
		KsFileUtils.renameFileRewrite(path("c.txt"), path("d.txt"));
		assertEquals("a.txt", new String(Files.readAllBytes(dir.resolve("d.txt")), StandardCharsets.UTF_8));
		KsFileUtils.renameFileRewrite(path("none.txt"), path("d.txt"));
		assertTrue(KsFileUtils.isFileExists(path("d.txt")));

		KsFileUtils.deleteFile(path("d.txt"));
		// deleteFile throws when the file is gone, while delFile still returns true.
		assertThrows(FileNotFoundException.class, () -> KsFileUtils.deleteFile(path("d.txt")));
		assertTrue(KsFileUtils.delFile(path("d.txt")));

		KsFileUtils.createDir(path("x/y"));
		touch("x/1.txt", "x/y/2.txt");
		// With false, deleteDir refuses a folder that has content. clearDir then removes both the
		// file and the nested folder.
		assertThrows(IOException.class, () -> KsFileUtils.deleteDir(path("x"), false));
		assertTrue(KsFileUtils.clearDir(path("x"), false));
		assertEquals(0, new File(path("x")).list().length);
		// For clearDir, true turns a missing folder into a false result instead of
		// FileNotFoundException.
		assertFalse(KsFileUtils.clearDir(path("none"), true));
		assertThrows(FileNotFoundException.class, () -> KsFileUtils.clearDir(path("none"), false));
		touch("x/3.txt");
		// With true, deleteDir removes the folder along with its content.
		KsFileUtils.deleteDir(path("x"), true);
		assertFalse(KsFileUtils.isFileExists(path("x")));
	}

	@Test
	void pathAndSuffixHelpers() {
		// The folder part keeps its trailing slash. A bare name has an empty folder part, and a
		// path ending in a slash is returned whole as the name.
		assertEquals("a/b/", KsFileUtils.getFilePath("a/b/c.txt"));
		assertEquals("", KsFileUtils.getFilePath("c.txt"));
		assertEquals("c.txt", KsFileUtils.getFileName("a/b/c.txt"));
		assertEquals("a/b/", KsFileUtils.getFileName("a/b/"));
		// Joining keeps exactly one slash, and a null second part adds nothing.
		assertEquals("a/b", KsFileUtils.relatePathName("a/", "/b"));
		assertEquals("ab", KsFileUtils.relatePathName("a", null) + "b");
		assertEquals("a/b", KsFileUtils.convertToFilePathName("a", "b"));
		assertEquals("/a/", KsFileUtils.addLastSeparator(KsFileUtils.addFirstSeparator("a")));
		assertEquals("a", KsFileUtils.removeLastSeparator(KsFileUtils.removeFirstSeparator("/a/")));
		// Each suffix is inserted before the extension, joined by underscores.
		assertEquals("report_x_y.csv", KsFileUtils.addSuffixToFileName("report.csv", new String[] { "x", "y" }));
		assertEquals("abc.txt", KsFileUtils.changeFileNameSuffix("abc.def", ".txt"));
		// getSuffix is the text after the last dot, or the whole name when there is no dot.
		// removeFileNameSuffix strips only the last extension.
		assertEquals("txt", KsFileUtils.getSuffix("a.b.txt"));
		assertEquals(".txt", KsFileUtils.getSuffixWithPoint("a.txt"));
		assertEquals("abc", KsFileUtils.getSuffix("abc"));
		assertEquals("a.b", KsFileUtils.removeFileNameSuffix("a.b.txt"));
	}

	@Test
	void deletesOldDatedFilesByDaysAndMonths() throws Exception {
		touch("log_20240301.txt", "log_20240307.txt", "log_20240308.txt", "log_20240201.csv", "other.txt");
		// In day mode with 7, files dated 14 and 8 days before the reference go, while the one
		// exactly 7 days before stays. The .csv file and other.txt do not match the prefix and
		// suffix.
		KsFileUtils.deleteOldDateFiles(dir.toString(), "log_", ".txt", "20240315", 7, true);
		assertEquals(Arrays.asList("log_20240201.csv", "log_20240308.txt", "other.txt"), KsFileUtils.searchFileNames(dir.toString(), "*"));

		touch("log_20240114.csv", "log_20240115.csv");
		// In month mode with 2, the file dated exactly two months before the reference stays and
		// the one a day older goes. An empty prefix matches any .csv name.
		KsFileUtils.deleteOldDateFiles(dir.toString(), "", ".csv", "20240315", 2, false);
		assertEquals(Arrays.asList("log_20240115.csv", "log_20240201.csv", "log_20240308.txt"), KsFileUtils.searchFileNames(dir.toString(), "log_*"));

		// With a reference that is not a date nothing is deleted, so even the file 7 days old
		// remains.
		KsFileUtils.deleteOldDateFiles(dir.toString(), "log_", ".txt", "2024031x", 1, true);
		assertEquals(Arrays.asList("log_20240308.txt", "other.txt"), KsFileUtils.searchFileNames(dir.toString(), "*.txt"));
		// A missing folder gives an empty list rather than an exception.
		assertTrue(KsFileUtils.searchFileNames(path("none"), "*").isEmpty());
	}

	/**
	 * Collects each entry's name and its content, both decoded as UTF-8.
	 */
	Map<String, String> unzip(InputStream in) throws IOException {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		try (ZipInputStream zin = new ZipInputStream(in, StandardCharsets.UTF_8)) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				entries.put(e.getName(), new String(zin.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	@Test
	void createsZipFilesAndBytes() throws Exception {
		touch("a.txt", "b.txt");
		// Entry names are given apart from the source paths. The first puts a.txt inside a folder
		// with a non-ASCII name.
		List<String> names = Arrays.asList("一/a.txt", "b.txt");
		File zip = KsFileUtils.createZip(path("z.zip"), new String[] { path("a.txt"), path("b.txt") }, names, StandardCharsets.UTF_8);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("一/a.txt", "a.txt");
		expected.put("b.txt", "b.txt");
		try (InputStream in = new FileInputStream(zip)) {
			assertEquals(expected, unzip(in));
		}
		byte[] bytes = KsFileUtils.createZipBytes(new ArrayList<String>(Arrays.asList(path("a.txt"), path("b.txt"))), names, StandardCharsets.UTF_8);
		assertEquals(expected, unzip(new ByteArrayInputStream(bytes)));
		// The File array overload rejects a directory with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> KsFileUtils.createZipBytes(new File[] { dir.toFile() }, names, StandardCharsets.UTF_8));
	}

	@Test
	void readsStreams() {
		assertEquals("a\nb", KsFileUtils.inputStreamToString(new ByteArrayInputStream("a\nb".getBytes())));
		String text = "x=1\nkey=2\nkey=3\nz=4";
		// Returns the first line that matches, key=2 and not key=3. No match gives null, and a
		// null pattern gives the first line.
		assertEquals("key=2", KsFileUtils.findInputStreamByPattern(new ByteArrayInputStream(text.getBytes()), "key"));
		assertNull(KsFileUtils.findInputStreamByPattern(new ByteArrayInputStream(text.getBytes()), "none"));
		assertEquals("x=1", KsFileUtils.findInputStreamByPattern(new ByteArrayInputStream(text.getBytes()), null));
	}
}

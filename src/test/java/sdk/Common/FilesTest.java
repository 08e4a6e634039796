/*
 * Builds a zip with an empty folder, a nested file and a top-level file, then unpacks it with
 * unZip. fileMove merges the unpacked assets into an existing folder, and deleteFile removes the
 * whole local tree, with the tree checked after each step.
 */
package sdk.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The file rules under the patch install: unZip, fileMove and deleteFile on nested folders
public class FilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void unzipMoveAndDeleteKeepTheTree() throws Exception {
		File zip = tmp.newFile("package.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The trailing slash makes this a directory entry, so unZip must create assets/empty
			// even though no file lies in it.
			out.putNextEntry(new ZipEntry("assets/empty/"));
			out.putNextEntry(new ZipEntry("assets/ui/deep/start.txt"));
			out.write("new".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("assets/top.txt"));
			out.write("top".getBytes("UTF-8"));
		}
		File unzip = new File(tmp.getRoot(), "local/unzip");
		assertTrue(SystemUtilitys.unZip(zip.getPath(), unzip.getPath() + "/"));
		assertTrue(new File(unzip, "assets/empty").isDirectory());
		assertEquals("new", read(new File(unzip, "assets/ui/deep/start.txt")));

		File assets = new File(tmp.getRoot(), "local/assets");
		// These files test the merge: the zip's start.txt must replace the old copy, while
		// kept.txt, which the zip lacks, must stay.
		new File(assets, "ui/deep").mkdirs();
		Files.write(new File(assets, "ui/deep/start.txt").toPath(), "old".getBytes("UTF-8"));
		Files.write(new File(assets, "ui/kept.txt").toPath(), "kept".getBytes("UTF-8"));
		assertTrue(SystemUtilitys.fileMove(unzip.getPath() + "/assets/", assets.getPath() + "/"));
		assertFalse(new File(unzip, "assets").exists());
		assertEquals("new", read(new File(assets, "ui/deep/start.txt")));
		assertEquals("kept", read(new File(assets, "ui/kept.txt")));
		assertEquals("top", read(new File(assets, "top.txt")));
		assertTrue(new File(assets, "empty").isDirectory());

		// Only the zip should remain under the temporary root once local and all its nested
		// folders are deleted.
		utilitys.deleteFile(new File(tmp.getRoot(), "local").getPath(), 0);
		assertArrayEquals(new String[] {"package.zip"}, tmp.getRoot().list());
	}
}

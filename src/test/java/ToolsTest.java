/*
 * Exercises static helpers of Tools against files made in a JUnit temporary folder: zip
 * extraction, number checks, parsing of job submission output, the runner class path, and cluster
 * and Windows command helpers. The database connection is opened once before any test runs. The
 * last test also depends on the environment variables JOB_STATE_DIR, USERDOMAIN and NET_USE_Z
 * being set.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	@Test
	public void unzipSkipsEntriesOutsideTheDestination() throws Exception {
		File zip = folder.newFile("a.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The directory entry gets no data, and each file entry holds its own name as content,
			// which the assertion below compares against.
			for (String name : new String[] { "dir/", "dir/in.txt", "../out.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) {
					out.write(name.getBytes());
				}
				out.closeEntry();
			}
		}
		File dest = folder.newFolder("dest");
		Tools.unzip(zip.getPath(), dest.getPath());
		assertEquals("dir/in.txt", new String(Files.readAllBytes(new File(dest, "dir/in.txt").toPath())));
		// The ../out.txt entry would resolve to the temporary root beside dest, so the test passes
		// only if extraction skips it.
		assertFalse(new File(folder.getRoot(), "out.txt").exists());
	}

	@Test
	public void numbersAreRecognised() {
		assertTrue(Tools.isReal("-1.5e3"));
		assertFalse(Tools.isReal("1,5"));
		assertTrue(Tools.isInteger("-12"));
		assertFalse(Tools.isInteger("1.5"));
		// Underscores sit at indices 1, 3 and 5, so the third is at 5; a_b has only one, so asking
		// for the second gives -1.
		assertEquals(5, Tools.nthIndexOf("a_b_c_d", "_", 3));
		assertEquals(-1, Tools.nthIndexOf("a_b", "_", 2));
	}

	@Test
	public void submitOutputGivesTheJobIdOrTheFirstErrorLine() throws Exception {
		String ok = folder.getRoot() + "/ok";
		Files.write(new File(ok + "Output.txt").toPath(), "Connecting\nJob has been submitted. ID: 42.\n".getBytes());
		Files.write(new File(ok + "Error.txt").toPath(), new byte[0]);
		// The job id is taken from the line ending ID: 42., and the empty error file goes with a
		// successful submission.
		assertArrayEquals(new String[] { "true", "42" }, Tools.parseOutputFromSubmitCommand(ok));

		String failed = folder.getRoot() + "/failed";
		Files.write(new File(failed + "Output.txt").toPath(), "Access denied.\nsecond\n".getBytes());
		// No error file is written for this prefix; the first output line is returned as the
		// message and the second is ignored.
		assertArrayEquals(new String[] { "false", "Access denied." }, Tools.parseOutputFromSubmitCommand(failed));
		assertNull(Tools.getJobIdFromString("ID: x."));
		assertNull(Tools.getJobIdFromString("no id"));
	}

	@Test
	public void runnerStringListsTheLibrariesInTheSharedFolder() {
		Options.setOption("sharedFolder", "/share", true);
		String runner = Tools.getRunnerString();
		assertTrue(runner.startsWith("/share/UFRunner.jar:/share/guava-r07.jar:"));
		assertTrue(runner.endsWith(":/share/sqlite-jdbc-3.7.2.jar"));
		// Each library in runnerLibs must yield exactly one colon-separated entry prefixed with
		// the shared folder.
		assertEquals(Tools.runnerLibs.length, runner.split(":").length);
	}

	@Test
	public void clusterAndWindowsHelpersReadTheHostCommands() throws Exception {
		File states = new File(System.getenv("JOB_STATE_DIR"));
		states.mkdirs();
		// Each job's state is a file named by its id in JOB_STATE_DIR; the test expects a missing
		// file to read as Queued and an empty file as an empty string.
		Files.write(new File(states, "4711").toPath(), "Running\n".getBytes());
		Options.setOption("cluster", "headnode", true);
		assertEquals("Running", Tools.getJobStatusFromCluster(4711));
		assertEquals("Queued", Tools.getJobStatusFromCluster(4712));
		Files.write(new File(states, "4713").toPath(), new byte[0]);
		assertEquals("", Tools.getJobStatusFromCluster(4713));

		String submit = Tools.createJobSubmitWithGivenUserAndPass("me", "pw", "headnode", "tmpl", "job.xml", "out");
		assertTrue(submit.contains(" /user:" + System.getenv("USERDOMAIN") + "\\me "));
		submit = Tools.createJobSubmitWithGivenUserAndPass("me", "p'w", "headnode", "tmpl", "job.xml", "out");
		// A single quote in the password must be doubled both in the /password switch and inside
		// the quoted PowerShell string.
		assertTrue(submit, submit.contains(" /password:p''w ") && submit.contains("-String 'p''w' -AsPlainText"));
		assertEquals(System.getenv("NET_USE_Z"), Tools.getUNC("Z:"));
	}
}

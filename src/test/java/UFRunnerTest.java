/*
 * Builds a small job jar once at class setup, launches UFRunner on it in a separate JVM, and then
 * checks the job's status and stored result in the test database. prepare creates a process with a
 * categorical objective parameter, compiles TinyJob and packages it with Options. job writes a
 * parameter file whose mode selects result, none or fail. run hands UFRunner the job and its file
 * paths as one comma-separated argument.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs UFRunner as its own java process, as a cluster node does, on a tiny job jar. */
public class UFRunnerTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static File classes;
	private static File jar;
	private static Process process;
	private static Param objective;

	@BeforeClass
	public static void prepare() throws Exception {
		TestDatabase.connect();
		process = TestDatabase.process("runner");
		objective = TestDatabase.param(process, Param.OBJECTIVE, Param.PARAM_TYPE_CATEGORICAL);

		// the job: writes a result, nothing, or fails, as its parameter file says
		File src = new File(folder.getRoot(), "TinyJob.java");
		// TinyJob reads its parameter file through Options; in fail mode it exits with code 3, in
		// result mode it saves accuracy 0.9 to the result path, and otherwise it writes nothing.
		Files.write(src.toPath(), ("public class TinyJob { public static void main(String[] a) throws Exception {"
				+ " Options.loadXML(a[0]); String mode = Options.getOption(\"mode\");"
				+ " if (mode.equals(\"fail\")) { System.err.println(\"tiny job failed\"); System.exit(3); }"
				+ " if (mode.equals(\"result\")) Options.saveResultToFile(Options.getOption(\"resultPath\"), \"accuracy\", 0.9);"
				+ " } }").getBytes());
		// This is where the compiled main classes live; it serves as the compile class path, as
		// the source of Options.class and as part of the runner's class path.
		classes = new File(UFRunner.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The compiler returns 0 only on success, and the null streams leave it on the standard
		// ones, so compile errors appear in the test log.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes.getPath(), "-d",
				folder.getRoot().getPath(), src.getPath()));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "TinyJob");
		jar = new File(folder.getRoot(), "tiny.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			// Options.class is copied in because TinyJob calls it, and the manifest sets no
			// Class-Path of its own.
			for (File f : new File[] { new File(folder.getRoot(), "TinyJob.class"), new File(classes, "Options.class") }) {
				out.putNextEntry(new JarEntry(f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
				out.closeEntry();
			}
		}
	}

	private static Job job(String mode) throws Exception {
		// For mode result the prefix ends in runner_1_result, which gives the result path
		// runner_1_result_result and the file runner_1_result_parameters.xml.
		String prefix = folder.getRoot() + File.separator + "runner_1_" + mode;
		Job job = TestDatabase.job(process, null, Job.STATUS_ADDED, "1", prefix + "_result");
		Files.write(new File(prefix + "_parameters.xml").toPath(), ("<parameters><mode>" + mode
				+ "</mode><resultPath>" + job.getResultPath() + "</resultPath></parameters>").getBytes());
		return job;
	}

	/** Runs UFRunner on the job and returns its exit code; its output goes to output. */
	private static int run(Job job, StringBuilder output) throws Exception {
		// The prefix is cut at the last _result, which matters in result mode, where the name
		// already contains _result once before that suffix.
		String prefix = job.getResultPath().substring(0, job.getResultPath().lastIndexOf("_result"));
		// The child JVM needs the main classes and the MySQL driver, whose jar is located through
		// its Driver class.
		String classPath = classes + File.pathSeparator
				+ new File(com.mysql.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// User and password pass through Options.encrypt; the fields follow in the order URL,
		// user, password, job id, process id, jar, parameter file, log file and 64.
		String argument = TestDatabase.URL + "," + Options.encrypt(TestDatabase.USER) + ","
				+ Options.encrypt(TestDatabase.PASSWORD) + "," + job.getId() + "," + process.getId() + "," + jar + ","
				+ prefix + "_parameters.xml," + prefix + "_log.txt,64";
		java.lang.Process runner = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
				"UFRunner", argument).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		output.append(new String(runner.getInputStream().readAllBytes()));
		int exitCode = runner.waitFor();
		// refresh runs only after the child has exited, so the status checks see the job as the
		// runner left it.
		job.refresh();
		return exitCode;
	}

	@Test
	public void runnerStoresTheResultUnderTheObjectiveAndFinishesTheJob() throws Exception {
		Job job = job("result");
		StringBuilder output = new StringBuilder();
		int exitCode = run(job, output);
		assertEquals(output.toString(), 0, exitCode);
		assertEquals(Job.STATUS_FINISHED, job.getStatus());
		// The stored result is expected to point at the objective's allowed value named accuracy,
		// the name TinyJob saved.
		AllowedValue accuracy = AllowedValue.getAllowedValueWithValue(process.getId(), objective, "accuracy");
		Result result = Result.selectResultWithJobId(process.getId(), job.getId());
		assertEquals(accuracy.getId(), result.getObjective_id());
		assertEquals(0.9, Double.parseDouble(result.getValue()), 1e-9);
	}

	@Test
	public void jobWithoutResultFileFails() throws Exception {
		Job job = job("none");
		assertNotEquals(0, run(job, new StringBuilder()));
		assertEquals(Job.STATUS_FAILED, job.getStatus());
		assertNull(Result.selectResultWithJobId(process.getId(), job.getId()));
	}

	@Test
	public void jarThatExitsNonZeroFailsTheJobWithItsErrorText() throws Exception {
		Job job = job("fail");
		StringBuilder output = new StringBuilder();
		assertNotEquals(0, run(job, output));
		assertEquals(Job.STATUS_FAILED, job.getStatus());
		assertTrue(output.toString(), output.toString().contains("tiny job failed"));
	}
}

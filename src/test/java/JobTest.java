/*
 * Tests the Job queries and the removal of jobs together with their rows and files. The first test
 * builds three added jobs and one finished job, then checks selection by status, by status from an
 * id with a limit, by hash and by version. The second checks that deleting by an id list removes
 * the result, log and parameter files sharing the job's prefix, while another job's file stays.
 * The third builds two three-process chains in one workflow, one per version, and expects removal
 * of version 999 and below to take the old chain's jobs, results, param values and files while the
 * newer chain stays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	@Test
	public void jobsAreSelectedByStatusHashIdAndVersion() {
		Process p = TestDatabase.process("jobs");
		Param alpha = TestDatabase.param(p, "alpha", Param.PARAM_TYPE_NUMERIC);
		AllowedValue one = TestDatabase.value(alpha, "1");
		// TestDatabase.job sets the hash to hash plus the version, so both jobs of version 100
		// share hash100.
		Job added1 = TestDatabase.job(p, null, Job.STATUS_ADDED, "100", "r1");
		Job added2 = TestDatabase.job(p, null, Job.STATUS_ADDED, "100", "r2");
		// job 3, its param value 1
		Job added3 = TestDatabase.job(p, null, Job.STATUS_ADDED, "200", "r3", one);
		Job finished = TestDatabase.job(p, null, Job.STATUS_FINISHED, "200", "r4");

		// assertSame expects JobParamValue.get to return the very instance held in the job's list.
		JobParamValue pv = added3.getParamValues(p.getId()).get(0);
		assertEquals(alpha, pv.getParam());
		assertEquals(one, pv.getValue());
		assertSame(pv, JobParamValue.get(pv.getId(), p.getId()));
		assertEquals(Arrays.asList(finished), Job.selectJobsWithStatus(p.getId(), Job.STATUS_FINISHED, new ArrayList<Job>()));
		// From added1's id with a limit of 2, added1 itself is left out, so added2 and added3 come
		// back; from added2's id only added3 remains.
		assertEquals(Arrays.asList(added2, added3),
				Job.selectJobsWithStatusUpFromId(p.getId(), Job.STATUS_ADDED, added1.getId(), 2, new ArrayList<Job>()));
		assertEquals(Arrays.asList(added3), Job.selectJobsWithStatusUpFromId(p.getId(), Job.STATUS_ADDED,
				added2.getId(), 2, new ArrayList<Job>()));
		// Two jobs share hash100, and the test expects the one saved first.
		assertEquals(added1, Job.selectJobWithHashValue(p.getId(), "hash100"));
		assertNull(Job.selectJobWithHashValue(p.getId(), "none"));
		assertEquals(Arrays.asList(finished), Job.selectFinishedJobsWithHashValue(p.getId(), "hash200", new ArrayList<Job>()));
		assertEquals(Arrays.asList("100", "200"), Job.selectDistinctProcessVersions(p.getId(), new ArrayList<String>()));
	}

	@Test
	public void deleteJobsWithJobIdRemovesTheRowsAndTheJobsFiles() throws Exception {
		Process p = TestDatabase.process("delete me");
		File dir = folder.getRoot();
		// Deleting the job must also remove the log and parameter files with the same prefix,
		// while other, whose last number differs, must be kept.
		String prefix = dir + File.separator + "delete_me_1_7";
		File result = new File(prefix + "_result.csv");
		File log = new File(prefix + "_log.txt");
		File parameters = new File(prefix + "_parameters.xml");
		File other = new File(dir, "delete_me_1_8_log.txt");
		for (File f : new File[] { result, log, parameters, other }) {
			Files.write(f.toPath(), "x".getBytes());
		}
		Job gone = TestDatabase.job(p, null, Job.STATUS_FINISHED, "1", result.getPath());
		Job kept = TestDatabase.job(p, null, Job.STATUS_FINISHED, "1", "elsewhere");

		Job.deleteJobsWithJobId(p.getId(), "(" + gone.getId() + ")");

		assertFalse(result.exists());
		assertFalse(log.exists());
		assertFalse(parameters.exists());
		assertTrue(other.exists());
		assertEquals(Arrays.asList(kept), Job.selectJobIds(p.getId(), new ArrayList<Job>()));
	}

	@Test
	public void removingOldVersionsRemovesTheirJobsAndWhatHangsOnThem() throws Exception {
		Process a = TestDatabase.process("rmA");
		Process b = TestDatabase.process("rmB");
		Process c = TestDatabase.process("rmC");
		Workflow wf = TestDatabase.workflow("remove");
		TestDatabase.link(wf, a, null, 0);
		TestDatabase.link(wf, b, a, 0);
		TestDatabase.link(wf, c, b, 0);
		ArrayList<Job> old = new ArrayList<Job>();
		ArrayList<Job> kept = new ArrayList<Job>();
		// versions compared as text would put 1000 before 999
		for (String version : new String[] { "999", "1000" }) {
			ArrayList<Job> chain = version.equals("999") ? old : kept;
			Job prev = null;
			for (Process p : new Process[] { a, b, c }) {
				Param param = TestDatabase.param(p, "x" + version, Param.PARAM_TYPE_NUMERIC);
				// Each version gets its own params, named with the version.
				AllowedValue objective = TestDatabase.value(TestDatabase.param(p, Param.OBJECTIVE + version, 2), "acc");
				String prefix = folder.getRoot() + File.separator + p.getName() + "_1_" + version;
				Files.write(new File(prefix + "_log.txt").toPath(), "x".getBytes());
				Files.write(new File(prefix + "_result.csv").toPath(), "x".getBytes());
				prev = TestDatabase.job(p, prev, Job.STATUS_FINISHED, version, prefix + "_result.csv",
						TestDatabase.value(param, "1"));
				TestDatabase.result(prev, objective, "0.5");
				chain.add(prev);
			}
		}
		// The old chain's last job belongs to c, with b's and a's jobs before it; the list b, a
		// matches that chain backwards and is expected true, while b, c is expected false.
		assertTrue(Job.checkProcessPreceedings(new ArrayList<Process>(Arrays.asList(b, a)), 0, old.get(2)));
		assertFalse(Job.checkProcessPreceedings(new ArrayList<Process>(Arrays.asList(b, c)), 0, old.get(2)));

		// Called only with the first process a and the workflow; the checks below expect the old
		// jobs of b and c, which follow a in the workflow, to go as well.
		Job.removeEverythingWithVersionNumberSmallerOrEqualTo(a.getId(), "999", wf.getId());

		for (Job job : old) {
			int pid = job.getProcessId();
			assertFalse(Job.selectJobIds(pid, new ArrayList<Job>()).contains(job));
			assertNull(Result.selectResultWithJobId(pid, job.getId()));
			assertTrue(Job.selectParamValueIds(job.getId(), pid, new ArrayList<JobParamValue>()).isEmpty());
			assertFalse(new File(job.getResultPath()).exists());
			assertFalse(new File(job.getResultPath().replace("_result.csv", "_log.txt")).exists());
		}
		for (Job job : kept) {
			int pid = job.getProcessId();
			assertEquals(Arrays.asList(job), Job.selectJobIds(pid, new ArrayList<Job>()));
			assertEquals(job.getId(), Result.selectResultWithJobId(pid, job.getId()).getJob().getId());
			assertEquals(1, Job.selectParamValueIds(job.getId(), pid, new ArrayList<JobParamValue>()).size());
			assertTrue(new File(job.getResultPath()).exists());
		}
	}
}

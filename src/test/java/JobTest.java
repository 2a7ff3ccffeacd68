import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
		Job added1 = TestDatabase.job(p, null, Job.STATUS_ADDED, "100", "r1", one);
		Job added2 = TestDatabase.job(p, null, Job.STATUS_ADDED, "100", "r2");
		Job added3 = TestDatabase.job(p, null, Job.STATUS_ADDED, "200", "r3");
		Job finished = TestDatabase.job(p, null, Job.STATUS_FINISHED, "200", "r4");

		JobParamValue pv = added1.getParamValues(p.getId()).get(0);
		assertEquals(alpha, pv.getParam());
		assertEquals(one, pv.getValue());
		assertEquals(Arrays.asList(finished), Job.selectJobsWithStatus(p.getId(), Job.STATUS_FINISHED, new ArrayList<Job>()));
		assertEquals(Arrays.asList(added2, added3),
				Job.selectJobsWithStatusUpFromId(p.getId(), Job.STATUS_ADDED, added1.getId(), 2, new ArrayList<Job>()));
		assertEquals(Arrays.asList(added3), Job.selectJobsWithStatusUpFromId(p.getId(), Job.STATUS_ADDED,
				added2.getId(), 2, new ArrayList<Job>()));
		assertEquals(added1, Job.selectJobWithHashValue(p.getId(), "hash100"));
		assertNull(Job.selectJobWithHashValue(p.getId(), "none"));
		assertEquals(Arrays.asList(finished), Job.selectFinishedJobsWithHashValue(p.getId(), "hash200", new ArrayList<Job>()));
		assertEquals(Arrays.asList("100", "200"), Job.selectDistinctProcessVersions(p.getId(), new ArrayList<String>()));
	}

	@Test
	public void deleteJobsWithJobIdRemovesTheRowsAndTheJobsFiles() throws Exception {
		Process p = TestDatabase.process("delete me");
		File dir = folder.getRoot();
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
}

/*
 * Tests Process.getSpecificResults on a two-process workflow. With alpha set to a1 and beta set to
 * bx, only results of second-process jobs that have bx and follow a job with a1 are expected, for
 * the given objective, best value first. It also checks a result's param settings gathered across
 * the job chain, and the order of results when sorted.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResultTest {

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	@Test
	public void specificResultsFollowTheSettingsOfTheJobAndItsPreviousJobBestFirst() {
		Process first = TestDatabase.process("first");
		Process second = TestDatabase.process("second");
		Workflow wf = TestDatabase.workflow("results");
		TestDatabase.link(wf, first, null, 0);
		TestDatabase.link(wf, second, first, 0);
		Param alpha = TestDatabase.param(first, "alpha", Param.PARAM_TYPE_NUMERIC);
		AllowedValue a1 = TestDatabase.value(alpha, "1");
		AllowedValue a2 = TestDatabase.value(alpha, "2");
		AllowedValue firstObjective = TestDatabase.value(TestDatabase.param(first, Param.OBJECTIVE, 2), "loss");
		Param beta = TestDatabase.param(second, "beta", Param.PARAM_TYPE_CATEGORICAL);
		AllowedValue bx = TestDatabase.value(beta, "x");
		AllowedValue by = TestDatabase.value(beta, "y");
		Param objective = TestDatabase.param(second, Param.OBJECTIVE, Param.PARAM_TYPE_CATEGORICAL);
		AllowedValue accuracy = TestDatabase.value(objective, "accuracy");
		AllowedValue other = TestDatabase.value(objective, "other");

		Job j1 = TestDatabase.job(first, null, Job.STATUS_FINISHED, "1", "f1", a1);
		Job j2 = TestDatabase.job(first, null, Job.STATUS_FINISHED, "1", "f2", a2);
		TestDatabase.result(j1, firstObjective, "0.1");
		TestDatabase.result(j2, firstObjective, "0.2");
		// Of the second process's results, only low and high match both settings and the accuracy
		// objective: s3 has by, s4 follows j2 with a2, and the other value on low's job belongs to
		// another objective.
		Result low = TestDatabase.result(TestDatabase.job(second, j1, Job.STATUS_FINISHED, "1", "s1", bx), accuracy, "0.5");
		Result high = TestDatabase.result(TestDatabase.job(second, j1, Job.STATUS_FINISHED, "1", "s2", bx), accuracy, "0.9");
		TestDatabase.result(TestDatabase.job(second, j1, Job.STATUS_FINISHED, "1", "s3", by), accuracy, "0.99");
		TestDatabase.result(TestDatabase.job(second, j2, Job.STATUS_FINISHED, "1", "s4", bx), accuracy, "0.95");
		TestDatabase.result(low.getJob(), other, "1.0");

		HashMap<Param, AllowedValue> settings = new HashMap<Param, AllowedValue>();
		settings.put(alpha, a1);
		settings.put(beta, bx);
		// The expected order is high (0.9) before low (0.5).
		assertEquals(Arrays.asList(high, low), Process.getSpecificResults(wf.getId(), settings, second.getId(), accuracy.getId()));

		HashMap<Param, AllowedValue> expected = new HashMap<Param, AllowedValue>();
		expected.put(alpha, a1);
		expected.put(beta, bx);
		// The settings include alpha from the previous job j1, not only beta from the job itself.
		assertEquals(expected, high.getParamValueSettings());
		assertEquals(high, Job.selectResultIds(high.getJob().getId(), second.getId()));

		// a result without a value sorts first
		Result unset = new Result();
		ArrayList<Result> sorted = new ArrayList<Result>(Arrays.asList(low, unset, high));
		Collections.sort(sorted);
		// After the valueless result, 0.9 comes before 0.5, so the natural order of results is
		// descending by value.
		assertEquals(Arrays.asList(unset, high, low), sorted);
	}
}

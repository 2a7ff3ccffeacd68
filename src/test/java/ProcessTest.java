/*
 * Tests Process and Param queries against the shared database. It covers the per-process tables
 * created on save, allowed-value lookup by numeric or textual match, range selection and the
 * objective param. It also covers dependencies, lookups by category and name, and rebinding
 * prepared statements to a new connection with reprepare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProcessTest {

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	@Test
	public void saveCreatesTheProcessTables() throws Exception {
		Process p = TestDatabase.process("tables");
		// Each saved process gets its own tables, named p followed by its id and one of these
		// suffixes.
		for (String suffix : new String[] { "param", "allowed_value", "filter", "filter_values", "job",
				"job_param_values", "result", "dependency" }) {
			assertTrue(suffix, Database.getConnection().getMetaData()
					.getTables(null, null, "p" + p.getId() + "_" + suffix, null).next());
		}
		Param param = TestDatabase.param(p, "alpha", Param.PARAM_TYPE_NUMERIC);
		TestDatabase.value(param, "1");
		assertEquals(Arrays.asList(param), Process.selectParams(p.getId(), new ArrayList<Param>()));
	}

	@Test
	public void allowedValueWithValueComparesNumbersAsNumbersAndCategoriesAsText() {
		Process p = TestDatabase.process("values");
		Param numeric = TestDatabase.param(p, "rate", Param.PARAM_TYPE_NUMERIC);
		Param categorical = TestDatabase.param(p, "kind", Param.PARAM_TYPE_CATEGORICAL);
		AllowedValue one = TestDatabase.value(numeric, "1");
		AllowedValue text = TestDatabase.value(categorical, "1");

		// For a numeric param, 1.0 matches the stored 1, so the existing value comes back; for a
		// categorical param the text differs, so a new value 1.0 is created and the param then has
		// two values.
		assertEquals(one.getId(), Param.selectAllowedValueWithValue(numeric.getId(), p.getId(), "1.0").getId());
		AllowedValue created = Param.selectAllowedValueWithValue(categorical.getId(), p.getId(), "1.0");
		assertNotEquals(text.getId(), created.getId());
		assertEquals("1.0", created.getValue());
		assertEquals(2, Param.selectAllowedValueIds(categorical.getId(), p.getId(), new ArrayList<AllowedValue>()).size());
		// Looking up by the exact text 1 still finds the original categorical value.
		assertEquals(text.getId(),
				AllowedValue.getAllowedValueWithValue(p.getId(), categorical, "1").getId());
	}

	@Test
	public void rangeSelectKeepsValuesWithinMinAndMaxAndRefusesCategories() {
		Process p = TestDatabase.process("range");
		Param numeric = TestDatabase.param(p, "size", Param.PARAM_TYPE_CONTINUOUS);
		Param categorical = TestDatabase.param(p, "kind", Param.PARAM_TYPE_CATEGORICAL);
		TestDatabase.value(numeric, "0.5");
		AllowedValue two = TestDatabase.value(numeric, "2");
		AllowedValue ten = TestDatabase.value(numeric, "10");
		TestDatabase.value(numeric, "10.5");

		// With min 2.0 and max 10.0 the bounds are inclusive: 2 and 10 are kept, while 0.5 and
		// 10.5 are dropped.
		List<AllowedValue> inRange = Param.selectAllowedValueIds(numeric.getId(), p.getId(),
				new ArrayList<AllowedValue>(), 2.0, 10.0);
		assertEquals(Arrays.asList(two, ten), inRange);
		// A categorical param gives null rather than an empty list.
		assertNull(Param.selectAllowedValueIds(categorical.getId(), p.getId(), new ArrayList<AllowedValue>(), 0.0, 1.0));
	}

	@Test
	public void objectivesAreTheValuesOfTheObjectiveParamWhichSelectParamsLeavesOut() {
		Process p = TestDatabase.process("objectives");
		Param alpha = TestDatabase.param(p, "alpha", Param.PARAM_TYPE_NUMERIC);
		// The param named Param.OBJECTIVE is the objective: its values are the objectives and
		// selectParams leaves it out, while selectParamsInclusiveObjectiveParameter counts it.
		Param objective = TestDatabase.param(p, Param.OBJECTIVE, Param.PARAM_TYPE_CATEGORICAL);
		AllowedValue accuracy = TestDatabase.value(objective, "accuracy");

		assertEquals(objective, Process.selectObjectiveParameter(p.getId()));
		assertEquals(Arrays.asList(accuracy), Process.selectObjectives(p.getId()));
		assertEquals(Arrays.asList(alpha), Process.selectParams(p.getId(), new ArrayList<Param>()));
		assertEquals(2, Process.selectParamsInclusiveObjectiveParameter(p.getId(), new ArrayList<Param>()).size());
		// A process without such a param gives null.
		assertNull(Process.selectObjectiveParameter(TestDatabase.process("no objective").getId()));
	}

	@Test
	public void dependencyOfAParamIsStoredWithItsValues() {
		Process p = TestDatabase.process("dependency");
		Param alpha = TestDatabase.param(p, "alpha", Param.PARAM_TYPE_NUMERIC);
		Param beta = TestDatabase.param(p, "beta", Param.PARAM_TYPE_NUMERIC);
		AllowedValue one = TestDatabase.value(alpha, "1");
		AllowedValue two = TestDatabase.value(alpha, "2");

		Dependency dep = new Dependency();
		dep.setProcess_id(p.getId());
		dep.setDependsParam_id(beta.getId());
		dep.setDependsOnParam_id(alpha.getId());
		dep.setPositiveDependency(true);
		dep.setMinMaxDependency(false);
		// beta depends on alpha, with alpha's values one and two stored as the value list.
		dep.setValueList(new ArrayList<Integer>(Arrays.asList(one.getId(), two.getId())));
		dep.save();

		assertTrue(Dependency.hasDependenciesForParam(p.getId(), beta));
		assertFalse(Dependency.hasDependenciesForParam(p.getId(), alpha));
		ArrayList<Dependency> deps = Dependency.getDependenciesForParam(p.getId(), beta, null);
		assertEquals(1, deps.size());
		dep = deps.get(0);
		// The test calls refresh before reading the fields, expecting the stored depends-on id,
		// the flags and the value list.
		dep.refresh();
		assertEquals(alpha.getId(), dep.getDependsOnParam_id());
		assertTrue(dep.getPositiveDependency());
		assertFalse(dep.getMinMaxDependency());
		assertEquals(Arrays.asList(one.getId(), two.getId()), dep.getValueList());
	}

	@Test
	public void processesAreFoundByCategoryAndName() {
		Process p = TestDatabase.process("named");
		p.setCategory("special");
		p.save();

		// The categories include test, which TestDatabase.process gives every process, as well as
		// special.
		assertTrue(Process.selectCategories(new ArrayList<String>()).containsAll(Arrays.asList("test", "special")));
		List<Process> byCategory = Process.selectProcessesByCategory("special", new ArrayList<Process>());
		assertEquals(1, byCategory.size());
		assertEquals(p.getId(), byCategory.get(0).getId());
		List<Process> byName = Process.selectByName("named", new ArrayList<Process>());
		assertEquals(1, byName.size());
		assertEquals("special", byName.get(0).getCategory());
	}

	@Test
	public void reprepareBindsEveryStatementToTheNewConnection() throws Exception {
		String login = "?user=" + TestDatabase.USER + "&password=" + TestDatabase.PASSWORD;
		// A second database on the same server gets a process table of the same layout and one
		// row, so a match can only come from it.
		try (Connection c = DriverManager.getConnection(TestDatabase.SERVER + login); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS backend_test_other");
			s.execute("CREATE DATABASE backend_test_other");
			s.execute("CREATE TABLE backend_test_other.process LIKE backend_test.process");
			s.execute("INSERT INTO backend_test_other.process (process_name, category) VALUES ('other', 'other')");
		}
		try {
			Database.connect(TestDatabase.SERVER + "backend_test_other" + login);
			// Statements prepared earlier stay bound to the old connection; after
			// Database.connect, reprepare is needed for the queries below to reach the new
			// database.
			Process.reprepare();
			assertEquals(1, Process.selectByName("other", new ArrayList<Process>()).size());
			assertEquals(1, Process.selectProcessesByCategory("other", new ArrayList<Process>()).size());
		} finally {
			// Restores the original connection and rebinds the statements, so later tests in the
			// run use backend_test again.
			Database.getConnection().close();
			Database.connect(TestDatabase.URL + login);
			Process.reprepare();
		}
	}
}

/*
 * Checks that connecting creates the general tables and that a second databaseConnectRoutine keeps
 * existing rows: a workflow and its settings saved before the second connect are read back
 * afterwards with prepared statements.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	private static boolean tableExists(String name) throws Exception {
		// Uses JDBC metadata, where a first row means a table of that name exists.
		ResultSet rs = Database.getConnection().getMetaData().getTables(null, null, name, null);
		return rs.next();
	}

	@Test
	public void connectCreatesGeneralTablesAndASecondConnectKeepsThem() throws Exception {
		for (String table : new String[] { "process", "workflow", "wf_to_process", "wf_settings" }) {
			assertTrue(table, tableExists(table));
		}
		Workflow wf = new Workflow();
		wf.setName("kept");
		wf.setOpened(false);
		wf.save();
		WfSettings settings = new WfSettings();
		settings.setWorkflow(wf);
		settings.setDBStuff("db");
		settings.setClusterStuff("cluster");
		settings.save();

		// Second connect to the database TestDatabase already set up; the rows saved above must
		// survive it.
		Database.databaseConnectRoutine(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASSWORD);

		DatabaseStatement stmt = Database.prepareStatement("SELECT wf_name FROM workflow WHERE wf_id = ?");
		stmt.setInt(1, wf.getId());
		DatabaseResult rs = stmt.query();
		assertTrue(rs.next());
		assertEquals("kept", rs.getString("wf_name"));
		stmt = Database.prepareStatement("SELECT db_stuff FROM wf_settings WHERE wf_settings_id = ?");
		stmt.setInt(1, settings.getId());
		rs = stmt.query();
		assertTrue(rs.next());
		assertEquals("db", rs.getString("db_stuff"));
	}
}

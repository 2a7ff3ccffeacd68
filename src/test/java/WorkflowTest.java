/*
 * Checks workflow structure stored through TestDatabase: chains of processes linked within a
 * workflow, lookups of preceding and following processes, comparison of workflows by the chain
 * that leads to a process, and saving of workflow settings. Each test creates its own processes
 * and workflows under distinct names, after a single class-wide database connection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class WorkflowTest {

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	@Test
	public void workflowLinksChainProcesses() {
		Process a = TestDatabase.process("chain a");
		Process b = TestDatabase.process("chain b");
		Process c = TestDatabase.process("chain c");
		Workflow wf = TestDatabase.workflow("chain");
		// Each link names the process and its predecessor, with null for the first, which gives
		// the chain a, b, c.
		TestDatabase.link(wf, a, null, 0);
		TestDatabase.link(wf, b, a, 0);
		TestDatabase.link(wf, c, b, 0);

		// All predecessors come back nearest first, while selectPreviousProcesses returns only the
		// direct one.
		assertEquals(Arrays.asList(b, a), Process.getPrevProcesses(wf.getId(), c, new ArrayList<Process>()));
		assertEquals(Arrays.asList(b), c.selectPreviousProcesses(wf.getId()));
		assertTrue(c.belongsProcessIdToProcessOrPreviousProcess(wf.getId(), a.getId()));
		assertEquals(3, Workflow.get(wf.getId()).getProcesses().size());
		assertEquals(Arrays.asList(b.getId()), Job.getNextProcesses(a.getId()));
		assertTrue(Workflow.getAllWorkflows().contains(wf));
		// A copy must be equal to the original and hash like it to be found in the set.
		assertTrue(new HashSet<Workflow>(Workflow.getAllWorkflows()).contains(wf.getCopy()));
	}

	@Test
	public void workflowsWithEqualPreceedingsHaveTheSameChainBeforeTheProcess() {
		Process a = TestDatabase.process("equal a");
		Process b = TestDatabase.process("equal b");
		Process other = TestDatabase.process("equal other");
		Workflow first = TestDatabase.workflow("first");
		Workflow same = TestDatabase.workflow("same");
		Workflow different = TestDatabase.workflow("different");
		for (Workflow wf : new Workflow[] { first, same }) {
			TestDatabase.link(wf, a, null, 0);
			TestDatabase.link(wf, b, a, 0);
		}
		TestDatabase.link(different, other, null, 0);
		TestDatabase.link(different, b, other, 0);

		// b follows a in first and same but follows other in different, so only the first two
		// share its preceding chain.
		assertEquals(Arrays.asList(first, same),
				WfToProcess.getWorkflowsWithEqualPreceedings(b.getId(), first.getId()));
		assertEquals(Arrays.asList(first, same, different), WfToProcess.getWorkflowsThatContainProcess(b.getId()));
		WfToProcess.delete(same.getId(), b.getId());
		assertNull(WfToProcess.SelectByProcessAndWorkflow(b.getId(), same.getId()));
	}

	@Test
	public void workflowSettingsAreSavedAndReadBack() {
		Workflow wf = TestDatabase.workflow("settings");
		WfSettings settings = new WfSettings();
		settings.setWorkflow(wf);
		settings.setDBStuff("jdbc:mysql://db/x");
		settings.setClusterStuff("cluster1");
		settings.save();
		settings.setClusterStuff("cluster2");
		// After the second save, the read-back must give cluster2 rather than the first value.
		settings.save();

		WfSettings read = WfSettings.get(settings.getId());
		read.refresh();
		assertEquals(wf, read.getWorkflow());
		assertEquals("jdbc:mysql://db/x", read.getDBStuff());
		assertEquals("cluster2", read.getClusterStuff());
	}
}

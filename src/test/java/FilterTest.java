/*
 * Tests the filters of a process param against the shared test database. The first test expects
 * initFilter to create exactly one filter, named after the process plus _all, holding every
 * allowed value of the param. It then expects a later initFilter given new value ids to add them
 * to that same filter rather than make another. The second test expects filter values and a
 * process's filter to be found only once a workflow links the process with that filter id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class FilterTest {

	@BeforeClass
	public static void connect() throws Exception {
		TestDatabase.connect();
	}

	@Test
	public void initFilterMakesTheAllFilterAndAddsLaterValues() {
		Process p = TestDatabase.process("filtered");
		Param alpha = TestDatabase.param(p, "alpha", Param.PARAM_TYPE_NUMERIC);
		AllowedValue one = TestDatabase.value(alpha, "1");
		AllowedValue two = TestDatabase.value(alpha, "2");
		alpha.initFilter();

		ArrayList<Filter> filters = Filter.selectFilterByProcessId(p.getId(), new ArrayList<Filter>());
		assertEquals(1, filters.size());
		Filter all = filters.get(0);
		assertEquals("filtered_all", all.getName());
		assertEquals(Arrays.asList(all), Filter.selectFilterByName(p.getId(), "filtered_all", new ArrayList<Filter>()));
		FilterValues fv = FilterValues.SelectByFilterIdAndParamId(p.getId(), all.getId(), alpha.getId(), new FilterValues());
		assertEquals(Arrays.asList(one.getId(), two.getId()), fv.getAv_id_list());

		AllowedValue three = TestDatabase.value(alpha, "3");
		// Only the new value's id is passed, yet the expected list still holds one and two, so
		// values are appended to the existing all filter.
		alpha.initFilter(new ArrayList<Integer>(Arrays.asList(three.getId())));
		fv = FilterValues.SelectByFilterIdAndParamId(p.getId(), all.getId(), alpha.getId(), new FilterValues());
		assertEquals(Arrays.asList(one.getId(), two.getId(), three.getId()), fv.getAv_id_list());
		assertEquals(1, Filter.selectFilterByProcessId(p.getId(), new ArrayList<Filter>()).size());
	}

	@Test
	public void filterValuesAreFoundThroughTheWorkflowThatUsesTheFilter() {
		Process p = TestDatabase.process("in workflow");
		Param alpha = TestDatabase.param(p, "alpha", Param.PARAM_TYPE_NUMERIC);
		AllowedValue one = TestDatabase.value(alpha, "1");
		alpha.initFilter();
		Filter all = Filter.selectFilterByProcessId(p.getId(), new ArrayList<Filter>()).get(0);

		// Before any workflow uses the filter, both lookups give null, even for a workflow that
		// exists but has no link.
		assertNull(Param.selectFilterValues(alpha.getId(), p.getId(), all.getId(), null));
		assertNull(Process.SelectFilterInWorkflow(p.getId(), TestDatabase.workflow("empty").getId(), null));

		Workflow wf = TestDatabase.workflow("uses filter");
		// Linking the process with the filter id is what makes both lookups find it.
		TestDatabase.link(wf, p, null, all.getId());
		FilterValues fv = Param.selectFilterValues(alpha.getId(), p.getId(), all.getId(), null);
		assertEquals(Arrays.asList(one.getId()), fv.getAv_id_list());
		assertEquals(all, Process.SelectFilterInWorkflow(p.getId(), wf.getId(), null));
	}
}

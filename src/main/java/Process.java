/*
 * Keeps rows of the process table as cached Process objects and, on first save, inserts the row
 * and creates that process's family of p<id>_ tables and indexes, then registers the new id with
 * the per-process statement maps of Param, Filter, FilterValues, AllowedValue, JobParamValue, Job,
 * Result, Dependency and this class. Static prepared statements are built at class load; reprepare
 * rebuilds them and rebuilds the param-table map from the ids in the process table.
 * initPreparedStatements or reprepare must run before selectParams or insert, because
 * SelectParamIds starts as null. get caches instances by id in INSTANCES, while selectByName and
 * selectProcessesByCategory build new, uncached objects; getPrevProcesses walks a workflow's
 * wf_to_process chain backwards, and getSpecificResults uses that chain to build one SQL query
 * over each process's result and job tables.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Natural ordering compares process names case-insensitively, so any two processes being compared
 * need non-null names.
 */
public final class Process implements Comparable<Process> {

	// all prepared SQL statements
	private static DatabaseStatement SelectById = Database
			.prepareStatement("SELECT * FROM process WHERE process_id = ?");

	/**
	 * Parameters bind in the order name, executable, result_path, version, category; insert reads
	 * the new process_id back from the generated keys.
	 */
	private static DatabaseStatement Insert = Database
			.prepareStatement("INSERT INTO process (process_name, executable, result_path, version, category)"
					+ " VALUES (?, ?, ?, ?, ?)");

	/**
	 * Takes the same five columns as Insert, then process_id as the sixth parameter.
	 */
	private static DatabaseStatement Update = Database
			.prepareStatement("UPDATE process SET "
					+ "process_name = ?, executable = ?, result_path = ?, version = ?, category = ?"
					+ " WHERE process_id = ?");

	private static DatabaseStatement SelectCategories = Database
			.prepareStatement("SELECT DISTINCT category FROM process");

	private static DatabaseStatement SelectProcessesByCategory = Database
			.prepareStatement("SELECT * FROM process WHERE category = ?");

	/**
	 * Binds process_id first and wf_id second, the opposite order from SelectFilterInWorkflow.
	 */
	private static DatabaseStatement SelectPreviousProcess = Database
			.prepareStatement("SELECT previous_process_id FROM wf_to_process "
					+ "WHERE process_id = ? and " + "wf_id = ?");

	/**
	 * Maps a process id to a statement that selects every row of that process's p<id>_param table;
	 * stays null until initPreparedStatements or reprepare runs.
	 */
	private static HashMap<Integer, DatabaseStatement> SelectParamIds = null;

	/**
	 * Binds wf_id as parameter 1 and process_id as parameter 2.
	 */
	private static DatabaseStatement SelectFilterInWorkflow = Database
			.prepareStatement("SELECT * FROM wf_to_process as wtp where "
					+ "wtp.wf_id = ? and wtp.process_id = ?");

	private static DatabaseStatement SelectByName = Database
			.prepareStatement("SELECT * FROM process WHERE process_name = ?");

	// a static hash map of prepared statements, which SELECTs all params
	// to a single process. the key is the process_id.
	public static void initPreparedStatements(ArrayList<Integer> procIDs) {
		// A new map replaces the old one, so entries added earlier through addProcess are dropped
		// unless their ids are in procIDs.
		SelectParamIds = new HashMap<Integer, DatabaseStatement>();
		DatabaseStatement stmt = null;
		for (Integer id : procIDs) {
			// The id becomes part of the table name, e.g. id 7 gives "SELECT * FROM p7_param".
			stmt = Database.prepareStatement("SELECT * FROM p"
					+ id.toString() + "_param");
			SelectParamIds.put(id, stmt);
		}
	}

	// re-prepare the prepared static statements
	public static void reprepare() {
		// Each assignment repeats the SQL of the matching field initializer, so a change to a
		// query has to be made in both places.
		SelectById = Database
				.prepareStatement("SELECT * FROM process WHERE process_id = ?");

		Insert = Database
				.prepareStatement("INSERT INTO process (process_name, executable, result_path, version, category)"
						+ " VALUES (?, ?, ?, ?, ?)");

		Update = Database
				.prepareStatement("UPDATE process SET "
						+ "process_name = ?, executable = ?, result_path = ?, version = ?, category = ?"
						+ " WHERE process_id = ?");

		SelectCategories = Database
				.prepareStatement("SELECT DISTINCT category FROM process");

		SelectPreviousProcess = Database
				.prepareStatement("SELECT previous_process_id FROM wf_to_process "
						+ "WHERE process_id = ? and " + "wf_id = ?");

		SelectProcessesByCategory = Database
				.prepareStatement("SELECT * FROM process WHERE category = ?");

		SelectFilterInWorkflow = Database
				.prepareStatement("SELECT * FROM wf_to_process as wtp where "
						+ "wtp.wf_id = ? and wtp.process_id = ?");

		SelectByName = Database
				.prepareStatement("SELECT * FROM process WHERE process_name = ?");

		// Reads the ids currently in the process table, so the rebuilt map also covers processes
		// inserted since the class was loaded.
		DatabaseResult rs = Database.query("SELECT process_id FROM process");
		ArrayList<Integer> procIDs = new ArrayList<Integer>();
		while (rs.next()) {
			procIDs.add(rs.getInt(1));
		}
		initPreparedStatements(procIDs);
	}

	// adds one element to the SelectParamIds hash table
	// when a new process is created. e.g. p1_param
	private static void addProcess(Integer processId) {
		// Needs SelectParamIds to be non-null already; otherwise put throws a
		// NullPointerException.
		DatabaseStatement stmt = Database.prepareStatement("SELECT * FROM p" + processId
				+ "_param");
		SelectParamIds.put(processId, stmt);
	}

	/**
	 * A null process_id marks an object not yet stored; save uses it to choose between insert and
	 * update.
	 */
	private Integer process_id = null;
	private String process_name = null;
	private String executable = null;
	private String result_path = null;
	private String version = null;
	private String category = null;

	// select a Process
	private static Process select(int proc_id, Process process) {
		// When no row matches, the passed object is returned with its fields unchanged, so get
		// caches an object with null fields for an unknown id.
		SelectById.setInt(1, proc_id);
		DatabaseResult rs = SelectById.query();
		if (rs.next()) {
			process.process_id = rs.getInt("process_id");
			process.process_name = rs.getString("process_name");
			process.executable = rs.getString("executable");
			process.result_path = rs.getString("result_path");
			process.version = rs.getString("version");
			process.category = rs.getString("category");
		}
		return process;
	}

	// insert a process and create its tables
	private static void insert(Process process) {
		// Parameter positions start at 1 and advance in the same column order as the Insert SQL.
		int i = 1;
		Insert.setString(i++, process.process_name);
		Insert.setString(i++, process.executable);
		Insert.setString(i++, process.result_path);
		Insert.setString(i++, process.version);
		Insert.setString(i++, process.category);
		Insert.execute();
		// Re-reading the row by its generated key fills process_id and the stored column values
		// before the id is used in the table names below.
		DatabaseResult keys = Insert.getGeneratedKeys();
		keys.next();
		select(keys.getInt(1), process);
		// Cached before any table is created, so get on the new id returns this same object.
		INSTANCES.put(process.process_id, process);

		// create process tables

		// -----------------------------------------------------------------------------
		// p<process_id>_param
		// -----------------------------------------------------------------------------
		DatabaseStatement paramtable = Database
				.prepareStatement("CREATE TABLE p"
						+ process.process_id
						+ "_param (param_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement
						+ ", param_name TEXT, type INTEGER, priority INTEGER,"
						+ " default_value_id INTEGER)");
		paramtable.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_filter_values
		// -----------------------------------------------------------------------------
		DatabaseStatement filter_values = Database.prepareStatement("CREATE TABLE p"
				+ process.process_id
				+ "_filter_values (filter_values_id INTEGER PRIMARY KEY "
				+ Database.autoIncrement
				+ ", filter_id integer, param_id integer, av_id_list text)");
		filter_values.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_filter
		// -----------------------------------------------------------------------------
		DatabaseStatement filter = Database
				.prepareStatement("CREATE TABLE p" + process.process_id
						+ "_filter (filter_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement + ", filter_name TEXT)");
		filter.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_allowed_value
		// -----------------------------------------------------------------------------
		DatabaseStatement allowed_values = Database
				.prepareStatement("CREATE TABLE p"
						+ process.process_id
						+ "_allowed_value (av_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement
						+ ", param_id integer, value text," + " priority integer)");
		allowed_values.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_job_param_values
		// -----------------------------------------------------------------------------
		DatabaseStatement job_param_values = Database
				.prepareStatement("CREATE TABLE p"
						+ process.process_id
						+ "_job_param_values (pv_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement
						+ ", param_id integer,job_id integer, value_id integer)");
		job_param_values.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_job
		// -----------------------------------------------------------------------------
		DatabaseStatement job = Database
				.prepareStatement("CREATE TABLE p"
						+ process.process_id
						+ "_job (job_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement
						+ ", prev_process_id integer, prev_job_id integer, result_path text, "
						+ "status text, hash_value text, clusterID integer, process_version text)");
		// prev_job_id links a job to the job of the previous process in a workflow;
		// getSpecificResults joins job tables through this column.
		job.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_result
		// -----------------------------------------------------------------------------
		DatabaseStatement result = Database
				.prepareStatement("CREATE TABLE p"
						+ process.process_id
						+ "_result (result_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement
						+ ", job_id integer, value text, objective_id integer)");
		result.execute();

		// -----------------------------------------------------------------------------
		// p<process_id>_dependency
		// -----------------------------------------------------------------------------
		DatabaseStatement dependency = Database
				.prepareStatement("CREATE TABLE p"
						+ process.process_id
						+ "_dependency (depends_id INTEGER PRIMARY KEY "
						+ Database.autoIncrement + ", "
						+ "depends_param_id INTEGER, depends_on_param_id INTEGER, "
						+ "positive_dependency BOOL, min_max_dependency BOOL, "
						+ "depends_values TEXT)");
		dependency.execute();

		// -----------------------------------------------------------------------------
		// Index p<processid>_param_job_id
		// -----------------------------------------------------------------------------
		{
			DatabaseStatement stmt = Database.prepareStatement("CREATE INDEX p"
					+ process.process_id + "_param_job_id ON p"
					+ process.process_id
					+ "_job_param_values (param_id, job_id)");
			// This index fits the EXISTS subqueries in getSpecificResults, which look up
			// job_param_values by job_id and param_id.
			stmt.execute();
		}

		// -----------------------------------------------------------------------------
		// Index p<processid>_result_job_id
		// -----------------------------------------------------------------------------
		{
			DatabaseStatement stmt = Database.prepareStatement("CREATE INDEX p"
					+ process.process_id + "_result_job_id ON p"
					+ process.process_id + "_result (job_id)");
			// Supports the join on result job_id that getSpecificResults uses for each process.
			stmt.execute();
		}

		// MySQL cannot index TEXT columns without a prefix length, so this branch indexes the
		// first 10 characters of status and the first 512 of hash_value.
		if (Tools.isMySQL()) {
			// Index job_status
			{
				DatabaseStatement stmt = Database.prepareStatement("CREATE INDEX p"
						+ process.process_id + "_job_status ON p"
						+ process.process_id + "_job (status(10))");
				stmt.execute();
			}
			// Index hash_value, status
			{
				DatabaseStatement stmt = Database.prepareStatement("CREATE INDEX p"
						+ process.process_id + "_hash_value_status on p"
						+ process.process_id + "_job (hash_value(512), status(10))");
				stmt.execute();
			}
		}
		else {
			// Index job_status
			{
				// Other backends index the whole text columns.
				DatabaseStatement stmt = Database.prepareStatement("CREATE INDEX p"
						+ process.process_id + "_job_status ON p"
						+ process.process_id + "_job (status)");
				stmt.execute();
			}
			// Index hash_value, status
			{
				DatabaseStatement stmt = Database.prepareStatement("CREATE INDEX p"
						+ process.process_id + "_hash_value_status on p"
						+ process.process_id + "_job (hash_value, status)");
				stmt.execute();
			}
		}

		// end of process-tables creation

		// register the new process id with the per-process prepared statement maps
		Param.addProcess(process.process_id);
		Filter.addProcess(process.process_id);
		FilterValues.addProcess(process.process_id);
		AllowedValue.addProcess(process.process_id);
		JobParamValue.addProcess(process.process_id);
		Job.addProcess(process.process_id);
		Result.addProcess(process.process_id);
		// Adds this class's own param-table statement, so selectParams works for the new id
		// without a call to reprepare.
		addProcess(process.process_id);
		Dependency.addProcess(process.process_id);
	}

	/**
	 * Writes all five fields by process_id, then reloads the row so the object matches what was
	 * stored.
	 */
	private static void update(Process process) {
		int i = 1;
		Update.setString(i++, process.process_name);
		Update.setString(i++, process.executable);
		Update.setString(i++, process.result_path);
		Update.setString(i++, process.version);
		Update.setString(i++, process.category);
		Update.setInt(i++, process.process_id);
		Update.execute();
		select(process.process_id, process);
	}

	/**
	 * Identity cache keyed by process_id, filled by get and insert and never cleared, not even by
	 * reprepare.
	 */
	private static final Map<Integer, Process> INSTANCES = new HashMap<Integer, Process>();

	/**
	 * Recursively follows previous_process_id links in workflow wf_id, appending the nearest
	 * predecessor first; current itself is not added and all is mutated and returned. For example,
	 * if process 3 points to 2, 2 points to 1, and 1 has -1, starting at 3 yields [2, 1].
	 */
	public static ArrayList<Process> getPrevProcesses(int wf_id,
			Process current, ArrayList<Process> all) {

		// abort condition
		if (current == null) {
			return all;
		}

		// current process
		WfToProcess wfToProcess = WfToProcess.SelectByProcessAndWorkflow(
				current.getId(), wf_id);
		Process prev = null;
		if (wfToProcess.getPrevious_process_id() != -1) {
			prev = Process.get(wfToProcess.getPrevious_process_id());
		}
		if (prev != null) {
			all.add(prev);
		}

		// prev is null only when the stored previous id is -1, since get never returns null; that
		// null ends the recursion on the next call.
		return getPrevProcesses(wf_id, prev, all);
	}

	/**
	 * Get all allowed values with their parameter IDs from the specific process
	 * where the filter is stored. All allowed values of the fixed filter are
	 * taken as well.
	 * 
	 * @param curProcessId
	 * @param filter
	 * @param fixedParam
	 * @param fixedValueId
	 *            allowed value
	 * @return all allowed values of the specific process and from the filter
	 */
	private HashMap<Integer, ArrayList<Integer>> getAllowedValuesFromFilter(
			Integer curProcessId, Filter filter, Param fixedParam,
			Integer fixedValueId) {
		// Maps each non-objective parameter id of curProcessId to a list of allowed value ids: a
		// single fixedValueId for the fixed parameter, otherwise the av_id_list stored for this
		// filter and parameter.
		HashMap<Integer, ArrayList<Integer>> result = new HashMap<Integer, ArrayList<Integer>>();
		// get all parameters of current process
		List<Param> params = Process.selectParams(curProcessId,
				new ArrayList<Param>());
		// get allowed value IDs from filter parameters
		for (Param param : params) {
			ArrayList<Integer> temp = new ArrayList<Integer>();
			// if the param is the fixedParam -> allowed value list only
			// contains the fixedValueId
			if (Objects.equals(param.getId(), fixedParam.getId())
					&& Objects.equals(param.getProcess_id(), fixedParam.getProcess_id())) {
				temp.add(fixedValueId);
			}
			// not the same parameter -> take all allowed values of the specific
			// process where the filter is stored
			else {
				FilterValues fValues = FilterValues
						.SelectByFilterIdAndParamId(curProcessId,
								filter.getId(), param.getId(),
								new FilterValues());
				temp = fValues.getAv_id_list();
			}
			// add all filter param-ids with its allowed values to the
			// hash-table
			result.put(param.getId(), temp);
		}
		return result;
	}

	/**
	 * Get all result values that are filtered by the respective parameters with
	 * the corresponding allowed value, sorted.
	 * 
	 * 
	 * @param wf_id
	 * @param paramValues
	 * @param process_id
	 * @param objective_id
	 */
	public static ArrayList<Result> getSpecificResults(int wf_id,
			HashMap<Param, AllowedValue> paramValues, int process_id,
			int objective_id) {

		// If a parameter is not related to the process where the filter is
		// applied to, it will be deleted.
		ArrayList<Process> prevProcesses = getPrevProcesses(wf_id,
				Process.get(process_id), new ArrayList<Process>());
		// Keys whose process is neither process_id nor one of its predecessors are collected, then
		// removed in a second loop, so the key set is never changed while it is being iterated;
		// the caller's map is modified.
		HashSet<Param> deleteKeys = new HashSet<Param>();
		for (Param p : paramValues.keySet()) {
			Boolean paramBelongsToProcess = (p.getProcess_id().intValue() == process_id);
			for (Process proc : prevProcesses) {
				// The non-short-circuit | on Boolean gives the same result as ||, after checking
				// every predecessor.
				paramBelongsToProcess = paramBelongsToProcess
						| Objects.equals(proc.getId(), p.getProcess_id());
			}
			if (!paramBelongsToProcess) {
				deleteKeys.add(p);
			}
		}
		for (Param delP : deleteKeys) {
			paramValues.remove(delP);
		}

		// generates a query, which query is related to the given
		// parameter-value-map
		ArrayList<Result> results = new ArrayList<Result>();
		// For process_id 5 this starts as "SELECT p5r.result_id AS res_id, p5r.value AS res_value
		// FROM p5_result AS p5r, p5_job".
		String sqlSelectResults = "SELECT p" + process_id + "r.result_id"
				+ " AS res_id, p" + process_id + "r.value AS res_value" + " FROM p"
				+ process_id + "_result AS p" + process_id + "r, p"
				+ process_id + "_job";

		// Each predecessor adds its own result table, aliased p<id>r, and its job table to the
		// FROM list.
		for (Process prevProcess : prevProcesses) {
			int id = prevProcess.getId();
			sqlSelectResults += ", p" + id + "_result AS p" + id + "r, p"
					+ id + "_job";
		}
		sqlSelectResults += " WHERE p" + process_id + "r.job_id = p"
				+ process_id + "_job.job_id" + " AND p" + process_id
				+ "r.objective_id = " + objective_id + " ";

		// Each non-objective parameter adds an EXISTS clause requiring the result's job to have
		// the chosen value; paramValues must hold an entry for every such parameter, or get
		// returns null and getId throws.
		for (Param param : Process.selectParams(process_id,
				new ArrayList<Param>())) {
			sqlSelectResults += "AND EXISTS (SELECT 1 FROM p" + process_id
					+ "_job_param_values as job_val " + "WHERE "
					+ "job_val.job_id = p" + process_id
					+ "r.job_id AND ";
			sqlSelectResults += "job_val.param_id = " + param.getId()
					+ " AND job_val.value_id = "
					+ paramValues.get(param).getId();
			sqlSelectResults += ")";
		}

		// prevId holds the process one step later in the chain, so each predecessor's job is tied
		// to that later job's prev_job_id. With process 5 and predecessors [4, 3], this adds
		// p4_job.job_id = p5_job.prev_job_id and then p3_job.job_id = p4_job.prev_job_id.
		int prevId = process_id;
		for (Process prevProcess : prevProcesses) {
			int id = prevProcess.getId();
			sqlSelectResults += " AND p" + id + "r.job_id = p" + id
					+ "_job.job_id ";
			sqlSelectResults += " AND p" + id + "_job.job_id = p" + prevId
					+ "_job.prev_job_id ";
			for (Param param : Process.selectParams(id, new ArrayList<Param>())) {
				sqlSelectResults += " AND EXISTS (SELECT 1 FROM p" + id
						+ "_job_param_values as job_val " + "WHERE "
						+ "job_val.job_id = p" + id + "r.job_id AND ";
				sqlSelectResults += "job_val.param_id = " + param.getId()
						+ " AND job_val.value_id = "
						+ paramValues.get(param).getId();
				sqlSelectResults += ")";
			}
			prevId = prevProcess.getId();
		}
		// Grouping by res_id leaves one row for each result of process_id.
		sqlSelectResults += " GROUP BY res_id";

		// Values are stored as text, so casting to decimal(15,5) makes the descending order
		// numeric instead of alphabetical.
		sqlSelectResults += " ORDER BY cast(res_value as decimal(15,5)) DESC";

		DatabaseResult rs = Database.query(sqlSelectResults);
		while (rs.next()) {
			results.add(Result.get(rs.getInt("res_id"), process_id));
		}
		// The final order comes from Result's natural ordering, which is applied after the SQL
		// ORDER BY.
		Collections.sort(results);
		return results;
	}

	/**
	 * Builds new objects rather than using get, so they are not cached and are distinct from
	 * instances returned by get; category is set from the argument, not from the row.
	 */
	public static List<Process> selectProcessesByCategory(String cat,
			List<Process> procs) {
		SelectProcessesByCategory.setString(1, cat);
		DatabaseResult rs = SelectProcessesByCategory.query();
		while (rs.next()) {
			Process temp = new Process();
			temp.setCategory(cat);
			temp.setExecutable(rs.getString("executable"));
			temp.setName(rs.getString("process_name"));
			temp.setResultPath(rs.getString("result_path"));
			temp.setVersion(rs.getString("version"));
			temp.setId(rs.getInt("process_id"));
			procs.add(temp);
		}
		return procs;
	}

	/**
	 * Appends one new, uncached Process for each row with this exact name; more than one can
	 * match.
	 */
	public static List<Process> selectByName(String name, List<Process> procs) {
		SelectByName.setString(1, name);
		DatabaseResult rs = SelectByName.query();
		while (rs.next()) {
			Process temp = new Process();
			temp.setCategory(rs.getString("category"));
			temp.setExecutable(rs.getString("executable"));
			temp.setName(rs.getString("process_name"));
			temp.setResultPath(rs.getString("result_path"));
			temp.setVersion(rs.getString("version"));
			temp.setId(rs.getInt("process_id"));
			procs.add(temp);
		}
		return procs;
	}

	/**
	 * Returns the Filter for the first wf_to_process row matching the workflow and process, or
	 * null when none matches; the filter argument is only overwritten, never read.
	 */
	public static Filter SelectFilterInWorkflow(Integer process_id,
			Integer wf_id, Filter filter) {
		int i = 1;
		SelectFilterInWorkflow.setInt(i++, wf_id);
		SelectFilterInWorkflow.setInt(i++, process_id);
		DatabaseResult rs = SelectFilterInWorkflow.query();
		if (rs.next()) {
			filter = Filter.get(rs.getInt("filter_id"), process_id);
			return filter;
		}
		return null;
	}

	/**
	 * Private, so an id can only be set from inside this class, as the row-reading builders do.
	 */
	private void setId(int id) {
		this.process_id = id;
	}

	/**
	 * Appends each distinct category value to the caller's list and returns that same list.
	 */
	public static List<String> selectCategories(List<String> categories) {
		DatabaseResult rs = SelectCategories.query();
		while (rs.next()) {
			categories.add(rs.getString("category"));
		}
		return categories;
	}

	/**
	 * Needs an entry for process_id in SelectParamIds; the parameter named __OBJECTIVE is skipped
	 * and every other one is appended to params.
	 */
	public static List<Param> selectParams(int process_id, List<Param> params) {
		DatabaseResult rs = SelectParamIds.get(process_id).query();

		Param p = null;
		while (rs.next()) {

			p = Param.get(rs.getInt(1), process_id);
			if (!p.getParam_name().equals("__OBJECTIVE")) {
				params.add(p);
			}
		}
		return params;
	}

	/**
	 * Same as selectParams, except that the __OBJECTIVE parameter is also appended.
	 */
	public static List<Param> selectParamsInclusiveObjectiveParameter(
			int process_id, List<Param> params) {
		DatabaseResult rs = SelectParamIds.get(process_id).query();
		while (rs.next()) {
			params.add(Param.get(rs.getInt(1), process_id));
		}
		return params;
	}

	/**
	 * Prepares a fresh statement on each call instead of using SelectParamIds; returns the first
	 * parameter named __OBJECTIVE, or null if the process has none.
	 */
	public static Param selectObjectiveParameter(int process_id) {
		DatabaseResult rs = Database.prepareStatement(
				"SELECT * FROM p" + process_id + "_param").query();
		Param p = null;
		while (rs.next()) {
			p = Param.get(rs.getInt(1), process_id);
			if (p.getParam_name().equals("__OBJECTIVE")) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The process must have an __OBJECTIVE parameter; otherwise objParam is null and getId throws.
	 */
	public static ArrayList<AllowedValue> selectObjectives(int process_id) {
		Param objParam = Process.selectObjectiveParameter(process_id);
		ArrayList<AllowedValue> result = (ArrayList<AllowedValue>) Param
				.selectAllowedValueIds(objParam.getId(), process_id,
						new ArrayList<AllowedValue>());
		return result;
	}

	/**
	 * Returns one entry per matching wf_to_process row, with null standing for a stored previous
	 * id of -1.
	 */
	public ArrayList<Process> selectPreviousProcesses(Integer wf_id) {
		int i = 1;
		ArrayList<Process> processes = new ArrayList<Process>();
		SelectPreviousProcess.setInt(i++, process_id);
		SelectPreviousProcess.setInt(i++, wf_id);

		DatabaseResult rs = SelectPreviousProcess.query();
		while (rs.next()) {
			if (rs.getInt(1) != -1)
				processes.add(Process.get(rs.getInt(1)));
			else
				processes.add(null);
		}
		return processes;
	}

	/**
	 * Loads the row on first request and afterwards returns the same cached object for that id.
	 */
	public static Process get(int process_id) {
		if (!INSTANCES.containsKey(process_id)) {
			INSTANCES.put(process_id, select(process_id, new Process()));
		}
		return INSTANCES.get(process_id);
	}

	/**
	 * Reloads this object's fields from its row; process_id must be non-null, because unboxing a
	 * null to int throws.
	 */
	public void refresh() {
		select(this.process_id, this);
	}

	/**
	 * The first save inserts the row and creates the process tables; later saves only update the
	 * row.
	 */
	public void save() {
		if (this.process_id == null) {
			insert(this);
		} else {
			update(this);
		}
	}

	public Integer getId() {
		return this.process_id;
	}

	public String getName() {
		return this.process_name;
	}

	public void setName(String process_name) {
		this.process_name = process_name;
	}

	public String getExecutable() {
		return this.executable;
	}

	public void setExecutable(String executable) {
		this.executable = executable;
	}

	public String getResultPath() {
		return this.result_path;
	}

	public void setResultPath(String result_path) {
		this.result_path = result_path;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String toString() {
		return this.process_name;
	}

	/**
	 * Compares lower-cased names, so "Alpha" and "alpha" compare as equal.
	 */
	@Override
	public int compareTo(Process other) {
		return this.process_name.toLowerCase().compareTo(
				other.getName().toLowerCase());
	}

	/**
	 * True if processIdToCheck is this process's id or the id of any predecessor of this process
	 * in workflow wf_id.
	 */
	public boolean belongsProcessIdToProcessOrPreviousProcess(Integer wf_id,
			Integer processIdToCheck) {
		if (Objects.equals(processIdToCheck, this.process_id))
			return true;
		else {
			ArrayList<Process> prevProcesses = Process.getPrevProcesses(wf_id,
					this, new ArrayList<Process>());
			for (Process proc : prevProcesses) {
				if (Objects.equals(proc.getId(), processIdToCheck)) {
					return true;
				}
			}
		}
		return false;
	}
}

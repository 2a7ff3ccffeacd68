import java.util.ArrayList;
import java.util.HashMap;

/**
 * Workflow Master
 * 
 * The Dependency represents dependencies between different {@link Param}
 * parameters that define that the configuration of this parameter is affected
 * by the configuration of another parameter. It also provides information on
 * the direction of the dependency.
 * 
 */
public class Dependency {
	/**
	 * Each map is keyed by process id, because every process has its own table named "p" plus the
	 * id plus "_dependency". A process id without an entry makes the lookups below fail with a
	 * NullPointerException.
	 */
	private static HashMap<Integer, DatabaseStatement> SelectById = null;
	private static HashMap<Integer, DatabaseStatement> Insert = null;
	private static HashMap<Integer, DatabaseStatement> Update = null;
	private static HashMap<Integer, DatabaseStatement> SelectDependenciesForParam = null;
	/**
	 * Cache keyed by process id, an underscore and depends_id. For example "3_8" is dependency 8
	 * of process 3.
	 */
	private static HashMap<String, Dependency> INSTANCES = new HashMap<String, Dependency>();

	/**
	 * This function initialises all the dependency statements for the
	 * parameters that specify the process from which the dependencies should be
	 * loaded.
	 * 
	 * @param procIDs
	 *            The processes from which the dependencies should be loaded.
	 */
	public static void initPreparedStatements(ArrayList<Integer> procIDs) {
		// Replaces every map, so entries added through addProcess for processes not in procIDs are
		// lost.
		SelectById = new HashMap<Integer, DatabaseStatement>();
		Insert = new HashMap<Integer, DatabaseStatement>();
		Update = new HashMap<Integer, DatabaseStatement>();
		SelectDependenciesForParam = new HashMap<Integer, DatabaseStatement>();
		DatabaseStatement stmt = null;

		for (Integer processID : procIDs) {

			stmt = Database.prepareStatement("SELECT * FROM p" + processID
					+ "_dependency WHERE depends_id = ?");
			SelectById.put(processID, stmt);

			stmt = Database
					.prepareStatement("INSERT INTO p"
							+ processID
							+ "_dependency (depends_param_id, depends_on_param_id, positive_dependency, min_max_dependency, depends_values) VALUES (?,?,?,?,?)");
			Insert.put(processID, stmt);

			stmt = Database
					.prepareStatement("UPDATE p"
							+ processID
							+ "_dependency SET depends_param_id = ?,depends_on_param_id = ?,positive_dependency = ?,min_max_dependency = ?,depends_values = ? WHERE depends_id = ?");
			Update.put(processID, stmt);

			stmt = Database
					.prepareStatement("SELECT * FROM p" + processID
							+ "_dependency WHERE depends_param_id = ?");
			SelectDependenciesForParam.put(processID, stmt);

		}

	}

	/**
	 * This function is used for the initialisation of the prepared statements
	 * for the load of a process.
	 * 
	 * @param processID
	 *            The process that should be loaded.
	 */
	public static void addProcess(int processID) {
		// Requires initPreparedStatements to have run first, otherwise the maps are null. Adding
		// the same process again replaces its statements.
		DatabaseStatement stmt = null;

		stmt = Database.prepareStatement("SELECT * FROM p" + processID
				+ "_dependency WHERE depends_id = ?");
		SelectById.put(processID, stmt);

		stmt = Database
				.prepareStatement("INSERT INTO p"
						+ processID
						+ "_dependency (depends_param_id, depends_on_param_id, positive_dependency, min_max_dependency, depends_values) VALUES (?,?,?,?,?)");
		Insert.put(processID, stmt);

		stmt = Database
				.prepareStatement("UPDATE p"
						+ processID
						+ "_dependency SET depends_param_id = ?,depends_on_param_id = ?,positive_dependency = ?,min_max_dependency = ?,depends_values = ? WHERE depends_id = ?");
		Update.put(processID, stmt);

		stmt = Database.prepareStatement("SELECT * FROM p" + processID
				+ "_dependency WHERE depends_param_id = ?");
		SelectDependenciesForParam.put(processID, stmt);

	}

	/**
	 * This function can be used to load a stored dependency from the database
	 * into the Dependency with the given id and process.
	 * 
	 * @param id
	 *            The id of the dependency.
	 * @param process_id
	 *            The process from which the dependency should be loaded.
	 * @param dependency
	 *            The dependency object in which the loaded information should
	 *            be stored.
	 * @return The Dependency object representing the dependency.
	 */
	private static Dependency select(int id, int process_id, Dependency dependency) {
		// The per-process statement is shared, so each call overwrites the parameter set by the
		// previous one.
		SelectById.get(process_id).setInt(1, id);
		DatabaseResult rs = SelectById.get(process_id).query();
		// Only the first matching row is read.
		rs.next();
		// process_id comes from the argument, because the process is identified by the table name,
		// not by a column.
		dependency.process_id = process_id;
		dependency.depends_id = rs.getInt("depends_id");
		dependency.depends_param_id = rs.getInt("depends_param_id");
		dependency.depends_on_param_id = rs.getInt("depends_on_param_id");
		dependency.positive_dependency = rs.getBoolean("positive_dependency");
		dependency.min_max_dependency = rs.getBoolean("min_max_dependency");
		dependency.depends_values = rs.getString("depends_values");
		return dependency;
	}

	/**
	 * This function can be used to store a new Dependency in the according
	 * table for the process to which this Dependency belongs.
	 * 
	 * @param dependency
	 *            The Dependency that should be stored.
	 */
	private static void insert(Dependency dependency) {
		// Placeholder order must match the INSERT column list: depends_param_id,
		// depends_on_param_id, positive_dependency, min_max_dependency, depends_values.
		int i = 1;
		Insert.get(dependency.process_id).setInt(i++, dependency.depends_param_id);
		Insert.get(dependency.process_id).setInt(i++, dependency.depends_on_param_id);
		// setBoolean unboxes its argument, so both flags must be non-null before save or a
		// NullPointerException is thrown.
		Insert.get(dependency.process_id).setBoolean(i++, dependency.positive_dependency);
		Insert.get(dependency.process_id).setBoolean(i++, dependency.min_max_dependency);
		Insert.get(dependency.process_id).setString(i++, dependency.depends_values);
		Insert.get(dependency.process_id).execute();

		// The first generated key is the new depends_id, available because the statement was
		// prepared with RETURN_GENERATED_KEYS.
		DatabaseResult keys = Insert.get(dependency.process_id).getGeneratedKeys();
		keys.next();
		// Reloads into this same object, which sets depends_id, so a later save takes the update
		// path.
		select(keys.getInt(1), dependency.process_id, dependency);
		INSTANCES.put(dependency.process_id + "_" + dependency.depends_id, dependency);
	}

	/**
	 * This function can be used to update a stored dependency.
	 * 
	 * @param dependency
	 *            The Dependency that should be stored.
	 */
	private static void update(Dependency dependency) {
		int i = 1;
		Update.get(dependency.process_id).setInt(i++, dependency.depends_param_id);
		Update.get(dependency.process_id).setInt(i++, dependency.depends_on_param_id);
		Update.get(dependency.process_id).setBoolean(i++, dependency.positive_dependency);
		Update.get(dependency.process_id).setBoolean(i++, dependency.min_max_dependency);
		Update.get(dependency.process_id).setString(i++, dependency.depends_values);
		// The sixth placeholder is the WHERE depends_id; the first five follow the SET order.
		Update.get(dependency.process_id).setInt(i++, dependency.depends_id);
		Update.get(dependency.process_id).execute();

		// Re-reads the row so the object holds exactly what was stored.
		select(dependency.depends_id, dependency.process_id, dependency);
	}

	/**
	 * This function can be used to obtain a Dependency using its id. If the
	 * dependency has not been loaded before, it is loaded using the select
	 * function.
	 * 
	 * @param depends_id
	 *            The id of the dependency that should be returned.
	 * @param process_id
	 *            The process in which the dependency is stored.
	 * @return The dependency with the given id.
	 */
	public static Dependency get(int depends_id, int process_id) {

		// On a miss the row is loaded into a fresh object. Later calls return that object even if
		// the row changes, until refresh is called.
		if (!INSTANCES.containsKey(process_id + "_" + depends_id)) {
			INSTANCES.put(process_id + "_" + depends_id,
					select(depends_id, process_id, new Dependency()));
		}

		return INSTANCES.get(process_id + "_" + depends_id);
	}

	/**
	 * This function can be used to reload a dependency from the database.
	 */
	public void refresh() {
		// Needs depends_id and process_id to be set; unboxing a null id throws a
		// NullPointerException.
		select(depends_id, process_id, this);
	}

	/**
	 * This function can be used to store this dependency in the database.
	 * Depending on whether the id already exists this is used for inserting a
	 * new dependency and storing the changes for an existing dependency.
	 */
	public void save() {
		// A null depends_id marks a dependency never stored. process_id must be set first, since
		// it selects the table's statements.
		if (depends_id == null) {
			insert(this);
		} else {
			update(this);
		}
	}

	/**
	 * The id of the process to which this dependency belongs.
	 */
	private Integer process_id = null;

	/**
	 * The id of this dependency.
	 */
	private Integer depends_id = null;

	/**
	 * Null until the dependency has been saved or loaded.
	 */
	public Integer getId() {
		return depends_id;
	}

	/**
	 * Returns the process-id of this dependency.
	 * 
	 * @return The process-id of this dependency.
	 */
	public Integer getProcess_id() {
		return process_id;
	}

	/**
	 * Changes the process-id of this dependency.
	 * 
	 * @param process_id
	 *            The process-id of this dependency.
	 */
	public void setProcess_id(Integer process_id) {
		this.process_id = process_id;
	}

	/**
	 * This variable stores the id of the parameter that is affected by another
	 * parameter.
	 */
	private Integer depends_param_id = null;

	/**
	 * Returns the id of the param which definition depends on another
	 * parameter.
	 * 
	 * @return The id of the parameter which definition depends on another
	 *         parameter.
	 */
	public Integer getDependsParam_id() {
		return depends_param_id;
	}

	/**
	 * Changes the id of the parameter which definition depends on another
	 * parameter.
	 * 
	 * @param param_id
	 *            The id of the parameter which definition depends on another
	 *            parameter.
	 */
	public void setDependsParam_id(Integer param_id) {
		this.depends_param_id = param_id;
	}

	/**
	 * This variable stores the id of the parameter that affects another
	 * parameter.
	 */
	private Integer depends_on_param_id = null;

	/**
	 * Returns the id of the parameter which influences the definition of
	 * another parameter.
	 * 
	 * @return The id of the parameter which influences the definition of
	 *         another parameter.
	 */
	public Integer getDependsOnParam_id() {
		return depends_on_param_id;
	}

	/**
	 * Changes the id of the parameter which influences the definition of
	 * another parameter.
	 * 
	 * @param param_id
	 *            The id of the parameter which influences the definition of
	 *            another parameter.
	 */
	public void setDependsOnParam_id(Integer param_id) {
		this.depends_on_param_id = param_id;
	}

	/**
	 * Whether this dependency is a positive or a negative dependency.
	 */
	private Boolean positive_dependency = null;

	/**
	 * Returns whether this dependency is a positive dependency or not.
	 * 
	 * @return TRUE, if this dependency is a positive dependency, FALSE
	 *         otherwise.
	 */
	public Boolean getPositiveDependency() {
		return positive_dependency;
	}

	/**
	 * Changes whether this dependency is a positive dependency or not.
	 * 
	 * @param positive_dependency
	 *            TRUE, if this dependency is a positive dependency, FALSE
	 *            otherwise.
	 */
	public void setPositiveDependency(Boolean positive_dependency) {
		this.positive_dependency = positive_dependency;
	}

	/**
	 * This variable is set to TRUE, if the dependency is a min-max dependency.
	 */
	private Boolean min_max_dependency = null;

	/**
	 * This function represents whether the dependency is specified as min-max
	 * or whether multiple values can be specified.
	 * 
	 * @return TRUE, if the dependency is a min-max dependency, False otherwise.
	 */
	public Boolean getMinMaxDependency() {
		return min_max_dependency;
	}

	/**
	 * Changes whether the dependency is specified as min-max or whether
	 * multiple values can be specified.
	 * 
	 * @param min_max_dependency
	 *            TRUE, if the dependency is a min-max dependency, false
	 *            otherwise.
	 */
	public void setMinMaxDependency(Boolean min_max_dependency) {
		this.min_max_dependency = min_max_dependency;
	}

	/**
	 * The values of this dependency, stored as ids separated by ';'.
	 */
	private String depends_values = null;

	/**
	 * This function parses the stored values of this dependency into a list of
	 * ids.
	 * 
	 * @return An arraylist that contains the ids of the values of this
	 *         dependency.
	 */
	public ArrayList<Integer> getValueList() {
		String listString = depends_values;
		ArrayList<Integer> parsedList = new ArrayList<Integer>();
		// Empty segments are skipped, so "4;7" gives [4, 7] and "" gives an empty list. A
		// non-numeric segment throws NumberFormatException, and a null depends_values throws a
		// NullPointerException.
		String[] ids = listString.split(";");
		for (String id : ids) {
			if (!id.equals(""))
				parsedList.add(Integer.parseInt(id));
		}
		return parsedList;
	}

	/**
	 * This function can be used to specify the list of values of this
	 * dependency.
	 * 
	 * @param value_list
	 *            The list of value ids of this dependency.
	 */
	public void setValueList(ArrayList<Integer> value_list) {
		// [4, 7] first builds "4;7;" and then loses the trailing ';', giving "4;7"; an empty list
		// gives "". Both round-trip through getValueList.
		String listString = "";
		for (Integer id : value_list) {
			listString += id.toString() + ";";
		}
		// The guard avoids substring(0, -1) on the empty string of an empty list.
		if (!value_list.isEmpty()) {
			listString = listString.substring(0, listString.length() - 1);
		}
		depends_values = listString;
	}

	/**
	 * This function is used for a debug output of the object.
	 * 
	 * @return A String representation of this dependency.
	 */
	@Override
	public String toString() {
		return depends_id + ": " + depends_param_id + " DEPENDS_ON "
				+ depends_on_param_id + " Positive: " + positive_dependency
				+ " MinMax: " + min_max_dependency + " Values: "
				+ depends_values;
	}

	/**
	 * This function can be used to obtain a list with all of the dependencies
	 * that are associated with the given parameter. The dependencies are loaded
	 * from the given process.
	 * 
	 * @param process_id
	 *            The process from which the dependencies should be loaded.
	 * @param parameter
	 *            The parameter for which the according dependencies should be
	 *            looked up.
	 * @param dependencies
	 *            Not used.
	 * @return The list of dependencies of the given parameter in the given
	 *         process.
	 */
	public static ArrayList<Dependency> getDependenciesForParam(int process_id,
			Param parameter, ArrayList<Dependency> dependencies) {
		// The dependencies argument is ignored and a new list is returned. Rows are loaded through
		// get, so the elements are the cached shared instances.
		SelectDependenciesForParam.get(process_id).setInt(1, parameter.getId());
		ArrayList<Dependency> result = new ArrayList<Dependency>();
		DatabaseResult rs = SelectDependenciesForParam.get(process_id).query();
		while (rs.next()) {
			result.add(get(rs.getInt("depends_id"), process_id));
		}
		return result;
	}
	
	/**
	 * This function can be used to check whether the given parameter has at
	 * least one dependency with another parameter.
	 * 
	 * @param process_id
	 *            The process from which the dependencies should be checked.
	 * @param parameter
	 *            The parameter that should be checked for dependencies.
	 * @return TRUE, if there is a dependency with the given parameter, FALSE
	 *         otherwise.
	 */
    public static Boolean hasDependenciesForParam(Integer process_id, Param parameter){
		// Shares its statement with getDependenciesForParam, so the parameter set there is
		// overwritten. Only the existence of a first row is checked.
		SelectDependenciesForParam.get(process_id).setInt(1, parameter.getId());
		DatabaseResult rs = SelectDependenciesForParam.get(process_id).query();
		return rs.next();
    }

}

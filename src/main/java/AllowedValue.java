import java.util.ArrayList;
import java.util.HashMap;

/**
 * Workflow Master
 * 
 * The AllowedValue represents a configuration value of a {@link Param} that can
 * store the different choices of configuration together with a priority.
 * 
 */
public class AllowedValue implements Comparable<AllowedValue> {

	/**
	 * Each map is keyed by process id, because every process has its own table named "p" plus the
	 * id plus "_allowed_value". A process id with no entry makes the lookups below fail with a
	 * NullPointerException.
	 */
	private static HashMap<Integer, DatabaseStatement> SelectById = null;
	private static HashMap<Integer, DatabaseStatement> Insert = null;
	private static HashMap<Integer, DatabaseStatement> Update = null;
	private static HashMap<Integer, DatabaseStatement> SelectAVWithValue = null;
	/**
	 * Cache keyed by process id, an underscore and av_id. For example "3_17" is allowed value 17
	 * of process 3, so get returns the same object for the same row.
	 */
	private static HashMap<String, AllowedValue> INSTANCES = new HashMap<String, AllowedValue>();

	/**
	 * This function initialises all the allowed value statements for the
	 * parameters that specify the processes from which the allowed values
	 * should be loaded.
	 * 
	 * @param procIDs
	 *            The processes from which the allowed values should be loaded.
	 */
	public static void initPreparedStatements(ArrayList<Integer> procIDs) {
		// Replaces every map, so statements added earlier through addProcess are dropped unless
		// their process is also in procIDs.
		SelectById = new HashMap<Integer, DatabaseStatement>();
		Insert = new HashMap<Integer, DatabaseStatement>();
		Update = new HashMap<Integer, DatabaseStatement>();
		SelectAVWithValue = new HashMap<Integer, DatabaseStatement>();
		DatabaseStatement stmt = null;

		for (Integer processID : procIDs) {

			stmt = Database.prepareStatement("SELECT * FROM p" + processID
					+ "_allowed_value WHERE av_id = ?");
			SelectById.put(processID, stmt);

			stmt = Database.prepareStatement("INSERT INTO p" + processID
					+ "_allowed_value (param_id,value,priority) VALUES (?,?,?)");
			Insert.put(processID, stmt);

			stmt = Database.prepareStatement("UPDATE p"
					+ processID
					+ "_allowed_value SET param_id = ?,value = ?,priority = ? WHERE av_id = ?");
			Update.put(processID, stmt);

			stmt = Database.prepareStatement("SELECT * FROM p" + processID
					+ "_allowed_value WHERE param_id = ? AND value = ?");
			SelectAVWithValue.put(processID, stmt);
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
		// Requires initPreparedStatements to have run first, otherwise the maps are null. Calling
		// this again for the same process replaces that process's statements.
		DatabaseStatement stmt = null;

		stmt = Database.prepareStatement("SELECT * FROM p" + processID
				+ "_allowed_value WHERE av_id = ?");
		SelectById.put(processID, stmt);

		stmt = Database.prepareStatement("INSERT INTO p" + processID
				+ "_allowed_value (param_id,value,priority) VALUES (?,?,?)");
		Insert.put(processID, stmt);

		stmt = Database.prepareStatement("UPDATE p" + processID
				+ "_allowed_value SET param_id = ?,value = ?,priority = ? WHERE av_id = ?");
		Update.put(processID, stmt);

		stmt = Database.prepareStatement("SELECT * FROM p" + processID
				+ "_allowed_value WHERE param_id = ? AND value = ?");
		SelectAVWithValue.put(processID, stmt);
	}

	/**
	 * This function can be used to reprepare the statements for the processes
	 * that may have been added or removed.
	 */
	public static void reprepare() {
		// Rebuilds the maps from every process id currently in the process table. INSTANCES is
		// kept, so cached objects survive.
		DatabaseResult rs = Database.query("SELECT process_id FROM process");
		ArrayList<Integer> procIDs = new ArrayList<Integer>();
		while (rs.next()) {
			procIDs.add(rs.getInt(1));
		}
		AllowedValue.initPreparedStatements(procIDs);
	}

	/**
	 * This function can be used to load a stored allowed value from the database
	 * into the AllowedValue with the given id and process.
	 * 
	 * @param id
	 *            The id of the allowed value.
	 * @param process_id
	 *            The process from which the allowed value should be loaded.
	 * @param av
	 *            The allowed value object in which the loaded information
	 *            should be stored.
	 * @return The AllowedValue object representing the allowed value.
	 */
	private static AllowedValue select(int id, int process_id, AllowedValue av) {
		// One statement object is shared per process, so each call overwrites the parameter set by
		// the previous call.
		SelectById.get(process_id).setInt(1, id);
		DatabaseResult rs = SelectById.get(process_id).query();
		// Only the first matching row is read.
		rs.next();
		// process_id comes from the argument, not the row, because the process is identified by
		// the table name.
		av.process_id = process_id;
		av.av_id = rs.getInt("av_id");
		av.param_id = rs.getInt("param_id");
		av.value = rs.getString("value");
		av.priority = rs.getInt("priority");
		return av;
	}

	/**
	 * This function can be used to store a new AllowedValue in the according
	 * table for the process to which this AllowedValue belongs.
	 * 
	 * @param av
	 *            The AllowedValue that should be stored.
	 */
	private static void insert(AllowedValue av) {
		// Placeholder order must match the INSERT column list: param_id, value, priority.
		int i = 1;
		Insert.get(av.process_id).setInt(i++, av.param_id);
		Insert.get(av.process_id).setString(i++, av.value);
		Insert.get(av.process_id).setInt(i++, av.priority);
		Insert.get(av.process_id).execute();

		// The first generated key is the new av_id. This works because Database.prepareStatement
		// requests RETURN_GENERATED_KEYS for every statement.
		DatabaseResult keys = Insert.get(av.process_id).getGeneratedKeys();
		keys.next();
		// Reloads the stored row into this same object, which sets av_id, so a later save takes
		// the update path.
		select(keys.getInt(1), av.process_id, av);
		INSTANCES.put(av.process_id + "_" + av.av_id, av);
	}

	/**
	 * This function can be used to update a stored allowed value.
	 * 
	 * @param av
	 *            The AllowedValue that should be stored.
	 */
	private static void update(AllowedValue av) {
		// Placeholders 1 to 3 are the SET columns and 4 is the WHERE av_id, matching the UPDATE
		// text.
		int i = 1;
		Update.get(av.process_id).setInt(i++, av.param_id);
		Update.get(av.process_id).setString(i++, av.value);
		Update.get(av.process_id).setInt(i++, av.priority);
		Update.get(av.process_id).setInt(i++, av.av_id);
		Update.get(av.process_id).execute();
		// Re-reads the row so the object holds exactly what was stored.
		select(av.av_id, av.process_id, av);
	}

	/**
	 * This function can be used to obtain an {@link AllowedValue} from the
	 * database using its id. If the allowed value has previously beed loaded it
	 * is taken from a list of previously loaded allowed values.
	 * 
	 * @param av_id
	 *            The id of the allowed value.
	 * @param process_id
	 *            The id of the process in which the allowed value is stored.
	 * @return The requested allowed value.
	 */
	public static AllowedValue get(int av_id, int process_id) {
		// On a miss the row is loaded into a fresh object. Later calls return that object even if
		// the row changes, until refresh is called on it.
		if (!INSTANCES.containsKey(process_id + "_" + av_id)) {
			INSTANCES.put(process_id + "_" + av_id,
					select(av_id, process_id, new AllowedValue()));
		}
		return INSTANCES.get(process_id + "_" + av_id);
	}

	/**
	 * This function reloads the allowed value object using its id.
	 */
	public void refresh() {
		// Needs av_id and process_id to be set; unboxing a null id throws a NullPointerException.
		select(av_id, process_id, this);
	}

	/**
	 * This function can be used to store this allowed value in the database.
	 * Depending on the id this is used for inserting a new allowed value or
	 * storing the changes for an existing allowed value.
	 */
	public void save() {
		// A null av_id marks an object that was never stored. process_id must be set before
		// saving, since it selects the table's statements.
		if (av_id == null) {
			insert(this);
		} else {
			update(this);
		}
	}

	/**
	 * The id of the process to which this allowed value belongs.
	 */
	private Integer process_id = null;

	/**
	 * Returns the id of the allowed value.
	 * 
	 * @return The id of the allowed value.
	 */
	public Integer getId() {
		return av_id;
	}

	/**
	 * This method can be used to set the id of this allowed value.
	 * 
	 * @param id
	 *            The new id of the allowed value.
	 */
	public void setId(int id) {
		this.av_id = id;
	}

	/**
	 * The id of this allowed value.
	 */
	private Integer av_id = null;

	/**
	 * Returns the process-id of this allowed value.
	 * 
	 * @return The process-id of this allowed value.
	 */
	public Integer getProcess_id() {
		return process_id;
	}

	/**
	 * Changes the process-id of this allowed value.
	 * 
	 * @param process_id
	 *            The process-id of this allowed value.
	 */
	public void setProcess_id(Integer process_id) {
		this.process_id = process_id;
	}

	/**
	 * The id of the param to which this allowed value belongs.
	 */
	private Integer param_id = null;

	/**
	 * Returns the param-id to which this allowed value belongs.
	 * 
	 * @return The param which to which this allowed value belongs.
	 */
	public Integer getParam_id() {
		return param_id;
	}

	/**
	 * Changes the param-id to whic this allowed value belongs.
	 * 
	 * @param param_id
	 *            The param to which this allowed value belongs.
	 */
	public void setParam_id(Integer param_id) {
		this.param_id = param_id;
	}

	/**
	 * The value of this allowed value. This represents the configuration value
	 * of the according parameter.
	 */
	private String value = null;

	/**
	 * Returns the configuration value represented by this allowed value.
	 * 
	 * @return The configuration value represented by this allowed value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Changes the configuration value represented by this allowed value.
	 * 
	 * @param value
	 *            The configuration value represented by this allowed value.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Each allowed value also stores a priority for the corresponding value.
	 * This priority is represented by this field.
	 */
	private Integer priority = null;

	/**
	 * Returns the priority of this allowed value.
	 * 
	 * @return The priority of this allowed value.
	 */
	public Integer getPriority() {
		return priority;
	}

	/**
	 * Changes the priority of this allowed value.
	 * 
	 * @param priority
	 *            The priority of this allowed value.
	 */
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	/**
	 * This function can be used to compare this AllowedValue with another based
	 * on the values that are used for configuration.
	 * 
	 * @param other
	 *            The AllowedValue with which this is compared.
	 */
	@Override
	public int compareTo(AllowedValue other) {
		// Compares numerically when this value is a real number per Tools.isReal, so "10" sorts
		// after "9" although the strings compare the other way. The other value must then parse as
		// a number too. signum keeps small differences, so 0.5 against 0.2 gives 1 where an int
		// cast of 0.3 would give 0.
		if (Tools.isReal(value)) {
			return ((int) Math.signum(Double.parseDouble(value)
					- Double.parseDouble(other.getValue())));
		}
		return value.compareTo(other.getValue());
	}

	/**
	 * This function can be used for a textual representation of an allowed
	 * value. This is the value of the allowed value.
	 * 
	 * @return The value of the allowed value.
	 */
	@Override
	public String toString() {
		// value must be non-null here.
		return value.toString();
	}

	/**
	 * This function can be used to obtain the allowed value object to which the
	 * given value belongs to given param.
	 * 
	 * @param process_id
	 *            The process to which the allowed value belongs.
	 * @param param
	 *            The param to which the allowed value belongs.
	 * @param value
	 *            The value of the allowed value.
	 * @return The allowed value to which the given value belongs.
	 */
	public static AllowedValue getAllowedValueWithValue(int process_id,
			Param param, String value) {
		SelectAVWithValue.get(process_id).setInt(1, param.getId());
		SelectAVWithValue.get(process_id).setString(2, value);
		AllowedValue result = null;
		DatabaseResult rs = SelectAVWithValue.get(process_id).query();
		// If several rows match, the last one read is returned; null if none match. Every match is
		// loaded through get, so it ends up in the cache.
		while (rs.next()) {
			result = get(rs.getInt("av_id"), process_id);
		}
		return result;
	}

}

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a database entry of a job parameter value.
 * 
 */
public final class JobParamValue {
  /**
   * One prepared statement per process ID; initPreparedStatements or reprepare must run before any
   * select, insert or update.
   */
  private static HashMap<Integer, DatabaseStatement> SelectById = null;
  private static HashMap<Integer, DatabaseStatement> Insert = null;
  private static HashMap<Integer, DatabaseStatement> Update = null;

  /**
   * Prepares all SQL queries.
   * 
   * @param procIDs ArrayList of Integers with all process IDs
   */
  public static void initPreparedStatements(ArrayList<Integer> procIDs) {
    SelectById = new HashMap<Integer, DatabaseStatement>();
    Insert = new HashMap<Integer, DatabaseStatement>();
    Update = new HashMap<Integer, DatabaseStatement>();

    for(Integer processID : procIDs) {
      addProcess(processID);
    }
  }

  /**
   * Add a process
   * 
   * @param processID Process ID
   */
  public static void addProcess(int processID) {
    DatabaseStatement stmt = null;

    // Tables are named from the ID, so process 7 uses p7_job_param_values.
    stmt =
        Database.prepareStatement("SELECT * FROM p" + processID
            + "_job_param_values WHERE pv_id = ?");

    SelectById.put(processID, stmt);

    stmt =
        Database.prepareStatement("INSERT INTO p" + processID
            + "_job_param_values (job_id, param_id, value_id) VALUES (?, ?, ?)");

    Insert.put(processID, stmt);

    stmt =
        Database.prepareStatement("UPDATE p" + processID
            + "_job_param_values SET job_id = ?, param_id = ?, value_id = ? WHERE pv_id = ?");

    Update.put(processID, stmt);
  }

  /**
   * Prepares the queries again for all processes in the database.
   */
  public static void reprepare() {
    // Rebuilds the statements for every process listed in the process table; cached instances stay
    // as they are.
    DatabaseResult rs = Database.query("SELECT process_id FROM process");

    ArrayList<Integer> procIDs = new ArrayList<Integer>();
    while(rs.next()) {
      procIDs.add(rs.getInt(1));
    }

    initPreparedStatements(procIDs);
  }

  /**
   * Selects an entry by the given id and stores it in jobParamValue.
   * 
   * @param id ID to search for
   * @param process_id Process ID
   * @param jobParamValue Instance to store entry
   * @return jobParamValue filled with queried values
   */
  private static JobParamValue select(int id, int process_id, JobParamValue jobParamValue) {
    int i = 1;
    SelectById.get(process_id).setInt(i++, id);
    DatabaseResult rs = SelectById.get(process_id).query();
    // Only the first row is read; process_id comes from the argument because it is not a column.
    rs.next();
    jobParamValue.process_id = process_id;
    jobParamValue.pv_id = rs.getInt("pv_id");
    jobParamValue.job_id = rs.getInt("job_id");
    jobParamValue.param_id = rs.getInt("param_id");
    jobParamValue.value_id = rs.getInt("value_id");
    return jobParamValue;
  }

  /**
   * Inserts jobParamValue into database.
   * 
   * @param jobParamValue Instance to insert
   */
  private static void insert(JobParamValue jobParamValue) {
    int i = 1;
    Insert.get(jobParamValue.process_id).setInt(i++, jobParamValue.job_id);
    Insert.get(jobParamValue.process_id).setInt(i++, jobParamValue.param_id);
    Insert.get(jobParamValue.process_id).setInt(i++, jobParamValue.value_id);

    Insert.get(jobParamValue.process_id).execute();

    // The generated key is reselected into this instance before it is cached under process ID,
    // underscore, pv_id.
    DatabaseResult keys = Insert.get(jobParamValue.process_id).getGeneratedKeys();
    keys.next();

    select(keys.getInt(1), jobParamValue.process_id, jobParamValue);

    INSTANCES.put(jobParamValue.process_id + "_" + jobParamValue.pv_id, jobParamValue);
  }

  /**
   * Updates jobParamValue.
   * 
   * @param jobParamValue Instance to update
   */
  private static void update(JobParamValue jobParamValue) {
    int i = 1;
    Update.get(jobParamValue.process_id).setInt(i++, jobParamValue.job_id);
    Update.get(jobParamValue.process_id).setInt(i++, jobParamValue.param_id);
    Update.get(jobParamValue.process_id).setInt(i++, jobParamValue.value_id);
    Update.get(jobParamValue.process_id).setInt(i++, jobParamValue.pv_id);

    Update.get(jobParamValue.process_id).execute();

    select(jobParamValue.pv_id, jobParamValue.process_id, jobParamValue);
  }

  /**
   * Removes all param value entries connected to the current jobs with the given process id
   * 
   * @param process_id the process to delete from
   * @param jobIds an string with embraced job ids (e.g. (1,2,3))
   */
  public static void deleteJobParamValuesWithJobId(int process_id, String jobIds) {
    // jobIds is spliced into the SQL as is and must be a parenthesised list such as "(1,2,3)".
    Database.prepareStatement(
        "DELETE FROM p" + process_id + "_job_param_values WHERE job_id IN " + jobIds).execute();
  }

  private static final Map<String, JobParamValue> INSTANCES = new HashMap<String, JobParamValue>();

  /**
   * Returns an instance of the entry with the given id
   * 
   * @param id ID of entry
   * @param process_id Process ID
   * @return Instance of entry
   */
  public static JobParamValue get(int id, int process_id) {
    // Key is process ID, underscore, pv_id, so each stored entry has one shared instance.
    if(!INSTANCES.containsKey(process_id + "_" + id)) {
      INSTANCES.put(process_id + "_" + id, select(id, process_id, new JobParamValue()));
    }
    return INSTANCES.get(process_id + "_" + id);
  }

  /**
   * Updates local data.
   */
  public void refresh() {
    select(pv_id, process_id, this);
  }

  /**
   * Saves this instance in database.
   */
  public void save() {
    // A null pv_id means the entry is not stored yet; insert() then sets it from the generated
    // key.
    if(pv_id == null) {
      insert(this);
    } else {
      update(this);
    }
  }

  // ======================================= OBJECT ========================================================

  private Integer process_id = null;
  private Integer pv_id = null;
  private Integer job_id = null;
  private Integer param_id = null;
  private Integer value_id = null;

  /**
   * Get ID
   * 
   * @return ID
   */
  public Integer getId() {
    return this.pv_id;
  }

  /**
   * Set process ID
   * 
   * @param process_id Process ID
   */
  public void setProcessId(int process_id) {
    this.process_id = process_id;
  }

  /**
   * Get process ID
   * 
   * @return process ID
   */
  public int getProcessId() {
    // Unboxes the field, so this throws NullPointerException if no process ID has been set.
    return this.process_id;
  }

  /**
   * Get job
   * 
   * @return job
   */
  public Job getJob() {
    // Resolved through Job's cache using this entry's own process ID.
    return Job.get(job_id, process_id);
  }

  /**
   * Set job
   * 
   * @param job_id Job
   */
  public void setJob(int job_id) {
    this.job_id = job_id;
  }

  /**
   * Get param
   * 
   * @return param
   */
  public Param getParam() {
    return Param.get(param_id, process_id);
  }

  /**
   * Set param
   * 
   * @param param_id Param
   */
  public void setParam(int param_id) {
    this.param_id = param_id;
  }

  /**
   * Get value
   * 
   * @return value
   */
  public AllowedValue getValue() {
    return AllowedValue.get(value_id, process_id);
  }

  /**
   * Set value
   * 
   * @param value_id value
   */
  public void setValue(int value_id) {
    this.value_id = value_id;
  }

  @Override
  public String toString() {
    return "PVID: " + pv_id + "; PrID: " + process_id + " JobID: " + job_id + " ValueID: " + value_id + " ParamID: "
        + param_id;
  }
}

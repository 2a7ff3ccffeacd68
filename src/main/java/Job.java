import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents a database entry of a job.
 * 
 */
public final class Job {
  public static final String STATUS_ADDED = "ADDED";
  public static final String STATUS_STARTED = "STARTED";
  public static final String STATUS_FINISHED = "FINISHED";
  public static final String STATUS_FAILED = "FAILED";

  /**
   * Each map holds one prepared statement per process ID, since every process has its own tables;
   * initPreparedStatements must run before any query here or the map lookups fail.
   */
  private static HashMap<Integer, DatabaseStatement> SelectById = null;
  private static HashMap<Integer, DatabaseStatement> Insert = null;
  private static HashMap<Integer, DatabaseStatement> Update = null;

  private static HashMap<Integer, DatabaseStatement> SelectResultIds = null;
  private static HashMap<Integer, DatabaseStatement> SelectAllJobs = null;
  private static HashMap<Integer, DatabaseStatement> SelectJobsWithStatus = null;
  private static HashMap<Integer, DatabaseStatement> SelectParamValues = null;
  private static HashMap<Integer, DatabaseStatement> SelectJobWithHashValue = null;
  private static HashMap<Integer, DatabaseStatement> SelectFinishedJobsWithHashValue = null;
  private static HashMap<Integer, DatabaseStatement> SelectJobsWithStatusAndId = null;
  private static HashMap<Integer, DatabaseStatement> SelectDistinctProcessVersions = null;
  
  /**
   * Prepares all SQL queries.
   * 
   * @param procIDs ArrayList of Integers with all process IDs
   */
  public static void initPreparedStatements(ArrayList<Integer> procIDs) {
    // Fresh maps drop the statements of earlier calls, so only the IDs in procIDs stay registered
    // until addProcess adds more.
    SelectById = new HashMap<Integer, DatabaseStatement>();
    Insert = new HashMap<Integer, DatabaseStatement>();
    Update = new HashMap<Integer, DatabaseStatement>();
    SelectResultIds = new HashMap<Integer, DatabaseStatement>();
    SelectAllJobs = new HashMap<Integer, DatabaseStatement>();
    SelectJobsWithStatus = new HashMap<Integer, DatabaseStatement>();
    SelectParamValues = new HashMap<Integer, DatabaseStatement>();
    SelectJobWithHashValue = new HashMap<Integer, DatabaseStatement>();
    SelectFinishedJobsWithHashValue = new HashMap<Integer, DatabaseStatement>();
    SelectJobsWithStatusAndId = new HashMap<Integer, DatabaseStatement>();
    SelectDistinctProcessVersions = new HashMap<Integer, DatabaseStatement>();

    for(Integer processID : procIDs) {
      addProcess(processID);
    }
  }

  /**
   * Prepares every statement for one process against its own tables, named from the ID: process 7
   * uses p7_job, p7_result and p7_job_param_values. Calling it again for a known ID replaces that
   * ID's statements.
   */
  public static void addProcess(int processID) {
    DatabaseStatement stmt = null;

    stmt = Database.prepareStatement("SELECT * FROM p" + processID
        + "_job WHERE job_id = ?");
    SelectById.put(processID, stmt);

    // The seven placeholders are filled in this column order by insert(); both must change
    // together.
    stmt =
        Database.prepareStatement("INSERT INTO p" + processID
            + "_job (prev_process_id, prev_job_id, result_path, status, hash_value, clusterID, "
            + "process_version) VALUES (?, ?, ?, ?, ?, ?,?)");

    Insert.put(processID, stmt);

    // Eight placeholders: the seven columns in insert() order, then job_id for the WHERE clause,
    // as bound in update().
    stmt = Database.prepareStatement("UPDATE p" + processID + "_job SET prev_process_id = ?,"
        + " prev_job_id = ?, result_path = ?, status = ?, hash_value = ?, clusterID = ?, "
        + "process_version = ? WHERE job_id = ?");

    Update.put(processID, stmt);

    stmt =
        Database.prepareStatement("SELECT * FROM p" + processID + "_result WHERE job_id = ?");

    SelectResultIds.put(processID, stmt);

    stmt = Database.prepareStatement("SELECT * FROM p" + processID + "_job");
    SelectAllJobs.put(processID, stmt);

    stmt =
        Database.prepareStatement("SELECT * FROM p" + processID
            + "_job_param_values WHERE job_id = ?");

    SelectParamValues.put(processID, stmt);

    stmt = Database.prepareStatement("SELECT * FROM p" + processID + "_job WHERE status = ?");

    SelectJobsWithStatus.put(processID, stmt);

    stmt = Database.prepareStatement("SELECT * FROM p" + processID + "_job WHERE hash_value = ?");

    SelectJobWithHashValue.put(processID, stmt);

    // The status literal must stay equal to STATUS_FINISHED, because it is not bound from the
    // constant.
    stmt =
        Database.prepareStatement("SELECT * FROM p" + processID + "_job WHERE hash_value = ?"
            + " AND status = \"FINISHED\"");

    SelectFinishedJobsWithHashValue.put(processID, stmt);

    // job_id > ? is exclusive, so passing the last ID already read continues after it; LIMIT caps
    // one call at k rows.
    stmt =
        Database.prepareStatement("SELECT * FROM p" + processID
            + "_job WHERE status = ? AND job_id > ? LIMIT ?");

    SelectJobsWithStatusAndId.put(processID, stmt);

    stmt =
        Database.prepareStatement("SELECT DISTINCT process_version FROM p" + processID + "_job");

    SelectDistinctProcessVersions.put(processID, stmt);
  }

  /**
   * Selects an entry by the given id and stores it in job.
   * 
   * @param id ID to search for
   * @param process_id Process ID
   * @param job Instance to store entry
   * @return Job filled with queried values
   */
  private static Job select(int id, int process_id, Job job) {
    int i = 1;
    SelectById.get(process_id).setInt(i++, id);

    DatabaseResult rs = SelectById.get(process_id).query();
    // Only the first row is read; the process ID is not a column, so it is taken from the argument
    // below.
    rs.next();

    job.process_id = process_id;
    job.job_id = rs.getInt("job_id");
    job.prev_process_id = rs.getInt("prev_process_id");
    job.prev_job_id = rs.getInt("prev_job_id");
    job.result_path = rs.getString("result_path");
    job.status = rs.getString("status");
    job.hash_value = rs.getString("hash_value");
    job.clusterID = rs.getInt("clusterID");
    job.process_version = rs.getString("process_version");

    return job;
  }

  /**
   * Inserts job into database.
   * 
   * @param job Instance to insert
   */
  private static void insert(Job job) {
    int i = 1;
    Insert.get(job.process_id).setInt(i++, job.prev_process_id);
    Insert.get(job.process_id).setInt(i++, job.prev_job_id);
    Insert.get(job.process_id).setString(i++, job.result_path);
    Insert.get(job.process_id).setString(i++, job.status);
    Insert.get(job.process_id).setString(i++, job.hash_value);
    Insert.get(job.process_id).setInt(i++, job.clusterID);
    Insert.get(job.process_id).setString(i++, job.process_version);

    // The generated key is read back and the row reselected, so this instance gets its new job_id
    // and any values the database filled in.
    Insert.get(job.process_id).execute();

    DatabaseResult keys = Insert.get(job.process_id).getGeneratedKeys();
    keys.next();

    select(keys.getInt(1), job.process_id, job);

    // Cache key is process ID, underscore, job ID (process 3, job 42 gives "3_42"), the same form
    // get() looks up, so later gets return this instance.
    INSTANCES.put(job.process_id + "_" + job.job_id, job);
  }

  /**
   * Updates job.
   * 
   * @param job Instance to update
   */
  private static void update(Job job) {
    int i = 1;
    Update.get(job.process_id).setInt(i++, job.prev_process_id);
    Update.get(job.process_id).setInt(i++, job.prev_job_id);
    Update.get(job.process_id).setString(i++, job.result_path);
    Update.get(job.process_id).setString(i++, job.status);
    Update.get(job.process_id).setString(i++, job.hash_value);
    Update.get(job.process_id).setInt(i++, job.clusterID);
    Update.get(job.process_id).setString(i++, job.process_version);
    Update.get(job.process_id).setInt(i++, job.job_id);

    Update.get(job.process_id).execute();

    // Reloads the stored row so the instance shows what the database now holds.
    select(job.job_id, job.process_id, job);
  }

  /**
   * Queries the param value entries for the given job.
   * 
   * @param job_id Job ID to query
   * @param process_id Process ID
   * @param paramValues Instance to store entries
   * @return List filled with param value entries
   */
  public static List<JobParamValue> selectParamValueIds(int job_id, int process_id, List<JobParamValue> paramValues) {
    int i = 1;
    SelectParamValues.get(process_id).setInt(i++, job_id);
    DatabaseResult rs = SelectParamValues.get(process_id).query();
    while(rs.next()) {
      // The first column of each row is passed on as the param value ID.
      paramValues.add(JobParamValue.get(rs.getInt(1), process_id));
    }
    return paramValues;
  }

  /**
   * Selects all job IDs for the given process
   * 
   * @param process_id Process ID
   * @param job Instance to store IDs
   * @return ArrayList with all selected job IDs
   */
  public static ArrayList<Job> selectJobIds(int process_id, ArrayList<Job> job) {
    DatabaseResult rs = SelectAllJobs.get(process_id).query();
    while(rs.next()) {
      // The first column of each row is taken as the job ID; instances come from the cache through
      // get().
      job.add(Job.get(rs.getInt(1), process_id));
    }
    return job;
  }

  /**
   * Selects job IDs of jobs with given status for the given process.
   * 
   * @param process_id Process ID
   * @param status Status of jobs
   * @param job Instance to store IDs
   * @return ArrayList with all selected job IDs
   */
  public static ArrayList<Job> selectJobsWithStatus(int process_id, String status, ArrayList<Job> job) {
    int i = 1;
    SelectJobsWithStatus.get(process_id).setString(i++, status);
    DatabaseResult rs = SelectJobsWithStatus.get(process_id).query();
    while(rs.next()) {
      job.add(Job.get(rs.getInt(1), process_id));
    }
    return job;
  }

  /**
   * Selects job IDs of jobs with given status for the given process and up from the given ID.
   * 
   * @param process_id Process ID
   * @param status Status of jobs
   * @param id ID to start from
   * @param k Number of jobs to select
   * @param job Instance to store IDs
   * @return ArrayList with all selected job IDs
   */
  public static ArrayList<Job> selectJobsWithStatusUpFromId(int process_id, String status, Integer id, Integer k,
      ArrayList<Job> job) {
    int i = 1;
    SelectJobsWithStatusAndId.get(process_id).setString(i++, status);
    SelectJobsWithStatusAndId.get(process_id).setInt(i++, id);
    SelectJobsWithStatusAndId.get(process_id).setInt(i++, k);
    DatabaseResult rs = SelectJobsWithStatusAndId.get(process_id).query();
    while(rs.next()) {
      job.add(Job.get(rs.getInt(1), process_id));
    }

    return job;
  }

  /**
   * If there is a job with given hash value returns an instance of that job.
   * 
   * @param process_id Process ID
   * @param hash_value Hash value
   * @return first found job OR null if none was found
   */
  public static Job selectJobWithHashValue(int process_id, String hash_value) {
    int i = 1;
    SelectJobWithHashValue.get(process_id).setString(i++, hash_value);
    DatabaseResult rs = SelectJobWithHashValue.get(process_id).query();
    Job back = null;
    // Only the first match is returned; null means no job has this hash value.
    if(rs.next()) {
      back = Job.get(rs.getInt(1), process_id);
    }
    return back;
  }

  /**
   * Returns a list of all finished jobs with the given process id and hash value.
   * 
   * @param process_id Process ID
   * @param hash_value Hash value
   * @param jobs List to store entries
   * @return ArrayList with all finished jobs
   */
  public static ArrayList<Job> selectFinishedJobsWithHashValue(int process_id, String hash_value, ArrayList<Job> jobs) {
    int i = 1;
    SelectFinishedJobsWithHashValue.get(process_id).setString(i++, hash_value);
    DatabaseResult rs = SelectFinishedJobsWithHashValue.get(process_id).query();
    while(rs.next()) {
      jobs.add(Job.get(rs.getInt(1), process_id));
    }
    return jobs;
  }

  /**
   * Returns an array with all different processVersion numbers
   * 
   * @param process_id Process ID
   * @param versionNumbers Strings to store IDs
   * @return ArrayList with all selected versionNumbers
   */
  public static ArrayList<String> selectDistinctProcessVersions(int process_id, ArrayList<String> versionNumbers) {
    DatabaseResult rs = SelectDistinctProcessVersions.get(process_id).query();

    while(rs.next()) {
      versionNumbers.add(rs.getString("process_version"));
    }
    return versionNumbers;
  }

  /**
   * Removes the jobs of the given process whose process_version number is smaller or equal to the given one, together
   * with the entries depending on them in the following processes.
   * 
   * @param process_id the process-id to start with
   * @param versionNumber process-version to remove
   * @param workflow_id the workflow-id of the process
   */
  public static void removeEverythingWithVersionNumberSmallerOrEqualTo(int process_id, String versionNumber,
      int workflow_id) {
    ArrayList<Process> prevProcesses =
        Process.getPrevProcesses(workflow_id, Process.get(process_id), new ArrayList<Process>());

    boolean goOn = true;
    ArrayList<Job> jobsToDelete = null;

    // A null ID string from getIdsAsEmbracedNumbers, meaning an empty batch, ends the method.
    while(goOn) {
      jobsToDelete = new ArrayList<Job>();
      // versions are millisecond times, so they are compared as numbers
      for(Job job : Job.selectJobIds(process_id, new ArrayList<Job>())) {
        if(Long.parseLong(job.getProcessVersion()) <= Long.parseLong(versionNumber)
            && checkProcessPreceedings(prevProcesses, 0, job)) {
          jobsToDelete.add(job);
        }
      }

      String jobIds = Job.getIdsAsEmbracedNumbers(jobsToDelete);

      if(jobIds == null) {
        return;
      }

      ArrayList<Integer> nextProcesses = Job.getNextProcesses(process_id);

      // remove the entries recursively from the next processes
      for(Integer nextProcess : nextProcesses) {
        Job.removeEverythingRecursively(nextProcess, process_id, jobIds);
      }

      // Results and param values go before the job rows they refer to by job_id.
      Result.deleteResultsWithJobId(process_id, jobIds);
      JobParamValue.deleteJobParamValuesWithJobId(process_id, jobIds);
      Job.deleteJobsWithJobId(process_id, jobIds);
    }
  }

  /**
   * Checks if all the necessary processes are in preceding position, giving the appropriate workflow in prevProcesses
   * 
   * @param prevProcesses stores all relevant processes
   * @param pos current position in the recursive procedure
   * @param jobToCheck the current job to check
   * @return true if the source-processes are in preceding position, otherwise false
   */
  public static boolean checkProcessPreceedings(ArrayList<Process> prevProcesses, int pos, Job jobToCheck) {
    // True once the entry at pos is the job's previous process, the next entry that of its
    // previous job, and so on to the end; an empty list gives true. With prevProcesses [4, 5], a
    // job after a job of process 4, which follows a job of process 5, gives true.
    if(prevProcesses.size() == pos) {
      return true;
    }

    if(prevProcesses.get(pos).getId().equals(jobToCheck.getPrevProc())) {
      return checkProcessPreceedings(prevProcesses, pos + 1, Job.get(jobToCheck.getPrevJob(), jobToCheck.getPrevProc()));
    }

    return false;
  }

  /**
   * Removes results, jobs and all param values of the given prev_process_id and prev_job_ids
   * 
   * @param curProcess delete everything recursively, belonging to it
   * @param prevProcess previous process id
   * @param prevJobIds previous job ids
   */
  private static void removeEverythingRecursively(int curProcess, int prevProcess, String prevJobIds) {

    boolean goOn = true;
    ArrayList<Job> jobsToDelete = null;
    List<String> prevIds = Arrays.asList(prevJobIds.replaceAll("[()]", "").split(","));

    // Same batch order as the top-level removal: next processes first, then results, param values
    // and jobs of curProcess.
    while(goOn) {
      jobsToDelete = new ArrayList<Job>();
      for(Job job : Job.selectJobIds(curProcess, new ArrayList<Job>())) {
        if(job.getPrevProc() == prevProcess && prevIds.contains(job.getPrevJob().toString())) {
          jobsToDelete.add(job);
        }
      }

      String jobIds = Job.getIdsAsEmbracedNumbers(jobsToDelete);

      if(jobIds == null) {
        return;
      }

      ArrayList<Integer> nextProcesses = Job.getNextProcesses(curProcess);

      // remove the entries recursively from the next processes
      for(Integer nextProcess : nextProcesses) {
        Job.removeEverythingRecursively(nextProcess, curProcess, jobIds);
      }

      Result.deleteResultsWithJobId(curProcess, jobIds);
      JobParamValue.deleteJobParamValuesWithJobId(curProcess, jobIds);
      Job.deleteJobsWithJobId(curProcess, jobIds);

    }
  }

  /**
   * Get the ids of the processes following the given process
   * 
   * @param curProcess the current process-id
   * @return an arrayList with the next process id's
   */
  public static ArrayList<Integer> getNextProcesses(int curProcess) {
    ArrayList<Integer> nextProcesses = new ArrayList<Integer>();

    // A next_process_id of -1 marks no successor and is left out, so a last process yields an
    // empty list.
    DatabaseResult rs =
        Database.prepareStatement(
            "SELECT * FROM wf_to_process WHERE process_id = " + curProcess
                + " AND next_process_id != -1").query();

    while(rs.next()) {
      nextProcesses.add(rs.getInt("next_process_id"));
    }

    return nextProcesses;
  }

  /**
   * Removes all jobs with the given job-id's (holds a String with the ids delimited with commas in brackets (e.g. (5,6,7)) and process_id in the
   * given process
   * 
   * @param process_id the process id to delete files from
   * @param jobIds string with the ids to delete
   */
  public static void deleteJobsWithJobId(int process_id, String jobIds) {
    // jobIds is spliced into the SQL as is and must be a parenthesised list such as "(5,6,7)".
    ArrayList<String> resultFiles = new ArrayList<String>();

    // get all result file paths
    DatabaseResult rs =
        Database.prepareStatement(
            "SELECT * FROM p" + process_id + "_job WHERE job_id IN " + jobIds).query();

    while(rs.next()) {
      resultFiles.add(rs.getString("result_path"));
    }

    // delete the parameter, result and log files
    for(String resultFilePath : resultFiles) {
      // get number of spaces
      int emptySpacesInProcName =
          Process.get(process_id).getName().length() - Process.get(process_id).getName().replace(" ", "").length();

      // shorten file path and get the files
      String parameterFilePath = "";

      // With no delimiter, lastIndexOf gives -1, so start + 1 is 0: the whole path is the file
      // name and the directory prefix is empty.
      int start = resultFilePath.lastIndexOf(Tools.OS_DELIMITER);

      // cut the file name to the part before the (3 + spaces in process name)th underscore
      parameterFilePath = resultFilePath.substring(start + 1);
      int end = Tools.nthIndexOf(parameterFilePath, "_", 3 + emptySpacesInProcName);

      // The log and parameter files share the result file's directory and name prefix; prefix
      // "out/x" gives "out/x_log.txt" and "out/x_parameters.xml".
      String logFilePath =
          resultFilePath.substring(0, start + 1) + parameterFilePath.substring(0, end) + "_log.txt";
      parameterFilePath =
          resultFilePath.substring(0, start + 1) + parameterFilePath.substring(0, end) + "_parameters.xml";

      // A missing or undeletable file does not stop the loop or the database delete.
      File parameterFile = new File(parameterFilePath);

      if(parameterFile.exists()) {
        parameterFile.delete();
      }

      File resultFile = new File(resultFilePath);

      if(resultFile.exists()) {
        resultFile.delete();
      }

      File logFile = new File(logFilePath);

      if(logFile.exists()) {
        logFile.delete();
      }
    }

    // finally delete all entries from database
    Database.prepareStatement(
        "DELETE FROM p" + process_id + "_job WHERE job_id IN " + jobIds).execute();
  }

  /**
   * Returns an String (e.g. (1,2,3)) of the job-id's given as ArrayList
   * 
   * @param jobsToDelete the jobs where the ids shall be taken of
   * @return String with the jobs with appropriate braces
   */
  private static String getIdsAsEmbracedNumbers(ArrayList<Job> jobsToDelete) {
    // An empty list gives null, which callers take as nothing to delete, so no empty "()" reaches
    // an IN clause.
    if(jobsToDelete.size() < 1) {
      return null;
    }

    // Jobs with IDs 5, 6 and 7 give "(5,6,7)".
    String result = "(";

    for(Job job : jobsToDelete) {
      result += job.getId() + ",";
    }

    // cut the last comma
    result = result.substring(0, result.length() - 1);

    // enclose the comma seperated values with round brackets to finish the sql IN statement
    result += ")";

    return result;
  }

  /**
   * One shared instance per "processID_jobID" key; entries are only added here, so deleting rows
   * leaves their instances in the map.
   */
  private static final Map<String, Job> INSTANCES = new HashMap<String, Job>();

  /**
   * Returns an instance of the entry with the given id
   * 
   * @param id ID of entry
   * @param process_id Process ID
   * @return Instance of entry
   */
  public static Job get(int id, int process_id) {
    // Every caller gets the same instance for a key, so changes made through one reference are
    // seen by all.
    if(!INSTANCES.containsKey(process_id + "_" + id)) {
      INSTANCES.put(process_id + "_" + id, select(id, process_id, new Job()));
    }
    return INSTANCES.get(process_id + "_" + id);
  }

  /**
   * Updates local data.
   */
  public void refresh() {
    // Needs job_id and process_id set; an unsaved job has no row to reload.
    select(job_id, process_id, this);
  }

  /**
   * Saves this instance in database.
   */
  public void save() {
    // A null job_id means the row is not stored yet; insert() then sets it from the generated key.
    if(job_id == null) {
      insert(this);
    } else {
      update(this);
    }
  }

  // ======================================= OBJECT ========================================================

  private Integer process_id = null;
  private Integer job_id = null;
  private Integer prev_job_id = null;
  private Integer prev_process_id = null;
  private String result_path = null;
  private String status = null;
  private String hash_value = null;
  private Integer clusterID = null;
  private String process_version = null;
  private List<JobParamValue> paramValues = null;

  /**
   * Queries the Result ID for this job.
   * 
   * @param job_id Job ID to query
   * @param process_id Process ID
   * @return Result entry
   */
  public static Result selectResultIds(int job_id, int process_id) {
    int i = 1;
    Result result = null;
    SelectResultIds.get(process_id).setInt(i++, job_id);
    DatabaseResult rs = SelectResultIds.get(process_id).query();
    if(rs.next()) {
      result = Result.get(rs.getInt(1), process_id);
    }
    return result;
  }

  public List<JobParamValue> getParamValues(int process_id) {
    // Loaded once and kept as an unmodifiable list; later database changes are not seen, and the
    // argument, not the field, picks the process tables.
    if(paramValues == null) {
      paramValues = Collections.unmodifiableList(Job.selectParamValueIds(this.job_id, process_id, new LinkedList<JobParamValue>()));
    }
    return paramValues;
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
   * Get ID
   * 
   * @return ID
   */
  public Integer getId() {
    return this.job_id;
  }

  /**
   * Get Previous process ID
   * 
   * @return PreProcessID
   */
  public Integer getPrevProc() {
    return this.prev_process_id;
  }

  /**
   * Set Previous process ID
   * 
   * @param prev_process_id PreProcessID
   */
  public void setPrevProc(int prev_process_id) {
    this.prev_process_id = prev_process_id;
  }

  /**
   * Get Previous job ID
   * 
   * @return PreJobID
   */
  public Integer getPrevJob() {
    return this.prev_job_id;
  }

  /**
   * Set Previous job ID
   * 
   * @param prev_job_id PreJobID
   */
  public void setPrevJob(int prev_job_id) {
    this.prev_job_id = prev_job_id;
  }

  /**
   * Get Result path
   * 
   * @return ResultPath
   */
  public String getResultPath() {
    return this.result_path;
  }

  /**
   * Set Result path
   * 
   * @param result_path ResultPath
   */
  public void setResultPath(String result_path) {
    this.result_path = result_path;
  }

  /**
   * Get Status
   * 
   * @return Status
   */
  public String getStatus() {
    return this.status;
  }

  /**
   * Set Status
   * 
   * @param status Status
   */
  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * Get hash value.
   * 
   * @return hash value
   */
  public String getHashValue() {
    return this.hash_value;
  }

  /**
   * Get process version.
   * 
   * @return process version
   */
  public String getProcessVersion() {
    return this.process_version;
  }

  /**
   * Set hash value.
   * 
   * @param hash_value Hash value
   */
  public void setHashValue(String hash_value) {
    this.hash_value = hash_value;
  }

  /**
   * Get Cluster Job ID
   * 
   * @return the Cluster Job ID
   */
  public Integer getClusterID() {
    return this.clusterID;
  }

  /**
   * Set Cluster Job ID
   * 
   * @param clusterID Job ID from Cluster
   */
  public void setClusterID(int clusterID) {
    this.clusterID = clusterID;
  }

  /**
   * Set process version
   * 
   * @param process_version Process version
   */
  public void setProcessVersion(String process_version) {
    this.process_version = process_version;
  }

  @Override
  public String toString() {
    return "ProcessID: " + process_id + " JobID: " + getId() + " PrevPrID: " + getPrevProc() + " PrevJobID: "
        + getPrevJob() + " ResPath: " + getResultPath() + " Status: " + getStatus();
  }
}

/*
 * Loads, caches and saves result rows, where each process keeps its rows in its own table named
 * p<processId>_result. Four static maps hold one prepared statement per process id, so
 * initPreparedStatements or reprepare must run before any database call, or the map lookup yields
 * null. get returns one shared instance per process and result id, and insert registers new rows
 * in that same cache. save chooses insert or update from whether result_id is set, and both reload
 * the row into the same object. Parameter settings are merged from the result's job and its chain
 * of predecessor jobs, then kept per instance.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Result implements Comparable<Result>{
	/**
	 * Statement maps keyed by process id; they stay null until initPreparedStatements assigns
	 * them.
	 */
	private static HashMap<Integer, DatabaseStatement> SelectById							= null;
	private static HashMap<Integer, DatabaseStatement> Insert								= null;
	private static HashMap<Integer, DatabaseStatement> Update								= null;
	private static HashMap<Integer, DatabaseStatement> SelectResultWithJobId				= null;
	
	/**
	 * Filled lazily by getParamValueSettings and never reset, not even by refresh.
	 */
	HashMap<Param, AllowedValue> paramSetting=null;
	
	private Integer process_id	= null;
	private Integer result_id	= null;
	private Integer job_id		= null;
	private Integer objective_id= null;
	private String value		= null;
	private Boolean isFromFilter= Boolean.FALSE;
	private HashMap<Integer,Filter> processToFilter=null;

	/**
	 * Replaces all four maps with new ones, so statements for process ids missing from procIDs are
	 * dropped.
	 */
	public static void initPreparedStatements(ArrayList<Integer> procIDs) {
		SelectById 								= new HashMap<Integer, DatabaseStatement>();
		Insert 									= new HashMap<Integer, DatabaseStatement>();
		Update 									= new HashMap<Integer, DatabaseStatement>();
		SelectResultWithJobId 					= new HashMap<Integer, DatabaseStatement>();
		
		for(Integer processID : procIDs) {
			addProcess(processID);
		}		
	}
	
	public HashMap<Param,AllowedValue> getParamValueSettings(){
		
		// Built only on the first call; later calls return the same map even if job settings
		// change in the database.
		if(paramSetting==null){
			
			HashMap<Param,AllowedValue> result=new HashMap<Param,AllowedValue>();
			
			List<JobParamValue> jobParamSetting = Job.selectParamValueIds(job_id,process_id,new ArrayList<JobParamValue>());
			for(JobParamValue paramValue :jobParamSetting){
				result.put(paramValue.getParam(), paramValue.getValue());
			}
			
			// settings of preceding jobs override those of this job
			ArrayList<Job> prevJobs = this.getPrevJobs(Job.get(job_id, process_id),new ArrayList<Job>());
			// getPrevJobs lists the nearest predecessor first, so older ancestors are applied
			// later and win: for a chain C to B to A, A's values overwrite B's, which overwrite
			// C's.
			for(Job job: prevJobs){
				List<JobParamValue> jps=Job.selectParamValueIds(job.getId(), job.getProcessId(),new ArrayList<JobParamValue>());
				for(JobParamValue paramValue :jps){
					result.put(paramValue.getParam(), paramValue.getValue());
				}
			}
			paramSetting=result;
		}

		return paramSetting;
	}
	
	/**
	 * Walks predecessor links recursively and appends each found job to all, nearest first; it
	 * stops when a job has no predecessor or Job.get returns null.
	 */
	private ArrayList<Job> getPrevJobs(Job current,ArrayList<Job> all){
		if(current==null){
			return all;
		}
		
		Job prev=null;
		// A predecessor id of -1 means the job has none.
		if(current.getPrevJob().intValue() != -1){
			prev = Job.get(current.getPrevJob(),current.getPrevProc()); 
		}
		if(prev!=null){
			all.add( prev);
		}
		return getPrevJobs(prev, all);
		
	}
	
	/**
	 * Prepares the four statements against this process's table; calling it again for the same id
	 * replaces the stored statements.
	 */
	public static void addProcess(int processID) {
		DatabaseStatement stmt = null;
		
		stmt = Database.prepareStatement("SELECT * FROM p"+processID+"_result WHERE result_id = ?");
		SelectById.put(processID, stmt);
		
		stmt = Database.prepareStatement("INSERT INTO p"+processID+"_result (job_id, value, objective_id) VALUES (?, ?, ?)");
		Insert.put(processID, stmt);
		
		stmt = Database.prepareStatement("UPDATE p"+processID+"_result SET job_id = ?, value = ?, objective_id = ? WHERE result_id = ?");
		Update.put(processID, stmt);
		
		stmt = Database.prepareStatement("SELECT * FROM p"+processID+"_result WHERE job_id = ?");
		SelectResultWithJobId.put(processID, stmt);
	}
	
	/**
	 * Rebuilds every statement map from the ids in the process table.
	 */
	public static void reprepare() {
		DatabaseResult rs = Database.query("SELECT process_id FROM process");
		ArrayList<Integer> procIDs = new ArrayList<Integer>();
		while(rs.next()){
			procIDs.add(rs.getInt(1));
		}
		initPreparedStatements(procIDs);
	}
	
	/**
	 * Fills the given object rather than a new one, so insert, update and refresh reload the
	 * caller's own instance.
	 */
	private static Result select(final int id,final int process_id,Result result) {
		
		SelectById.get(process_id).setInt(1, id);
		DatabaseResult rs = SelectById.get(process_id).query();
		// Assumes the row exists; the return value of next is not checked.
		rs.next();
		result.result_id 	= rs.getInt("result_id");
		result.job_id 		= rs.getInt("job_id");
		result.value 		= rs.getString("value");
		result.objective_id	= rs.getInt("objective_id");
		// The process id is not a column, so it comes from the argument.
		result.process_id	=process_id;
		return result;
	}
	
	/**
	 * Parameter positions 1 to 3 match the column order in the insert statement.
	 */
	private static void insert(Result result) {
		int i = 1;
		Insert.get(result.process_id).setInt(i++, result.job_id);
		Insert.get(result.process_id).setString(i++, result.value);
		Insert.get(result.process_id).setInt(i++, result.objective_id);
		Insert.get(result.process_id).execute();
		DatabaseResult keys = Insert.get(result.process_id).getGeneratedKeys();
		keys.next();
		// Reloading by the generated key sets result_id, so a later save takes the update path.
		select(keys.getInt(1),result.process_id, result);
		// Registers the new row so get returns this same object.
		INSTANCES.put(result.process_id+"_"+result.result_id, result);
	}

	private static void update(Result result) {
		int i = 1;
		Update.get(result.process_id).setInt(i++, result.job_id);
		Update.get(result.process_id).setString(i++, result.value);
		Update.get(result.process_id).setInt(i++, result.objective_id);
		Update.get(result.process_id).setInt(i++, result.result_id);
		Update.get(result.process_id).execute();
	    // Reloads so the object holds what the database stored.
	    select(result.result_id,result.process_id, result);
	}
	
	/**
	 * Keyed as processId_resultId, for example result 12 of process 3 is "3_12";
	 * deleteResultsWithJobId does not touch this map.
	 */
	private static final Map<String, Result> INSTANCES = new HashMap<String, Result>();
	/**
	 * Loads the row only on a cache miss; afterwards every caller shares the same instance.
	 */
	public static Result get(int result_id,int process_id){
		if(!INSTANCES.containsKey(process_id+"_"+result_id)){
			INSTANCES.put(process_id+"_"+result_id, select(result_id, process_id, new Result()));
		}
		return INSTANCES.get(process_id+"_"+result_id);
	}
	
	/**
	 * Returns only the first matching row, or null when no row has this job id.
	 */
	public static Result selectResultWithJobId(int process_id, int job_id){
		int i = 1;
		SelectResultWithJobId.get(process_id).setInt(i++, job_id);
		DatabaseResult rs = SelectResultWithJobId.get(process_id).query();
		
		Result back = null;
		if (rs.next()) {
			// Uses the first column of the row as the result id.
			back = Result.get(rs.getInt(1),process_id);
		}
		
		return back;
	}
	
	/**
	 * jobIds is appended after IN as is, so it must already be a complete parenthesized list such
	 * as "(4,7)".
	 */
	public static void deleteResultsWithJobId(int process_id,String jobIds) {
		Database.prepareStatement("DELETE FROM p"+process_id+"_result WHERE job_id IN " + jobIds).execute();
	}
	
	public void refresh(){
		select(result_id, process_id, this);
	}
	
	/**
	 * A null result_id means the object was never stored.
	 */
	public void save() {
		if(result_id == null) {
			insert(this);
		} else {
			update(this);
		}
	}
	
	public void	setProcessId(int process_id){this.process_id=process_id;}
	public int	getProcessId(){return process_id;}


	/**
	 * Unboxing throws a NullPointerException if the result has not been saved yet.
	 */
	public int getId(){
		return result_id;
	}
	
	public Job getJob(){
		return Job.get(job_id,process_id); 
	}
	
	/**
	 * Stores only the job id; the process id stays as set by setProcessId.
	 */
	public void setJob(Job job){
		this.job_id=job.getId();
	}
	
	public String getValue(){
		return this.value;
	}
	
	
	public Integer getObjective_id() {
		return objective_id;
	}

	public void setObjective_id(Integer objective_id) {
		this.objective_id = objective_id;
	}

	public void setValue(String value){
		this.value=value;
	}
	
	/**
	 * One flag backs both pairs of accessors, so getIsIndividual is always the negation of
	 * getIsFromFilter.
	 */
	public void setIsFromFilter(){this.isFromFilter=true;}
	public Boolean getIsFromFilter(){return this.isFromFilter;}
	public void setIsIndividual(){this.isFromFilter=false;}
	public Boolean getIsIndividual(){return !this.isFromFilter;}
	
	public void setProcessToFilter(HashMap<Integer,Filter> filterIds){this.processToFilter=filterIds;}
	public HashMap<Integer,Filter> getProcessToFilter(){return this.processToFilter;}

	@Override
	public String toString() {
		return Integer.toString(job_id);
	}
	
	@Override
	public int compareTo(Result other) {
		if(getValue()==null){
			if(other.getValue()==null){
				return 0;
			}
			
			return -1;
		}
		if(other.getValue()==null){
			return 1;
		}
		
		// Example: this "2.5", other "3.0" gives signum(0.5) = 1, so this sorts after other;
		// non-numeric values throw NumberFormatException.
		int subComp = (int)Math.signum(Float.parseFloat(other.getValue()) - Float.parseFloat(this.getValue()));
		
		if(subComp==0){
			// On equal values, ids 4 (this) and 7 (other) give signum(3) = 1, so the higher id
			// comes first.
			subComp=(int)(subComp+Math.signum(other.getId() - this.getId()));
		}
		
		return subComp;
	}
	
	public boolean equals(Result other) {
		if(!(other instanceof Result)){return false;}
		return other.result_id.equals(this.result_id);
	}
}

/*
 * Maps wf_to_process rows; each row places one process in one workflow with coordinates,
 * neighbouring process ids and a filter id. Objects are cached per row id. An update flags the
 * row, so the next get replaces the cached object with a freshly loaded one, and delete drops
 * cached objects that match the workflow and process. Static queries build on this to list the
 * links of a process, to find the workflows containing it, and to find workflows where it has the
 * same preceding processes.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class WfToProcess {

	private static final DatabaseStatement SelectById =
		Database.prepareStatement("SELECT * FROM wf_to_process WHERE wf_to_process_id = ?");
	private static final DatabaseStatement SelectByProcessId =
		Database.prepareStatement("SELECT * FROM wf_to_process WHERE process_id = ?");
	private static final DatabaseStatement SelectByProcessIdAndWorkflowId =
			Database.prepareStatement("SELECT * FROM wf_to_process WHERE process_id = ? and wf_id=?");
	private static final DatabaseStatement Insert =
		Database.prepareStatement("INSERT INTO wf_to_process (wf_id, process_id, x_coord, y_coord, previous_process_id, next_process_id, filter_id) VALUES (?, ?, ?, ?, ?, ?, ?)");
	private static final DatabaseStatement Update =
		Database.prepareStatement("UPDATE wf_to_process SET wf_id = ?, process_id = ?, x_coord = ?, y_coord = ?, previous_process_id = ?, next_process_id = ?, filter_id = ? WHERE wf_to_process_id = ?");
	private static final DatabaseStatement Delete =
			Database.prepareStatement("DELETE FROM wf_to_process WHERE wf_id = ? and process_id = ?");

	private Integer wf_to_process_id = null;
	private Integer wf_id = null;
	private Integer process_id = null;
	private Integer filter_id = null;
	private Integer previous_process_id = null;
	private Integer next_process_id = null;
	private Integer x_coord = null;
	private Integer y_coord = null;

	/**
	 * Unlike the other select helpers here, a missing id leaves the object's fields as they were
	 * and still returns the object, so get caches an empty object rather than null.
	 */
	private static WfToProcess select(int id, WfToProcess wfToProcess){

		int i = 1;
		SelectById.setInt(i++, id);
		DatabaseResult rs = SelectById.query();
		if (rs.next()){
			wfToProcess.wf_to_process_id = rs.getInt("wf_to_process_id");
			wfToProcess.wf_id = rs.getInt("wf_id");
			wfToProcess.process_id = rs.getInt("process_id");
			wfToProcess.previous_process_id = rs.getInt("previous_process_id");
			wfToProcess.next_process_id = rs.getInt("next_process_id");
			wfToProcess.x_coord = rs.getInt("x_coord");
			wfToProcess.y_coord=rs.getInt("y_coord");
			wfToProcess.filter_id = rs.getInt("filter_id");

		}
		return wfToProcess;
	}

	/**
	 * Appends to the caller's list and returns it; each row is loaded into a new object by id,
	 * bypassing the cache, so these objects are not the ones get returns.
	 */
	public static ArrayList<WfToProcess> SelectByProcess(Integer process_id, ArrayList<WfToProcess> wfToProcess){

		int i = 1;
		SelectByProcessId.setInt(i++, process_id);
		DatabaseResult rs = SelectByProcessId.query();
		while(rs.next()){
			wfToProcess.add(WfToProcess.select(rs.getInt("wf_to_process_id"), new WfToProcess()));
		}
		return wfToProcess;
	}

	private static void insert(WfToProcess wfToProcess){

		int i = 1;
		Insert.setInt(i++, wfToProcess.wf_id);
		Insert.setInt(i++, wfToProcess.process_id);
		Insert.setInt(i++, wfToProcess.x_coord);
		Insert.setInt(i++, wfToProcess.y_coord);
		Insert.setInt(i++, wfToProcess.previous_process_id);
		Insert.setInt(i++, wfToProcess.next_process_id);
		Insert.setInt(i++, wfToProcess.filter_id);

		Insert.execute();
		DatabaseResult keys = Insert.getGeneratedKeys();
		keys.next();
		// Reloading by the generated key gives the object its id, and the changed flag starts
		// false, so the first get returns this same object.
		wfToProcess = WfToProcess.select(keys.getInt(1), wfToProcess);
		INSTANCES.put(wfToProcess.wf_to_process_id, wfToProcess);
		wfToProcessChanged.put(wfToProcess.wf_to_process_id, false);
	}

	private static void update(WfToProcess wfToProcess){

		int i = 1;
		Update.setInt(i++, wfToProcess.wf_id);
		Update.setInt(i++, wfToProcess.process_id);
		Update.setInt(i++, wfToProcess.x_coord);
		Update.setInt(i++, wfToProcess.y_coord);
		Update.setInt(i++, wfToProcess.previous_process_id);
		Update.setInt(i++, wfToProcess.next_process_id);
		Update.setInt(i++, wfToProcess.filter_id);
		Update.setInt(i++, wfToProcess.wf_to_process_id);
		Update.execute();
		select(wfToProcess.wf_to_process_id, wfToProcess);
		// Marking the row changed makes the next get swap in a newly loaded object even though
		// this one was just refreshed, so references obtained earlier stop being the cached
		// instance.
		wfToProcessChanged.put(wfToProcess.wf_to_process_id, true);
	}


	//Flyweight
	private static HashMap<Integer, Boolean> wfToProcessChanged = new HashMap<Integer, Boolean>();
	/**
	 * Keyed by wf_to_process_id; an entry is replaced rather than refilled when update has flagged
	 * its row.
	 */
	private static final Map<Integer, WfToProcess> INSTANCES =
		new HashMap<Integer, WfToProcess>();

	public static WfToProcess get(int id){

		if(!INSTANCES.containsKey(id)){
			INSTANCES.put(id, select(id, new WfToProcess()));
		}
		//check if entry was changed since last get. If so delete it and select it again
		if ((wfToProcessChanged.get(id) != null) && (wfToProcessChanged.get(id) == true)){
			// Only update sets the flag, so rows that are never updated are loaded once and then
			// served from the cache.
			INSTANCES.put(id, select(id, new WfToProcess()));
			wfToProcessChanged.put(id, false);
		}
		
		
		return INSTANCES.get(id);
	}

	public static void delete(int wf_id, int process_id){

		int i = 1;
		Delete.setInt(i++, wf_id);
		Delete.setInt(i++, process_id);
		Delete.execute();
		// The cached fields are Integer and may be null, so Objects.equals compares them with the
		// int arguments.
		INSTANCES.values().removeIf(w -> Objects.equals(w.wf_id, wf_id) && Objects.equals(w.process_id, process_id));	}

	public void refresh(){

		select(wf_to_process_id, this);
	}

	public void save(){

		if(wf_to_process_id == null){
			insert(this);
		}
		else{
			update(this);
		}
	}


	public Integer getId(){

		return wf_to_process_id;
	}

	public Workflow getWorkflow(){

		return Workflow.get(wf_id);
	}

	public Process getProcess(){

		return Process.get(process_id);
	}

	public Integer getWf_id() {
		return wf_id;
	}

	public void setWf_id(Integer wf_id) {
		this.wf_id = wf_id;
	}

	public Integer getProcess_id() {
		return process_id;
	}

	public void setProcess_id(Integer process_id) {
		this.process_id = process_id;
	}

	public Integer getPrevious_process_id() {
		return previous_process_id;
	}

	public void setPrevious_process_id(Integer previous_process_id) {
		this.previous_process_id = previous_process_id;
	}

	public Integer getNext_process_id() {
		return next_process_id;
	}

	public void setNext_process_id(Integer next_process_id) {
		this.next_process_id = next_process_id;
	}

	public Integer getX_coord() {
		return x_coord;
	}

	public void setX_coord(Integer x_coord) {
		this.x_coord = x_coord;
	}
	public Integer getY_coord() {
		return y_coord;
	}

	public void setY_coord(Integer y_coord) {
		this.y_coord = y_coord;
	}

	@Override
	public String toString(){

		return wf_to_process_id + " " + wf_id + " " + process_id + " "+ previous_process_id + " " + next_process_id+ " " + x_coord + " " + y_coord;
	}

	public Integer getFilter_id() {
		return filter_id;
	}

	public void setFilter_id(Integer filter_id) {
		this.filter_id = filter_id;
	}

	/**
	 * Returns the cached object for the first matching row, or null when the process is not linked
	 * to that workflow.
	 */
	public static WfToProcess SelectByProcessAndWorkflow(Integer processId, Integer workflowId) {
		int i = 1;
		SelectByProcessIdAndWorkflowId.setInt(i++, processId);
		SelectByProcessIdAndWorkflowId.setInt(i++, workflowId);
		DatabaseResult rs = SelectByProcessIdAndWorkflowId.query();
		if (rs.next()){
			return get(rs.getInt("wf_to_process_id"));
		}
		else return null;
	}

	/**
	 * Collects the processes preceding process_id in workflow_compare_id. Then, for each workflow
	 * linked to the process, it compares that workflow's preceding list with this one position by
	 * position using getId. A workflow is kept only when both lists have the same length and no
	 * position differs, and it appears once per matching link row.
	 */
	public static ArrayList<Workflow> getWorkflowsWithEqualPreceedings(Integer process_id, int workflow_compare_id) {
		ArrayList<Process> prevProcesses = Process.getPrevProcesses(workflow_compare_id, Process.get(process_id), new ArrayList<Process>());
		ArrayList<Process> prevProcessesCompare = null;

		ArrayList<Workflow> res =  new ArrayList<Workflow>();		
		ArrayList<WfToProcess> wfToP = SelectByProcess(process_id, new ArrayList<WfToProcess>());
		for (WfToProcess wftp : wfToP){			
			prevProcessesCompare =Process.getPrevProcesses(wftp.getWf_id(), Process.get(wftp.getProcess_id()), new ArrayList <Process>());

			if(prevProcessesCompare.size() != prevProcesses.size())
				continue;
			else{
				Boolean preceedingProcessesEqual = true;
				for (int i=0; i < prevProcesses.size(); i++){
					if(prevProcesses.get(i).getId() != prevProcessesCompare.get(i).getId())
						preceedingProcessesEqual = false;
				}
				if (preceedingProcessesEqual)
					res.add(wftp.getWorkflow());

			}				
		}
		return res;
	}
	/**
	 * Adds one workflow per link row, in query order, without removing repeats.
	 */
	public static ArrayList<Workflow> getWorkflowsThatContainProcess(Integer process_id) {
		ArrayList<Workflow> res =  new ArrayList<Workflow>();		
		ArrayList<WfToProcess> wfToP = SelectByProcess(process_id, new ArrayList<WfToProcess>());
		for (WfToProcess wftp : wfToP){
			res.add(wftp.getWorkflow());
		}	
		return res;
	}


}

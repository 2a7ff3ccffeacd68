/*
 * Represents a workflow row with a name and an opened flag, cached per id, and gives lazy access
 * to the processes it contains and to its wf_to_process links. Each list is loaded on first access
 * and reloaded only after the matching setChanged or setWfToProcessChanged call. Callers that add
 * or remove links must therefore flag the workflow before reading the list again. save inserts or
 * updates and reloads the row; equality and hashing use the id, and ordering uses the lower-cased
 * name.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Workflow implements Comparable<Workflow> {

	private static DatabaseStatement
		SelectById = Database.prepareStatement(
			"SELECT * FROM workflow WHERE wf_id = ?"),

		Insert = Database.prepareStatement(
			"INSERT INTO workflow (wf_name, opened) VALUES (?,?)"),

		Update = Database.prepareStatement(
			"UPDATE workflow SET wf_name = ?, opened = ? WHERE wf_id = ?"),

		SelectAll = Database.prepareStatement(
				"SELECT * FROM workflow"),
				
		SelectWfProcessIds = Database.prepareStatement(
				"SELECT * FROM process p, wf_to_process wfp WHERE p.process_id = wfp.process_id AND wfp.wf_id = ?"),

		SelectWfToProcessIds = Database.prepareStatement(
						"SELECT * FROM wf_to_process WHERE wf_id = ?");

	private Integer wf_id = null;
	private String wf_name = null;
	private Boolean opened = null;
	private List<Process> wf_processes = null;
	private List<WfToProcess> wf_to_process = null;
	private boolean processListChanged = false;
	private boolean wfToProcessChanged = false;

	/**
	 * Returns null for an unknown id and leaves the passed object unfilled.
	 */
	private static Workflow select(
		int id, Workflow workflow){

			SelectById.setInt(1, id);
			DatabaseResult rs = SelectById.query();
			if(rs.next()){
				workflow.wf_id = rs.getInt("wf_id");
				workflow.wf_name = rs.getString("wf_name");
				workflow.opened = rs.getBoolean("opened");				
			}
			else{
				return null;
			}
			return workflow;
	}

	private static void insert(Workflow workflow){

		int i = 1;
		Insert.setString(i++, workflow.wf_name);
		Insert.setBoolean(i++, workflow.opened);
		Insert.execute();
		DatabaseResult keys = Insert.getGeneratedKeys();
		keys.next();
		workflow = Workflow.select(keys.getInt(1), workflow);
		INSTANCES.put(workflow.wf_id, workflow);
	}

	private static void update(Workflow workflow){

		int i = 1;
		Update.setString(i++, workflow.wf_name);
		Update.setBoolean(i++, workflow.opened);
		Update.setInt(i++, workflow.wf_id);
		
		Update.execute();
		Workflow.select(workflow.wf_id, workflow);
	}

	private static List<WfToProcess> selectWfToProcessIds(
			int id, List<WfToProcess> wf_to_process){

			SelectWfToProcessIds.setInt(1, id);
			DatabaseResult rs = SelectWfToProcessIds.query();
			while(rs.next()){
				// Goes through WfToProcess.get, so the list holds the shared cached link objects.
				wf_to_process.add(WfToProcess.get(rs.getInt(1)));
			}
			return wf_to_process;
		}

	public static List<Process> selectWfProcesses(
		int wf_id, List<Process> processes){

			SelectWfProcessIds.setInt(1, wf_id);
			DatabaseResult rs = SelectWfProcessIds.query();
			while(rs.next()){
				processes.add(Process.get(rs.getInt(1)));
			}
			return processes;
		}

	//FlyWeight model
	private static final Map<Integer, Workflow> INSTANCES =
		new HashMap<Integer, Workflow>();

	public static Workflow get(int id){

		// Unknown ids are not cached, so each lookup of a missing id queries again and returns
		// null.
		if(!INSTANCES.containsKey(id)){
			Workflow temp = select(id, new Workflow());
			if (temp != null)
				INSTANCES.put(id, temp);
		}
		return INSTANCES.get(id);
	}

	public void refresh(){
		select(wf_id, this);
	}

	public void save(){
		if(wf_id == null){
			insert(this);
		}
		else{
			update(this);
		}
	}

	public static ArrayList<Workflow> getAllWorkflows() {
		ArrayList<Workflow> workflows = new ArrayList<Workflow>();
		DatabaseResult rs = SelectAll.query();
		while(rs.next()){
			workflows.add(Workflow.get(rs.getInt(1)));
		}
		return workflows;
	}
	

	/**
	 * The flag is cleared and a new list is built, so a list returned earlier is not updated in
	 * place.
	 */
	public List<WfToProcess> getWfToProcess() {
		if(wf_to_process == null || wfToProcessChanged){
			wfToProcessChanged = false;
			wf_to_process = selectWfToProcessIds(wf_id, new ArrayList<WfToProcess>());
		}
		return wf_to_process;
	}
	public List<Process> getProcesses() {
		if(wf_processes == null || processListChanged){
			processListChanged = false;
			wf_processes = selectWfProcesses(wf_id, new ArrayList<Process>());
		}
		return wf_processes;
	}

	public void setChanged(){
		processListChanged = true;
	}
	public void setWfToProcessChanged(){
		wfToProcessChanged = true;
	}
	public Integer getId(){
		return wf_id;
	}

	public String getName(){
		return wf_name;
	}

	public void setName(String wf_name){
		this.wf_name = wf_name;
	}
	public Boolean getOpened() {
		return opened;
	}

	public void setOpened(Boolean opened) {
		this.opened = opened;
	}
	/**
	 * The copy has the same id, so it equals the original, but it is not cached and its process
	 * and link lists start unloaded.
	 */
	public Workflow getCopy(){
		Workflow wf = new Workflow();
		wf.wf_id = this.getId();
		wf.wf_name = this.getName();
		wf.opened = this.getOpened();
		return wf;
	}
	@Override
	public String toString(){
		return wf_name;
	}

	@Override
	public int compareTo(Workflow o){
		// Compares names case-insensitively; a workflow with a null name throws
		// NullPointerException here.
		return wf_name.toLowerCase().compareTo(o.getName().toLowerCase());
	}

	@Override
	public boolean equals(Object o){

		if(!(o instanceof Workflow)){
			return false;
		}
		if(Objects.equals(this.getId(), ((Workflow)o).getId())){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode(){
		// Hashes the same id that equals compares, so equal workflows hash alike; unsaved
		// workflows with null ids all equal one another.
		return Objects.hashCode(wf_id);
	}

}

/*
 * Maps one wf_settings row to an object holding a workflow id and two text fields, with prepared
 * statements for lookup, insert and update. Instances are cached per id in a static map, so
 * repeated get calls return the same object. save inserts or updates depending on whether the
 * object already has an id, and both paths reload the row into the object afterwards.
 */
import java.util.HashMap;
import java.util.Map;

public final class WfSettings {

	private static final DatabaseStatement SelectById =
		Database.prepareStatement("SELECT * FROM wf_settings WHERE wf_settings_id = ?");

	private static final DatabaseStatement Insert =
		Database.prepareStatement("INSERT INTO wf_settings (wf_id, db_stuff, cluster_stuff) VALUES (?, ?, ?)");

	private static final DatabaseStatement Update =
		Database.prepareStatement("UPDATE wf_settings SET wf_id = ?, db_stuff = ?, cluster_stuff = ? WHERE wf_settings_id = ?");

	private Integer wf_settings_id = null;
	private Integer wf_id = null;
	private String db_stuff = null;
	private String cluster_stuff = null;

	/**
	 * Fills the given object from the row and returns it, or returns null without touching the
	 * object when no row has that id.
	 */
	private static WfSettings select(int id, WfSettings wfSettings){

		int i = 1;
		SelectById.setInt(i++, id);
		DatabaseResult rs = SelectById.query();
		if(!rs.next()){
			return null;
		}
		wfSettings.wf_settings_id = rs.getInt("wf_settings_id");
		wfSettings.wf_id = rs.getInt("wf_id");
		wfSettings.db_stuff = rs.getString("db_stuff");
		wfSettings.cluster_stuff = rs.getString("cluster_stuff");
		return wfSettings;
	}

	private static void insert(WfSettings wfSettings){

		int i = 1;
		Insert.setInt(i++, wfSettings.wf_id);
		Insert.setString(i++, wfSettings.db_stuff);
		Insert.setString(i++, wfSettings.cluster_stuff);
		Insert.execute();
		DatabaseResult keys = Insert.getGeneratedKeys();
		keys.next();
		// Re-reading the new row sets wf_settings_id from the generated key, which lets a later
		// save take the update path.
		wfSettings = WfSettings.select(keys.getInt(1), wfSettings);
		INSTANCES.put(wfSettings.wf_settings_id, wfSettings);
	}

	private static void update(WfSettings wfSettings){

		int i = 1;
		Update.setInt(i++, wfSettings.wf_id);
		Update.setString(i++, wfSettings.db_stuff);
		Update.setString(i++, wfSettings.cluster_stuff);
		Update.setInt(i++, wfSettings.wf_settings_id);
		Update.execute();
		select(wfSettings.wf_settings_id, wfSettings);
	}

	//Flyweight
	private static final Map<Integer, WfSettings> INSTANCES =
		new HashMap<Integer, WfSettings>();

	public static WfSettings get(int id){

		if(!INSTANCES.containsKey(id)){
			// A missing id is cached as null, so later calls for that id return null without
			// querying again.
			INSTANCES.put(id, select(id, new WfSettings()));
		}
		return INSTANCES.get(id);
	}

	public void refresh(){

		select(wf_settings_id, this);
	}

	public void save(){

		if(wf_settings_id == null){
			insert(this);
		}
		else{
			update(this);
		}
	}

	public int getId(){

		return wf_settings_id;
	}

	public Workflow getWorkflow(){
		return Workflow.get(wf_id);
	}
	public void setWorkflow(Workflow workflow) {
		wf_id = workflow.getId();
	}
	public String getDBStuff(){
		return db_stuff;
	}
	public void setDBStuff(String db_stuff) {
		this.db_stuff = db_stuff;
	}
	public String getClusterStuff(){
		return cluster_stuff;
	}
	public void setClusterStuff(String cluster_stuff) {
		this.cluster_stuff = cluster_stuff;
	}

	@Override
	public String toString(){

		// For an object that has never been saved the id is null, and unboxing it throws
		// NullPointerException.
		return Integer.toString(wf_settings_id);
	}
}

/*
 * Loads, caches and saves named filter rows kept in one table per process, named p<process
 * id>_filter. initPreparedStatements, or addProcess for one more process, must run first. These
 * build, for each process id, the prepared statements that select, insert and update look up by
 * the filter's process id. get serves filters from a static cache keyed by process id and filter
 * id, reading a row only on the first request. save inserts or updates depending on whether the
 * filter already has an id, and both paths re-read the row into the same object.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a filter
 * in the database and keeps track of
 * its process id, filter id and name
 */
public final class Filter {
    // Cache of loaded filters, keyed by "process_id_filter_id"
    private final static Map<String,Filter> INSTANCES = new HashMap<String,Filter>();
    /**
     * Chooses which process's table and statements are used. It must be set before save, either
     * through setProcess_id or by a prior load.
     */
    private Integer process_id = null;

    /**
     * Null until the row exists in the database; save treats null as a new filter and inserts it.
     */
    private Integer filter_id = null;
    private String filter_name = null;

    public Filter(){
    }
    
    
      /**
       * Adds the statements for one more process to the existing maps, so initPreparedStatements
       * must have run first or the maps are still null. The SQL is the same as in the loop of
       * initPreparedStatements.
       */
      public static void addProcess(int processID){
        DatabaseStatement stmt=null;
        stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter WHERE filter_id = ?");
            SelectById.put(processID,stmt);

            stmt = Database.
                   prepareStatement("INSERT INTO p" + processID + "_filter (filter_name) VALUES (?)");
            Insert.put(processID,stmt);

            stmt = Database.
                   prepareStatement("UPDATE p" + processID + "_filter SET filter_name = ? " +
                                    "WHERE filter_id = ?");
            Update.put(processID,stmt);

            stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter");
            SelectByProcessId.put(processID,stmt);
            
            stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter WHERE filter_name = ?");
            SelectByName.put(processID,stmt);
    }
    /**
     * Creates all five statement maps anew, so statements prepared earlier for processes not in
     * procIDs can no longer be found. The INSTANCES cache is left untouched.
     */
    public static void initPreparedStatements(ArrayList<Integer> procIDs){
        SelectById = new HashMap<Integer, DatabaseStatement>();
        Insert = new HashMap<Integer, DatabaseStatement>();
        Update = new HashMap<Integer, DatabaseStatement>();
        SelectByProcessId = new HashMap<Integer, DatabaseStatement>();
        SelectByName = new HashMap<Integer, DatabaseStatement>();
        DatabaseStatement stmt = null;

        for(Integer processID : procIDs){
            stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter WHERE filter_id = ?");
            SelectById.put(processID,stmt);

            stmt = Database.
                   prepareStatement("INSERT INTO p" + processID + "_filter (filter_name) VALUES (?)");
            Insert.put(processID,stmt);

            stmt = Database.
                   prepareStatement("UPDATE p" + processID + "_filter SET filter_name = ? " +
                                    "WHERE filter_id = ?");
            Update.put(processID,stmt);

            stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter");
            SelectByProcessId.put(processID,stmt);

            stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter WHERE filter_name = ?");
            SelectByName.put(processID,stmt);
        }
    }

    /* Database operations */
    private static Filter select(int id, int process_id, Filter filter) {
        // Fills the given object from the row with this id and returns it. When no row matches it
        // returns null and leaves the object as it was. process_id is copied from the argument,
        // not read from the row.
        SelectById.get(process_id).setInt(1, id);
        DatabaseResult rs = SelectById.get(process_id).query();

        if(rs.next()){
            filter.filter_id = rs.getInt("filter_id");
            filter.filter_name = rs.getString("filter_name");
            filter.process_id = process_id ;
        }
        else return null;
        return filter;
    }

    private static void insert(Filter filter) {
        int i = 1;

        Insert.get(filter.process_id).setString(i++, filter.filter_name);
        Insert.get(filter.process_id).execute();

        // The new id comes from the generated keys, and select then reloads the row so filter_id
        // and filter_name hold what the database stored. Caching has to come after select because
        // the key is built from the new filter_id, e.g. process 3 and new id 7 give "3_7".
        DatabaseResult keys = Insert.get(filter.process_id).getGeneratedKeys();
        keys.next();
        select(keys.getInt(1), filter.process_id, filter);
        INSTANCES.put(filter.process_id + "_" + filter.filter_id, filter);
    }

    /**
     * Binds the name and then the id, in the order of the UPDATE placeholders, then re-reads the
     * row. The cache is not touched; an object obtained from get is the cached instance, so it
     * already holds the new values.
     */
    private static void update(Filter filter) {
        int i = 1;
        Update.get(filter.process_id).setString(i++, filter.filter_name);
        Update.get(filter.process_id).setInt(i++, filter.filter_id);

        Update.get(filter.process_id).execute();
        select(filter.filter_id, filter.process_id, filter);
    }

    public static ArrayList<Filter> selectFilterByProcessId(int process_id, ArrayList<Filter>filter)
    {
            // Appends to the caller's list one filter per row of the process's table and returns
            // that same list. Each filter comes through get, so a cached instance is reused and a
            // row is queried only if it is not yet cached.
            DatabaseResult rs = SelectByProcessId.get(process_id).query();
            
            while (rs.next())
            {

                filter.add(Filter.get(rs.getInt(1),process_id));
            }

            return filter;
    }

    public static ArrayList<Filter> selectFilterByName(int process_id, String filterName,ArrayList<Filter> filter)
    {
            int i=1;
            // Works like selectFilterByProcessId but keeps only rows whose filter_name equals
            // filterName. Several rows with that name produce several entries.
            SelectByName.get(process_id).setString(i++,filterName);

           DatabaseResult rs = SelectByName.get(process_id).query();
            
            while (rs.next())
            {
                filter.add(Filter.get(rs.getInt(1),process_id));
            }

            return filter;
    }

    // One prepared statement per process_id
    private static HashMap<Integer, DatabaseStatement> SelectById = null;
    private static HashMap<Integer, DatabaseStatement> SelectByProcessId = null;
    private static HashMap<Integer, DatabaseStatement> Insert = null;
    private static HashMap<Integer, DatabaseStatement> Update = null;
    private static HashMap<Integer, DatabaseStatement> SelectByName = null;


    /* External API */
    public static Filter get(int filter_id, int process_id) {

        // On a miss, the row is loaded into a new object. If no row exists, null is stored under
        // the key, so containsKey is true afterwards and later calls return null without querying
        // again.
        if(!INSTANCES.containsKey(process_id + "_" + filter_id))
            //select new filter
            INSTANCES.put(process_id + "_" + filter_id, Filter.select(filter_id, process_id, new Filter()));

        return INSTANCES.get(process_id + "_" + filter_id);
    }

    public void refresh() {
        // Reloads this object's fields from its row; filter_id and process_id must already be set.
        Filter.select(filter_id, process_id, this);
    }

    public void save() {
        // insert assigns filter_id, so a second save of the same object becomes an update.
        if (filter_id == null) Filter.insert(this);
        else                   Filter.update(this);
    }

    // Getters
    public int getId() {return filter_id;}
    public String getName() {
        return filter_name;
    }
    // Setters
    public void setName(String filter_name) {
        this.filter_name = filter_name;
    }

    @Override
    public String toString() {
        return filter_name;
    }
    public void setProcess_id(Integer process_id){
        this.process_id = process_id;
    }
    public int getProcess_id(){
        return process_id;
    }
}

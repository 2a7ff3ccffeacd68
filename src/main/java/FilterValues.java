/*
 * Stores, per process, rows that link a filter and a parameter to a list of integer ids, kept in
 * tables named p<process id>_filter_values. initPreparedStatements, addProcess or reprepare must
 * run before anything else. They build the per-process prepared statements and the two per-process
 * maps the rest relies on: the INSTANCES object cache and the filterValuesChanged flags. get
 * serves cached objects and reloads one after update has flagged it, save inserts or updates
 * depending on whether the id is set, and deleteFromFilter removes one filter's rows and cached
 * objects. The id list is held as a single semicolon-separated string, converted by its getter and
 * setter.
 */
import java.util.ArrayList;
import java.util.HashMap;

public class FilterValues {

    // One prepared statement per process_id
    private static HashMap<Integer, DatabaseStatement> SelectById = null;
    private static HashMap<Integer, DatabaseStatement> SelectByFilterAndParam = null;
    private static HashMap<Integer, DatabaseStatement> Insert = null;
    private static HashMap<Integer, DatabaseStatement> Update = null;
    private static HashMap<Integer, DatabaseStatement> Delete = null;

    /**
     * Per-process cache from filter_values_id to object. The inner map for a process must exist
     * before get, insert or deleteFromFilter uses it.
     */
    private static HashMap<Integer, HashMap<Integer, FilterValues>> INSTANCES = null;

    private Integer filter_values_id = null;
    private Integer process_id = null;
    private Integer filter_id = null;
    private Integer param_id = null;
    /**
     * Per process, marks ids whose row was updated after the cached object was loaded; a missing
     * entry counts as not changed.
     */
    private static HashMap<Integer, HashMap<Integer,Boolean>> filterValuesChanged = null;
    /**
     * Ids joined with ';', e.g. "4;9;12". It is set only through setAv_id_list or a load.
     */
    private String av_id_list = null;

    public FilterValues(){
    }
    /**
     * Creates all statement maps anew and empties both caches, so objects handed out earlier are
     * no longer tracked.
     */
    public static void initPreparedStatements(ArrayList<Integer> procIDs){
        SelectById = new HashMap<Integer, DatabaseStatement>();
        Insert = new HashMap<Integer, DatabaseStatement>();
        Update = new HashMap<Integer, DatabaseStatement>();
        Delete = new HashMap<Integer, DatabaseStatement>();
        SelectByFilterAndParam = new HashMap<Integer, DatabaseStatement>();
        INSTANCES = new HashMap<Integer, HashMap<Integer, FilterValues>>();
        filterValuesChanged = new HashMap<Integer, HashMap<Integer,Boolean>>();
        DatabaseStatement stmt = null;
        for(Integer processID : procIDs){
            stmt = Database.
                   prepareStatement("SELECT * FROM p" + processID + "_filter_values WHERE filter_values_id = ?");
            SelectById.put(processID,stmt);

            stmt = Database.
                   prepareStatement("INSERT INTO p" + processID + "_filter_values (filter_id,param_id,av_id_list) VALUES (?,?,?)");
            Insert.put(processID,stmt);

            stmt = Database.
                   prepareStatement("UPDATE p" + processID + "_filter_values SET filter_id = ?,param_id = ?,av_id_list = ? " +
                                    "WHERE filter_values_id = ?");
            Update.put(processID,stmt);

            stmt = Database.
                    prepareStatement("DELETE FROM  p" + processID + "_filter_values WHERE filter_id = ?");
            Delete.put(processID, stmt);

            stmt = Database.
                    prepareStatement("SELECT * FROM  p" + processID + "_filter_values WHERE filter_id = ? and param_id = ?");
            SelectByFilterAndParam.put(processID, stmt);

            INSTANCES.put(processID, new HashMap<Integer, FilterValues>());
            filterValuesChanged.put(processID, new HashMap<Integer,Boolean>());
        }
    }

      /**
       * Needs the maps created by initPreparedStatements. It replaces this process's cache and
       * flag maps with empty ones, even if the process was already registered.
       */
      public static void addProcess(int processID){
        DatabaseStatement stmt=null;
        stmt = Database.
               prepareStatement("SELECT * FROM p" + processID + "_filter_values WHERE filter_values_id = ?");
        SelectById.put(processID,stmt);

        stmt = Database.
               prepareStatement("INSERT INTO p" + processID + "_filter_values (filter_id,param_id,av_id_list) VALUES (?,?,?)");
        Insert.put(processID,stmt);

        stmt = Database.
               prepareStatement("UPDATE p" + processID + "_filter_values SET filter_id = ?,param_id = ?,av_id_list = ? " +
                                "WHERE filter_values_id = ?");
        Update.put(processID,stmt);

        stmt = Database.
                prepareStatement("DELETE FROM  p" + processID + "_filter_values WHERE filter_id = ?");
        Delete.put(processID, stmt);

        stmt = Database.
                prepareStatement("SELECT * FROM  p" + processID + "_filter_values WHERE filter_id = ? and param_id = ?");
        SelectByFilterAndParam.put(processID, stmt);
        INSTANCES.put(processID, new HashMap<Integer, FilterValues>());
        filterValuesChanged.put(processID, new HashMap<Integer,Boolean>());
    }
    public static void reprepare()
    {
        // Collects every process id from the process table and rebuilds everything through
        // initPreparedStatements, which drops all cached objects.
        DatabaseResult rs = Database.query("SELECT process_id FROM process");
        ArrayList<Integer> procIDs = new ArrayList<Integer>();
        while(rs.next())
            procIDs.add(rs.getInt(1));
        initPreparedStatements(procIDs);
    }


    /* Database operations */
    private static FilterValues select(int filterValue_id, int process_id, FilterValues filterValues) {
        // Returns null when the id has no row, leaving the passed object unchanged. Otherwise it
        // fills all fields, taking process_id from the argument.
        SelectById.get(process_id).setInt(1, filterValue_id);
        DatabaseResult rs = SelectById.get(process_id).query();

        if(!rs.next())
            return null;

        filterValues.filter_values_id = rs.getInt("filter_values_id");
        filterValues.filter_id = rs.getInt("filter_id");
        filterValues.param_id = rs.getInt("param_id");
        filterValues.av_id_list = rs.getString("av_id_list");
        filterValues.process_id = process_id ;

        return filterValues;
    }

    private static void insert(FilterValues filterValues) {
        int i = 1;
        // Binding follows the INSERT placeholders: filter_id, then param_id, then av_id_list.
        // filter_id and param_id are unboxed here, so both must be set.
        Insert.get(filterValues.process_id).setInt(i++, filterValues.filter_id);
        Insert.get(filterValues.process_id).setInt(i++, filterValues.param_id);
        Insert.get(filterValues.process_id).setString(i++, filterValues.av_id_list);

        Insert.get(filterValues.process_id).execute();

        // select reloads the row into this object before it is cached, because the cache key is
        // the new filter_values_id. The object's changed flag starts as false.
        DatabaseResult keys = Insert.get(filterValues.process_id).getGeneratedKeys();
        keys.next();
        select(keys.getInt(1), filterValues.process_id, filterValues);
        INSTANCES.get(filterValues.process_id).put(filterValues.filter_values_id, filterValues);
        filterValuesChanged.get(filterValues.process_id).put(filterValues.filter_values_id, false);
    }

    private static void update(FilterValues filterValues) {
        int i = 1;

        Update.get(filterValues.process_id).setInt(i++, filterValues.filter_id);
        Update.get(filterValues.process_id).setInt(i++, filterValues.param_id);
        Update.get(filterValues.process_id).setString(i++, filterValues.av_id_list);
        // The id is bound last because it fills the WHERE clause.
        Update.get(filterValues.process_id).setInt(i++, filterValues.filter_values_id);

        Update.get(filterValues.process_id).execute();
        select(filterValues.filter_values_id, filterValues.process_id, filterValues);

        //update ok
        // get checks this flag and replaces the cached object with a freshly selected one.
        filterValuesChanged.get(filterValues.process_id).put(filterValues.filter_values_id, true);
    }

    /* External API */
    public static FilterValues get(int filterValues_id, int process_id) {

        // The first lookup loads the row. When no row exists, null is cached and returned.
        if(!INSTANCES.get(process_id).containsKey(filterValues_id))
            INSTANCES.get(process_id).put(filterValues_id, FilterValues.select(filterValues_id, process_id, new FilterValues()));

        //if has been updated...
        if(filterValuesChanged.get(process_id).get(filterValues_id) != null && filterValuesChanged.get(process_id).get(filterValues_id)){
            // After an update, a new object replaces the cached one and the flag is cleared. A
            // caller holding the old reference still has an object that update already refreshed,
            // but later get calls return a different instance.
            INSTANCES.get(process_id).put(filterValues_id, FilterValues.select(filterValues_id, process_id, new FilterValues()));
            filterValuesChanged.get(process_id).put(filterValues_id, false);
        }
        return INSTANCES.get(process_id).get(filterValues_id);
    }

    public void refresh() {
        // Reloads this object's fields from its row; filter_values_id and process_id must be set.
        FilterValues.select(filter_values_id,process_id, this);
    }

    public static FilterValues SelectByFilterIdAndParamId(int process_id, int filterId, Integer param_id,FilterValues filterValues) {
        int i=1;

        // Uses only the first row that matches the filter and parameter, then loads it by id into
        // the passed object. It returns null when nothing matches, and the cache is neither read
        // nor written here.
        SelectByFilterAndParam.get(process_id).setInt(i++,filterId);
        SelectByFilterAndParam.get(process_id).setInt(i++,param_id);
        DatabaseResult rs = SelectByFilterAndParam.get(process_id).query();
        if(rs.next())
        {
            filterValues = FilterValues.select(rs.getInt("filter_values_id"), process_id, filterValues);
        }
        else filterValues = null;
        return filterValues;
    }

    public void save() {
        // insert assigns filter_values_id, so a second save of the same object becomes an update.
        if (filter_values_id == null) FilterValues.insert(this);
        else          FilterValues.update(this);
    }

    // Getters
    public int getId() {return filter_values_id;}

    public Integer getProcess_id() {
        return process_id;
    }
    public void setProcess_id(Integer process_id) {
        this.process_id = process_id;
    }
    public Integer getFilter_id() {
        return filter_id;
    }
    public void setFilter_id(Integer filter_id) {
        this.filter_id = filter_id;
    }

    public Integer getParam_id() {
        return param_id;
    }

    public void setParam_id(Integer param_id) {
        this.param_id = param_id;
    }

    public ArrayList<Integer> getAv_id_list() {
        String listString = av_id_list;
        ArrayList<Integer> parsedList = new ArrayList<Integer>();
        // Splits on ';' and skips empty pieces, so "4;9;12" gives [4, 9, 12] and "" gives an empty
        // list. A non-numeric piece makes parseInt throw NumberFormatException.
        String[] ids = listString.split(";");
        for(String id : ids)
            if(!id.equals(""))
                parsedList.add(Integer.parseInt(id));
        return parsedList;
    }

    public void setAv_id_list(ArrayList<Integer> av_id_list) {
        String listString = "";
        // Appends each id followed by ';' and then cuts the final one: [4, 9, 12] gives "4;9;12".
        // An empty list gives "" because the cut is skipped.
        for(Integer id : av_id_list)
            listString += id.toString() + ";";
        if(!av_id_list.isEmpty())
            listString = listString.substring(0, listString.length() - 1);
        this.av_id_list = listString;
    }

    @Override
    public String toString() {
        return filter_values_id.toString() + " " + av_id_list;
    }

    /**
     * Deletes every value row of the filter and drops them from INSTANCES.
     */
    public static void deleteFromFilter(Integer process_id, int filter_id) {
        // The database delete covers every row of the filter, while removeIf on the values view
        // removes matching entries from this process's cache. The null check skips null entries
        // cached by lookups that found no row.
        Delete.get(process_id).setInt(1, filter_id);
        Delete.get(process_id).execute();
        INSTANCES.get(process_id).values().removeIf(fv -> fv != null && fv.filter_id == filter_id);
    }
    public void setId(int id)
    {
        this.filter_values_id = id;
    }
    public FilterValues getCopy(){
        // Copies every field through the setters, so the list passes through parsing and
        // formatting, and the copy keeps the same id. Saving the copy therefore updates the
        // original's row rather than inserting a new one. getId unboxes the id, so the source
        // object must already have one.
        FilterValues fCopy = new FilterValues();
        fCopy.setAv_id_list(getAv_id_list());
        fCopy.setFilter_id(this.getFilter_id());
        fCopy.setParam_id(this.getParam_id());
        fCopy.setProcess_id(this.getProcess_id());
        fCopy.setId(this.getId());
        return fCopy;
    }
    
}

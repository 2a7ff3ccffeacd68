/*
 * Represents one tunable parameter row of a process, stored in that process's own table
 * p<id>_param, plus helpers for its allowed values and filter values. initPreparedStatements, or
 * reprepare which reads all process ids first, must run before anything else: it builds, per
 * process id, the prepared statements and an empty instance cache, and addProcess extends both for
 * one more process. get serves Params from that cache, loading rows through select. save inserts
 * or updates and then reloads the row into the same object. initFilter links the parameter to
 * every filter of its process, creating a default filter when there is none.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Param implements Comparable<Object>{
    //                                  number                     0
    public static int PARAM_TYPE_NUMERIC     = 0;     //                                | leading to float param_in_value
    //                                  number from range and step 1
    public static int PARAM_TYPE_CONTINUOUS  = 1;     //                                | leading to float param_in_value
    //                                  list of param_in_values    2
    public static int PARAM_TYPE_CATEGORICAL = 2;     //                                | leading to string param_in_value
    
    public static String OBJECTIVE = "__OBJECTIVE";
    
    /**
     * Statement maps are keyed by process id; since each process has its own tables, each gets its
     * own statements.
     */
    private static HashMap<Integer,DatabaseStatement> SelectById          = null;
    private static HashMap<Integer,DatabaseStatement> Insert              = null;
    private static HashMap<Integer,DatabaseStatement> Update              = null;
    
    private static HashMap<Integer,DatabaseStatement> SelectAllowedValueIds  = null;
    private static HashMap<Integer,DatabaseStatement> SelectFilterValues		 = null;
    
    /**
     * Per-process cache of Params keyed by param_id; get and insert fill it, and
     * initPreparedStatements empties it.
     */
    private static HashMap<Integer,HashMap<Integer,Param>> INSTANCES = null;
    
    private Integer process_id          =null;
    private Integer param_id        =null;
    private String param_name =null;
    private Integer type              =null;
    private Integer priority          =null;
    private Integer default_value_id =null;
    
    /**
     * Replaces every map, so all cached Params and earlier statements are dropped, and only the
     * given processes are usable afterwards until addProcess registers more. The filter query is
     * bound with the filter id first and the param id second.
     */
    public static void initPreparedStatements(ArrayList<Integer> procIDs){
    	SelectById 	            = new HashMap<Integer,DatabaseStatement>();
        Insert                  = new HashMap<Integer,DatabaseStatement>();
        Update                  = new HashMap<Integer,DatabaseStatement>();
        SelectAllowedValueIds   = new HashMap<Integer,DatabaseStatement>();
        SelectFilterValues 		= new HashMap<Integer,DatabaseStatement>();
        INSTANCES               = new HashMap<Integer,HashMap<Integer,Param>>();
        DatabaseStatement stmt = null;
        for(int processID : procIDs){
        	stmt = Database.prepareStatement("SELECT * FROM p"+processID+"_param WHERE param_id = ?");
            SelectById.put(processID, stmt);

            stmt = Database.prepareStatement("INSERT INTO p"+processID+"_param (param_name,type,priority,default_value_id) VALUES (?,?,?,?)");
            Insert.put(processID, stmt);

            stmt = Database.prepareStatement("UPDATE p"+processID+"_param SET param_name = ?,type = ?,priority = ?,default_value_id = ? WHERE param_id = ?");
            Update.put(processID, stmt);

            stmt = Database.prepareStatement("SELECT * from p"+processID+"_allowed_value WHERE param_id = ?");
            SelectAllowedValueIds.put(processID, stmt);
            
            stmt = Database.prepareStatement("SELECT * from p"+processID+"_filter_values AS fv, " +
            		"p"+processID+"_filter AS f, " +
            		"wf_to_process AS wtp " +
     			"WHERE wtp.process_id = "+processID+" and f.filter_id=? and wtp.filter_id = f.filter_id " +
     			"and fv.param_id = ? and fv.filter_id=f.filter_id ");
            SelectFilterValues.put(processID, stmt);

            INSTANCES.put(processID, new HashMap<Integer,Param>());
        }
        
    }
    
    /**
     * Registers one process in the existing maps without touching the others, so
     * initPreparedStatements must have run first; calling it for an already known process replaces
     * its statements and empties its cache.
     */
    public static void addProcess(int processID){
    	DatabaseStatement stmt = null;
    	stmt = Database.prepareStatement("SELECT * FROM p"+processID+"_param WHERE param_id = ?");
        SelectById.put(processID, stmt);

        stmt = Database.prepareStatement("INSERT INTO p"+processID+"_param (param_name,type,priority,default_value_id) VALUES (?,?,?,?)");
        Insert.put(processID, stmt);

        stmt = Database.prepareStatement("UPDATE p"+processID+"_param SET param_name = ?,type = ?,priority = ?,default_value_id = ? WHERE param_id = ?");
        Update.put(processID, stmt);

        stmt = Database.prepareStatement("SELECT * from p"+processID+"_allowed_value WHERE param_id = ?");
        SelectAllowedValueIds.put(processID, stmt);
         
        stmt = Database.prepareStatement("SELECT * from p"+processID+"_filter_values AS fv, " +
        		"p"+processID+"_filter AS f, " +
        		"wf_to_process AS wtp " +
 			"WHERE wtp.process_id = "+processID+" and f.filter_id=? and wtp.filter_id = f.filter_id " +
 			"and fv.param_id = ? and fv.filter_id=f.filter_id ");
        SelectFilterValues.put(processID, stmt);

        INSTANCES.put(processID, new HashMap<Integer,Param>());
    }
    
    /**
     * Reads every process_id from the process table and passes them to initPreparedStatements, so
     * all statements are recreated and the cache is cleared.
     */
    public static void reprepare(){
    	DatabaseResult rs = Database.query("SELECT process_id FROM process");
    	ArrayList<Integer> procIDs = new ArrayList<Integer>();
    	while(rs.next()){
    		procIDs.add(rs.getInt(1));
    	}
    	
    	initPreparedStatements(procIDs);
    }
    
    /**
     * Fills the given object in place and returns it, which lets insert, update and refresh reuse
     * their own object; it expects a row with this id to exist.
     */
    private static Param select(int id,int process_id,Param param){
        SelectById.get(process_id).setInt(1,id);
        DatabaseResult rs = SelectById.get(process_id).query();
        rs.next();
        param.process_id = process_id;
        param.param_id = rs.getInt("param_id");
        param.param_name = rs.getString("param_name");
        param.type = rs.getInt("type");
        param.priority = rs.getInt("priority");
        param.default_value_id = rs.getInt("default_value_id");
        return param;
    }
    
    /**
     * After executing, the generated key is used to reload the row into this same object, which
     * sets param_id; only then is the object cached under that id.
     */
    private static void insert(Param param){
        int i = 1;
        DatabaseStatement stmt = Insert.get(param.process_id);
        stmt.setString(i++,param.param_name);
        stmt.setInt(i++,param.type);
        stmt.setInt(i++,param.priority);
        stmt.setInt(i++,param.default_value_id);
        stmt.execute();
        DatabaseResult keys = stmt.getGeneratedKeys();
        keys.next();
        select(keys.getInt(1),param.process_id,param);
        INSTANCES.get(param.process_id).put(param.param_id,param);
    }

    /**
     * Same as initFilter with no extra value ids.
     */
    public boolean initFilter(){
    	return initFilter(new ArrayList<Integer>());
    }
    
    /**
     * Gives every filter of this parameter's process a FilterValues entry for it: a new entry gets
     * all current allowed-value ids of the parameter, and an existing one gets addedValueIds
     * appended and saved. When the process has no filter yet, one named after the process plus
     * "_all" (e.g. cnn_all) is saved first and the list reloaded so the loop sees it. Needs
     * param_id and process_id set, and returns true whenever it finishes.
     */
    public boolean initFilter(ArrayList<Integer> addedValueIds){
    	ArrayList<Filter> filter =Filter.selectFilterByProcessId(process_id, new ArrayList<Filter>());
    	
    	if (filter.size()==0){
    		Filter initFilter = new Filter();
    		initFilter.setName(Process.get(process_id).getName()+"_all");
    		initFilter.setProcess_id(process_id);
    		initFilter.save();
    		filter =Filter.selectFilterByProcessId(process_id, new ArrayList<Filter>());
    	}
    	int filterId;
    	for (Filter f : filter){
    		filterId = f.getId();
    		
    		FilterValues fv = FilterValues.SelectByFilterIdAndParamId(process_id, filterId, param_id, new FilterValues());
    		if (fv==null){
    			fv = new FilterValues();
    			fv.setFilter_id(filterId);
    			fv.setParam_id(param_id);
    			fv.setProcess_id(process_id);
    			List<AllowedValue> av_List = Param.selectAllowedValueIds(this.getId(),process_id,new ArrayList<AllowedValue>());
    			ArrayList<Integer> avID_List = new ArrayList<Integer>();
    			for (AllowedValue av : av_List){
    				avID_List.add(av.getId());
    			}
    			fv.setAv_id_list(avID_List);
    			fv.save();
    		} else {
    			ArrayList<Integer> filterVals = fv.getAv_id_list();
    			filterVals.addAll(addedValueIds);
    			fv.setAv_id_list(filterVals);
    			fv.save();
    		}
    		
    	}
    	return true;
    }
    
    /**
     * Binds the same four columns as insert plus param_id for the WHERE clause, in placeholder
     * order, then reloads the row.
     */
    private static void update(Param param){
        int i = 1;
        DatabaseStatement stmt = Update.get(param.process_id);
        stmt.setString(i++,param.param_name);
        stmt.setInt(i++,param.type);
        stmt.setInt(i++,param.priority);
        stmt.setInt(i++,param.default_value_id);
        stmt.setInt(i++,param.param_id);
        stmt.execute();
        select(param.param_id,param.process_id,param);
    }
    
    /**
     * Adds each allowed value of the parameter, loaded through AllowedValue.get from the row's
     * first column, to the caller's list and returns that same list, so earlier contents are kept.
     */
    public static List<AllowedValue> selectAllowedValueIds( int param_id, int process_id, List<AllowedValue> allowedValues ){
        int i = 1;
        SelectAllowedValueIds.get(process_id).setInt(i++,param_id);
        DatabaseResult rs = SelectAllowedValueIds.get(process_id).query();
        while(rs.next()){
            allowedValues.add(AllowedValue.get(rs.getInt(1),process_id));
        }
        return allowedValues;
    }
    
    /**
     * Finds the allowed value equal to value or creates it: numeric and continuous types (below
     * CATEGORICAL) compare as floats, so "2" matches a stored "2.0", while categorical ones need
     * an exact string match. With no match, a new AllowedValue with priority 1 is saved and
     * returned.
     */
    public static AllowedValue selectAllowedValueWithValue( int param_id, int process_id, String value ){
        int i = 1;
        SelectAllowedValueIds.get(process_id).setInt(i++,param_id);
        DatabaseResult rs = SelectAllowedValueIds.get(process_id).query();
        while(rs.next()){
            // Param.get is cached, so only the first row may reach the database for the type.
            if (Param.get(param_id, process_id).getType() < Param.PARAM_TYPE_CATEGORICAL){
            	if (Float.parseFloat(AllowedValue.get(rs.getInt(1),process_id).getValue())
            		== Float.parseFloat( value )){
            		return AllowedValue.get(rs.getInt("av_id"),process_id);
            	}
            } else {
            	if ( (AllowedValue.get(rs.getInt(1),process_id).getValue()).equals(value)){
            		return AllowedValue.get(rs.getInt(1),process_id);
            	}
            }
        }
        AllowedValue newVal = new AllowedValue();
        newVal.setParam_id(param_id);
        newVal.setPriority(1);
        newVal.setProcess_id(process_id);
        newVal.setValue(value);
        newVal.save();
        return newVal;
    }
    
    /**
     * Reads the parameter straight from the database, bypassing the cache, and returns null for
     * categorical parameters. Other values are kept when they lie within the bounds widened by
     * 0.001, e.g. with bounds 1.0 and 2.0 a stored 2.0005 is kept and 2.002 is not; kept values
     * are appended to the caller's list.
     */
    public static List<AllowedValue> selectAllowedValueIds( Integer param_id, Integer process_id, List<AllowedValue> allowedValues,Double minValue, Double maxValue ){
    	Param param =Param.select(param_id, process_id, new Param());
    	if( param.getType() == Param.PARAM_TYPE_CATEGORICAL ){
    		return null;
    	}
        int i = 1;
        SelectAllowedValueIds.get(process_id).setInt(i++,param_id);
        DatabaseResult rs = SelectAllowedValueIds.get(process_id).query();
        while( rs.next() ){
        	AllowedValue val = AllowedValue.get(rs.getInt(1),process_id);
          if(  Double.parseDouble( val.getValue() ) <= maxValue+0.001
            && Double.parseDouble( val.getValue() ) >= minValue-0.001){
              allowedValues.add(val);
            }
        }
        return allowedValues;
      }
    
    /**
     * The placeholders take the filter id first and the param id second, matching the query; the
     * passed filterValues is not used, and the record for the first matching row is returned, or
     * null when no row matches.
     */
    public static FilterValues selectFilterValues( int param_id, int process_id, int filter_id, FilterValues filterValues ){
        int i = 1;
        SelectFilterValues.get(process_id).setInt(i++,filter_id);
        SelectFilterValues.get(process_id).setInt(i++,param_id);
        DatabaseResult rs = SelectFilterValues.get(process_id).query();
        filterValues = null;
        if(rs.next()){
            filterValues = FilterValues.get(rs.getInt("filter_values_id"),process_id);
        }
        return filterValues;
    }
    
    /**
     * Each Param is loaded once per process and then shared, so all callers see the same object;
     * the process must be registered by initPreparedStatements or addProcess.
     */
    public static Param get(int id,int process_id){
    	if(!INSTANCES.get(process_id).containsKey(id)){
    		INSTANCES.get(process_id).put(id,select(id,process_id,new Param()));
    	}
    	return INSTANCES.get(process_id).get(id);
    }
    
    /**
     * Reloads this object's fields from the database; needs param_id and process_id set.
     */
    public void refresh(){
        this.select(param_id,process_id,this);
    }
    
    /**
     * A null param_id means the row is new, so insert creates it and caches this object; otherwise
     * update writes the fields back. Both reload the row afterwards.
     */
    public void save(){
        if(param_id == null){
            this.insert(this);
        } else {
            this.update(this);
        }
    }
    public Integer getId(){
        return param_id;
    }
    
    /**
     * Setting an id makes save update that row instead of inserting a new one.
     */
    public void setId(int id){
    	param_id = id;
    }
    
    public Integer getProcess_id(){
        return process_id;
    }
    public void setProcess_id(Integer process_id){
        this.process_id = process_id;
    }
    public String getParam_name(){
        return param_name;
    }
    public void setParam_name(String param_name){
    	this.param_name = param_name;
    }
    public Integer getType(){
        return type;
    }
    public void setType(Integer type){
        this.type = type;
    }
    public Integer getPriority(){
        return priority;
    }
    public void setPriority(Integer priority){
        this.priority = priority;
    }
    public Integer getDefaultValueId(){
        return default_value_id;
    }
    public void setDefaultValueId(Integer default_value_id){
        this.default_value_id = default_value_id;
    }
    
    /**
     * Returns only the name, so lists and sorted output show parameters by name.
     */
    @Override
    public String toString(){
        return param_name;
    }

    /**
     * Orders Params by name ignoring case, e.g. "alpha" before "Beta"; this Param sorts before any
     * object that is not a Param.
     */
    @Override
    public int compareTo(Object other) {
            if(other instanceof Param) {
                    return (this.getParam_name().toLowerCase()).compareTo(((Param)other).getParam_name().toLowerCase());
            } else {
                    return -1;
            }
    }
}

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Workflow Master
 * 
 * The Database is used to handle the connection to the database server.
 * 
 */
public final class Database {

    /**
     * The actual connection to the database server that provides the means to
     * access the data used by the application.
     */
    private static Connection connection;

    /**
     * This field reflects the autoincrement convention to be used with the
     * database connection.
     */
    public static String autoIncrement;

    /**
     * This function is used to connect to the database on the given url. It
     * stores the connection.
     * 
     * @param url
     *            String with url, user- and password-information needed to
     *            connect to the database server.
     * 
     * @throws SQLException
     *             Error thrown if connection cannot be established on the given
     *             url.
     */
    public static void connect(String url) throws SQLException {
        // Replaces the shared connection. Statements prepared earlier stay bound to the connection
        // they were created on.
        connection = DriverManager.getConnection(url);
    }

    /**
     * This function is used to connect to the database on the given url.
     * 
     * @param url
     *            String with url, user- and password-information needed to
     *            connect to the database server.
     * @return The connection that was established by this function.
     * 
     * @throws SQLException
     *             Error thrown if connection cannot be established on the given
     *             url.
     */
    public static Connection tryConnection(String url) throws SQLException {
        // Unlike connect, the new connection is not stored; the caller owns it.
        return DriverManager.getConnection(url);
    }

    /**
     * This function can be used to obtain the database connection used by this
     * application.
     * 
     * @return The database connection used by this application.
     */
    public static Connection getConnection() {
        return connection;
    }

    /**
     * This function is used to execute the given query on the database
     * server.
     * 
     * @param sql
     *            The SQL-code of the statement that should be executed on the
     *            database server.
     * 
     * @return The result of the query.
     */
    public static DatabaseResult query(String sql) {
        try {
            return new DatabaseResult(getConnection().createStatement()
                    .executeQuery(sql));
        } catch (SQLException e) {
            // The checked SQLException is rethrown unchecked with its cause kept, so callers need
            // no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * This function is used to create a new statement that can be used to
     * execute queries on the database server.
     * 
     * @param sql
     *            The SQL-code of the statement that should be executed on the
     *            database server.
     * 
     * @return The requested prepared , database Statement.
     */
    public static DatabaseStatement prepareStatement(String sql) {
        try {
            // Generated keys are requested for every statement so the insert methods of the data
            // classes can read the new row id.
            PreparedStatement stmt = getConnection().prepareStatement(sql,
                    Statement.RETURN_GENERATED_KEYS);
            // The query timeout is in seconds, so 2 * 60 is two minutes.
            stmt.setQueryTimeout(2 * 60);
            return new DatabaseStatement(stmt);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This function is used to check which general application tables are
     * accessible on the database server. Missing tables are created.
     * 
     * @throws SQLException
     *             Error thrown if tables cannot be created or checked.
     */
    private static void checkGeneralTables() throws SQLException {

        // The CREATE TABLE statements below concatenate autoIncrement, so it must be set first.
        // SQLite spells the keyword AUTOINCREMENT and other servers use AUTO_INCREMENT.
        if (Options.getOption("dbtype").toLowerCase().contains("sqlite")) {
            autoIncrement = "AUTOINCREMENT";
        } else {
            autoIncrement = "AUTO_INCREMENT";
        }

        DatabaseMetaData dbm = getConnection().getMetaData();
        ResultSet tables = dbm.getTables(null, null, "process", null);
        // An empty metadata result means no table with this name exists, so it is created.
        // Existing tables are left unchanged.
        if (!tables.next()) {
            prepareStatement(
                    "CREATE TABLE process (process_id INTEGER PRIMARY KEY "
                            + autoIncrement
                            + ", process_name TEXT, executable TEXT, version TEXT, result_path TEXT, category TEXT)")
                    .execute();
        }

        tables = dbm.getTables(null, null, "wf_settings", null);
        if (!tables.next()) {
            prepareStatement(
                    "CREATE TABLE wf_settings (wf_settings_id INTEGER PRIMARY KEY "
                            + autoIncrement
                            + ", wf_id integer, db_stuff text, cluster_stuff text)")
                    .execute();
        }

        tables = dbm.getTables(null, null, "wf_to_process", null);
        if (!tables.next()) {
            prepareStatement(
                    "CREATE TABLE wf_to_process (wf_to_process_id INTEGER PRIMARY KEY "
                            + autoIncrement
                            + ", wf_id INTEGER, process_id INTEGER,filter_id INTEGER, previous_process_id INTEGER, next_process_id INTEGER, x_coord INTEGER, y_coord INTEGER)")
                    .execute();
        }

        tables = dbm.getTables(null, null, "workflow", null);
        if (!tables.next()) {
            prepareStatement(
                    "CREATE TABLE workflow (wf_id INTEGER PRIMARY KEY "
                            + autoIncrement + ", wf_name TEXT, opened BOOL)")
                    .execute();
        }

    }

    /**
     * This function initializes the array lists for the prepared statements of
     * all the different data objects.
     */
    private static void initPreparedStatementArrays() {
        DatabaseResult rs = Database.query("SELECT process_id FROM process");
        ArrayList<Integer> procIDs = new ArrayList<Integer>();
        while (rs.next()) {
            procIDs.add(rs.getInt(1));
        }

        // Every data class receives the same process id list. All of them prepare on the current
        // connection, so this must run after connect.
        Param.initPreparedStatements(procIDs);
        Filter.initPreparedStatements(procIDs);
        FilterValues.initPreparedStatements(procIDs);
        AllowedValue.initPreparedStatements(procIDs);
        JobParamValue.initPreparedStatements(procIDs);
        Job.initPreparedStatements(procIDs);
        Result.initPreparedStatements(procIDs);
        Process.initPreparedStatements(procIDs);
        Dependency.initPreparedStatements(procIDs);

    }

    /**
     * Loads the database driver, connects to the database with the given
     * credentials, retrying on failure, and initializes the prepared
     * statements.
     */
    public static void databaseConnectRoutine(String dbPath, String username,
            String password) {

        try {// Load the proper driver for the database server used
            // Loading the driver class registers it with DriverManager; if that fails the program
            // exits with an error.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            // dbPath must not already contain a query string, because this appends one starting
            // with '?'.
            dbPath += "?user=" + username + "&password=" + password;

        } catch (Exception e1) {
            e1.printStackTrace();
            System.exit(1);
        }

        // retry the connection every 100ms, exit after more than 20 failures
        boolean working = false;
        int errorCount = 0;
        while (!working) {
            try {
                // working is set before the attempt and reset only on SQLException, so the loop
                // ends after the first successful connect.
                working = true;
                connect(dbPath);
            } catch (SQLException e) {
                e.printStackTrace();
                working = false;
                try {
                    errorCount++;
                    // The program exits on the 21st failure, after 20 waits of 100 ms, roughly two
                    // seconds plus the time spent connecting.
                    if (errorCount > 20) {
                        System.exit(1);
                    }
                    Thread.sleep(100);
                } catch (Exception e1) {
                }
            }
        }

        // Must follow a successful connect, because every statement is prepared on the connection
        // and the process table is read.
        try {
            checkGeneralTables();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        initPreparedStatementArrays();
    }

}

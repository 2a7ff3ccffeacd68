/*
 * Shared fixture for the tests. connect drops and recreates the database backend_test once per run
 * and connects the application to it. The other methods each save one record with fixed filler
 * fields and return it. Records stay between tests, so each test makes its own processes and finds
 * them by id or by a name no other test uses.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The tests' own database, made fresh once per run. Location, user and password come from the
 * settings test.db.url, test.db.user and test.db.password (defaults: this machine, root, empty).
 */
public final class TestDatabase {

	public static final String SERVER = System.getProperty("test.db.url", "jdbc:mysql://localhost:3306/");
	public static final String USER = System.getProperty("test.db.user", "root");
	public static final String PASSWORD = System.getProperty("test.db.password", "");
	/**
	 * SERVER is kept apart from the database name because the drop and create run with no database
	 * selected.
	 */
	public static final String URL = SERVER + "backend_test";

	private static boolean connected = false;

	/** Makes the database fresh and connects once; the classes keep statements bound to it. */
	public static synchronized void connect() throws Exception {
		// The guard makes the drop and create happen once per run, even though every test class
		// calls connect in its BeforeClass.
		if (connected) {
			return;
		}
		// Loads the MySQL driver class so DriverManager can find it.
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection(SERVER + "?user=" + USER + "&password=" + PASSWORD);
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS backend_test");
			s.execute("CREATE DATABASE backend_test");
		}
		// Options are reset and dbtype set to mysql before databaseConnectRoutine, the same order
		// TuningExample uses.
		Options.reset();
		Options.setOption("dbtype", "mysql", true);
		Database.databaseConnectRoutine(URL, USER, PASSWORD);
		connected = true;
	}

	public static Process process(String name) {
		Process p = new Process();
		p.setName(name);
		p.setExecutable(name + ".jar");
		p.setResultPath("results");
		p.setVersion("1");
		p.setCategory("test");
		p.save();
		return p;
	}

	public static Param param(Process process, String name, int type) {
		Param p = new Param();
		p.setProcess_id(process.getId());
		p.setParam_name(name);
		p.setType(type);
		p.setPriority(1);
		p.setDefaultValueId(0);
		p.save();
		return p;
	}

	public static AllowedValue value(Param param, String value) {
		AllowedValue av = new AllowedValue();
		av.setProcess_id(param.getProcess_id());
		av.setParam_id(param.getId());
		av.setValue(value);
		av.setPriority(1);
		av.save();
		return av;
	}

	/** Adds process to the workflow after previous (null for the first). */
	public static WfToProcess link(Workflow wf, Process process, Process previous, int filterId) {
		WfToProcess link = new WfToProcess();
		link.setWf_id(wf.getId());
		link.setProcess_id(process.getId());
		// -1 stands for no neighbour; the next link is filled in when a later process is linked
		// after this one.
		link.setPrevious_process_id(previous == null ? -1 : previous.getId());
		link.setNext_process_id(-1);
		link.setFilter_id(filterId);
		link.setX_coord(0);
		link.setY_coord(0);
		link.save();
		if (previous != null) {
			// The previous process's link in this workflow is updated to point at the new process,
			// so links must be made in chain order.
			WfToProcess prevLink = WfToProcess.SelectByProcessAndWorkflow(previous.getId(), wf.getId());
			prevLink.setNext_process_id(process.getId());
			prevLink.save();
		}
		return link;
	}

	public static Workflow workflow(String name) {
		Workflow wf = new Workflow();
		wf.setName(name);
		wf.setOpened(true);
		wf.save();
		return wf;
	}

	/** A job of process after prevJob (null for none) with the given values, status and version. */
	public static Job job(Process process, Job prevJob, String status, String version, String resultPath,
			AllowedValue... values) {
		Job job = new Job();
		job.setProcessId(process.getId());
		// A predecessor sets both the previous process and the previous job; without one, both are
		// -1.
		job.setPrevProc(prevJob == null ? -1 : prevJob.getProcessId());
		job.setPrevJob(prevJob == null ? -1 : prevJob.getId());
		job.setResultPath(resultPath);
		job.setStatus(status);
		// The hash is hash plus the version, so all jobs of one version share a hash.
		job.setHashValue("hash" + version);
		job.setClusterID(0);
		job.setProcessVersion(version);
		job.save();
		for (AllowedValue av : values) {
			JobParamValue pv = new JobParamValue();
			pv.setProcessId(process.getId());
			pv.setJob(job.getId());
			// Each value's param comes from the AllowedValue itself.
			pv.setParam(av.getParam_id());
			pv.setValue(av.getId());
			pv.save();
		}
		return job;
	}

	public static Result result(Job job, AllowedValue objective, String value) {
		Result r = new Result();
		r.setProcessId(job.getProcessId());
		r.setJob(job);
		r.setObjective_id(objective.getId());
		r.setValue(value);
		r.save();
		return r;
	}
}

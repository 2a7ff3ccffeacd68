/*
 * Sets up a runnable example by connecting to a MySQL database, saving a process with an objective
 * param and a numeric param alpha, and saving one added job whose alpha is the allowed value 0.5.
 * It then writes that job's parameter XML, which holds alpha and the job's result path. Last, it
 * prints the comma-separated argument line, with the user and password passed through
 * Options.encrypt. The steps must run in this order because each saved record's id feeds the next:
 * the process id goes into both params and the job, and the job and param ids go into the
 * JobParamValue.
 */
import java.io.File;
import java.nio.file.Files;

/**
 * Example front end: defines a process with one param, adds a job for it, writes the job's
 * parameter file and prints the argument line that starts UFRunner on the job.
 * 
 * Arguments: <database location> <user> <password> <folder for the job's files> <job jar>
 */
public class TuningExample {

	public static void main(String[] args) throws Exception {
		String db = args[0], user = args[1], password = args[2];
		// Made absolute so that the stored process and the printed line do not depend on this
		// program's working directory.
		String folder = new File(args[3]).getAbsolutePath();
		String jar = new File(args[4]).getAbsolutePath();
		new File(folder).mkdirs();

		Options.reset();
		Options.setOption("dbtype", "mysql", true);
		Database.databaseConnectRoutine(db, user, password);

		// The current time in milliseconds serves as the version, so each run gets a fresh version
		// and a fresh file prefix.
		String version = Long.toString(System.currentTimeMillis());
		Process process = new Process();
		process.setName("example");
		process.setExecutable(jar);
		process.setResultPath(folder);
		process.setVersion(version);
		process.setCategory("examples");
		process.save();

		Param objective = new Param();
		objective.setProcess_id(process.getId());
		objective.setParam_name(Param.OBJECTIVE);
		objective.setType(Param.PARAM_TYPE_CATEGORICAL);
		objective.setPriority(0);
		objective.setDefaultValueId(0);
		objective.save();

		Param alpha = new Param();
		alpha.setProcess_id(process.getId());
		alpha.setParam_name("alpha");
		alpha.setType(Param.PARAM_TYPE_NUMERIC);
		alpha.setPriority(1);
		alpha.setDefaultValueId(0);
		alpha.save();
		// Gets the AllowedValue for 0.5 of alpha; its id goes into the JobParamValue and its text
		// into the XML.
		AllowedValue value = Param.selectAllowedValueWithValue(alpha.getId(), process.getId(), "0.5");

		// the job's files share the prefix <process>_<version>_<n>
		String prefix = folder + File.separator + "example_" + version + "_1";
		Job job = new Job();
		job.setProcessId(process.getId());
		job.setPrevProc(-1);
		job.setPrevJob(-1);
		job.setResultPath(prefix + "_result");
		job.setStatus(Job.STATUS_ADDED);
		job.setHashValue("alpha=0.5");
		job.setClusterID(0);
		job.setProcessVersion(version);
		job.save();

		JobParamValue paramValue = new JobParamValue();
		paramValue.setProcessId(process.getId());
		paramValue.setJob(job.getId());
		paramValue.setParam(alpha.getId());
		paramValue.setValue(value.getId());
		paramValue.save();

		String xml = prefix + "_parameters.xml";
		Files.write(new File(xml).toPath(), ("<parameters>\n    <alpha>" + value.getValue()
				+ "</alpha>\n    <resultPath>" + job.getResultPath() + "</resultPath>\n</parameters>\n").getBytes());

		System.out.println("process " + process.getId() + ", job " + job.getId());
		System.out.println(db + "," + Options.encrypt(user) + "," + Options.encrypt(password) + "," + job.getId()
				+ "," + process.getId() + "," + jar + "," + xml + "," + prefix + "_log.txt,256");
	}
}

/*
 * Launches a job's jar in a separate JVM and records the outcome in the database. The arguments
 * are split at commas and the database connection is opened. The job is marked started, and the
 * connection is closed while the external command runs. Afterwards it reconnects and either marks
 * the job failed or reads the first matching CSV result file into Result rows. Every failure path
 * saves the failed status and ends by throwing an exception that carries the collected error text.
 */
import java.io.File;
import java.util.HashMap;

//Runs a job's jar as a separate process and stores the results it writes.
//The arguments are joined and then split at commas, in this order:
//0. database location
//1. database user (encrypted)
//2. database password (encrypted)
//3. jobId of the job to be run
//4. processId
//5. jar-file
//6. xml-file
//7. log file
//8. Xmx
public final class UFRunner {

	public static void main(String... args) throws Exception {
		System.out.println("Starting UFRunner");
		// Each argument is prefixed with a quote, a space and a quote, and the first such prefix
		// is then removed; the tokens a,b and c become a,b" "c, which splits into a and b" "c.
		String argsCollapsed = "";
		for (int j = 0; j < args.length; j++) {
			argsCollapsed += "\"" + " " + "\"" + args[j];
		}
		argsCollapsed = argsCollapsed.replaceFirst("\" \"", "");

		String argParts[] = argsCollapsed.split(",");

		// i advances once per read, so reordering these lines shifts which part each variable
		// receives; fewer than nine parts makes one of these reads throw
		// ArrayIndexOutOfBoundsException.
		int i = 0;
		String db = argParts[i++];
		String dbUser = argParts[i++];
		String dbPassword = argParts[i++];
		System.out.println("db: " + db);
		dbUser = Options.decrypt(dbUser);
		dbPassword = Options.decrypt(dbPassword);
		String jobId = argParts[i++];
		String processId = argParts[i++];
		String jar = argParts[i++];
		String conf = argParts[i++];
		String log = argParts[i++];
		System.out.println("log: " + log);
		String xmx = argParts[i++];

		System.out.println(jobId);
		System.out.println(processId);
		System.out.println(jar);
		System.out.println(conf);
		System.out.println(log);
		System.out.println(xmx);

		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Trying to connect");
		// no options file is loaded: the database type comes from the location (jdbc:mysql:...)
		Options.reset();
		Options.setOption("dbtype", db.split(":")[1], true);

		Database.databaseConnectRoutine(db, dbUser, dbPassword);
		System.out.println("Successfully connected");

		// Both ids are parsed from the arguments, so a non-numeric jobId or processId throws
		// NumberFormatException before any status is saved.
		Job job = Job.get(Integer.parseInt(jobId), Integer.parseInt(processId));
		Process curProcess = Process.get(Integer.parseInt(processId));

		SysCommandExecutor sce = new SysCommandExecutor();
		boolean jobFailed = false;
		String errorMsg = "";
		// This is the cause of the final exception; it stays this empty placeholder when the only
		// failure is a missing result file.
		Exception error = new Exception();
		try {
			job.setStatus(Job.STATUS_STARTED);
			job.setProcessId(Integer.parseInt(processId));
			job.save();
			// The connection stays closed while the external command runs and is opened again once
			// it returns.
			Database.getConnection().close();
			// Heap size is given in megabytes, e.g. an xmx of 2048 gives -Xmx2048m, and the
			// command string ends by redirecting standard output to the log path.
			String cmd = "java -Xmx" + xmx + "m -jar " + jar + " " + conf + " > "
					+ log;
			int exitCode = sce.runCommand(cmd);
			// The command's error output is appended even on success, so any later failure message
			// begins with whatever the command wrote there.
			errorMsg += sce.getCommandError() + "\n";

			Database.databaseConnectRoutine(db, dbUser, dbPassword);

			if (exitCode != 0) {
				error = new Exception(sce.getCommandError());
				jobFailed = true;
				job.setStatus(Job.STATUS_FAILED);
				job.save();
			}

			if (!jobFailed) {
				// The stored result path is treated as a prefix: its directory is everything
				// before the last delimiter, so /out/run7 scans /out and accepts /out/run7_a.csv.
				String path = job.getResultPath().substring(0,
						job.getResultPath().lastIndexOf(Tools.OS_DELIMITER));
				File[] fileArray = new File(path).listFiles();
				boolean resultFound = false;
				System.out.println("Scanning Files");
				// only the first matching csv file is used
				for (File f : fileArray) {
					if (f.getAbsolutePath().startsWith(job.getResultPath())
							&& f.getAbsolutePath().endsWith(".csv")) {
						job.setResultPath(f.getAbsolutePath());
						HashMap<String, String> results = ResultsParser.parseResults(job.getResultPath());
						Param objParam = Process.selectObjectiveParameter(curProcess.getId());
						for (String objFctName : results.keySet()) {
							System.out.println("Saving results for " + objFctName);
							Result res = new Result();
							res.setJob(job);
							res.setProcessId(curProcess.getId());
							// Looks up the objective parameter's allowed value named after the
							// objective function; a missing one is created with priority 1 and
							// saved, so the result can reference its id.
							AllowedValue objValue = AllowedValue.getAllowedValueWithValue(curProcess.getId(), objParam, objFctName);
							int objValueId = -1;
							if (objValue == null){ 
								objValue = new AllowedValue();
								objValue.setParam_id(objParam.getId());
								objValue.setPriority(1);
								objValue.setProcess_id(curProcess.getId());
								objValue.setValue(objFctName);
								objValue.save();
								objValueId = objValue.getId();
							}
							else objValueId = objValue.getId();
							res.setObjective_id(objValueId);		
							res.setValue(results.get(objFctName));
							res.save();
						}
						resultFound = true;
						break;
					}
				}

				if (resultFound) {
					System.out.println("Result File Found");
					job.setStatus(Job.STATUS_FINISHED);
					job.save();
				}
				else {
					jobFailed = true;
					errorMsg += "\nERROR FROM UFRUNNER: Result File not Found";
					System.out.println("Result File not Found");
					job.setStatus(Job.STATUS_FAILED);
					job.save();
				}

			}

		} catch (Exception e) {
			// Any exception in the steps above, including a failed save, marks the job failed and
			// becomes the cause of the final exception.
			e.printStackTrace();
			error = e;
			errorMsg += e + "\n";
			jobFailed = true;
			job.setStatus(Job.STATUS_FAILED);
			job.save();
		} finally {
			// The connection is closed on every path, and only after that is a failure reported by
			// throwing.
			Database.getConnection().close();

		}
		if (jobFailed)
			throw new Exception(errorMsg, error);

	}

}

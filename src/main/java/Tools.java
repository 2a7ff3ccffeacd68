/*
 * Static helpers for the runner: operating system checks and separators, number formatting, and
 * calls to command-line tools that read a network drive's remote name, a cluster job's state and
 * the user's domain. It builds a job submit command whose redirected output files
 * parseOutputFromSubmitCommand later reads with the same prefix, and extracts zip archives while
 * keeping every entry inside the destination folder. The remaining methods are small string, list
 * and stream helpers.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Tools {


	/**
	 * Fixed at class load; any os.name other than exactly "linux" (lowercased) gets the Windows
	 * separators.
	 */
	public static final char 	OS_DELIMITER  	= (isLinux() ? '/' : '\\');
	public static final char 	OS_CP_CONCAT 	= (isLinux() ? ':' : ';');
	public static final String[]runnerLibs		=new String[]{"UFRunner.jar",
																"guava-r07.jar",
																"jdom.jar",
																"mysql-connector-java-5.1.13-bin.jar",
																"org.eclipse.equinox.common.jar",
																"org.eclipse.swt.win32.jar",
																"sqlite-jdbc-3.7.2.jar"};
	
	/**
	 * The en_US locale gives a dot as decimal separator; the pattern has no grouping and keeps up
	 * to nine fraction digits without trailing zeros, so 0.5 prints "0.5" and 1/3 prints
	 * "0.333333333".
	 */
	public static DecimalFormat getFormat() {
		Locale l = new Locale("en", "US");
		NumberFormat nf = NumberFormat.getNumberInstance(l);
		
		DecimalFormat df = (DecimalFormat)nf;
		df.applyPattern("#.#########");
		
		return df;
	}
	
	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().equals("linux");
	}
	
	public static boolean isWindows(){
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}
	
	public static String getSystemLanguage() {
		return System.getProperty("user.language");
	}
	
	/**
	 * A missing dbtype option counts as empty, giving false.
	 */
	public static boolean isMySQL() {
		String dbType = "";
		if (Options.getOption("dbtype") != null) {
			dbType = Options.getOption("dbtype");
		}
		return dbType.contains("mysql");
	}
	
	/**
	 * Duplicates are dropped through the set, and the order of the returned list is not kept.
	 */
	public static <T> ArrayList<T> unionArrayLists(ArrayList<T> one, ArrayList<T> two) {
		HashSet<T> result = new HashSet<T>();
		result.addAll(one);
		result.addAll(two);
		return new ArrayList<T>(result);
	}
	
	/**
	 * Throws ClassCastException on the first element that is not an instance of clazz.
	 */
	public static <T> List<T> castList(Class<? extends T> clazz, Collection<?> c) {
	    List<T> r = new ArrayList<T>(c.size());
	    for(Object o: c)
	      r.add(clazz.cast(o));
	    return r;
	}
	
	/**
	 * Runs the system's net use command for the drive and reads its output.
	 */
	public static String getUNC(String netDrive) throws IOException {
		java.lang.Process p = Runtime.getRuntime().exec("net use " + netDrive);
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		
		String s = null;
		String unc = null;
		while((s = in.readLine()) != null){
			// substring(12) skips the label part of the line; if several lines match, the last one
			// wins, and null is returned when none does.
			if(s.startsWith("Remotename"))
				unc = s.substring(12).trim();
		}
		in.close();
		
		return unc;
	}
	
	public static String getJobStatusFromCluster(Integer jobID) {
		String cluster = "";
		
		if (Options.getOption("cluster") != null) {
			cluster = Options.getOption("cluster");
		}
		
		String command = "job view " + jobID + " /scheduler:" + cluster;
		String result = "";
		
		
		try {
			Runtime r = Runtime.getRuntime();
			java.lang.Process p = r.exec(command);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				// The last line containing "State" is kept.
				if (inputLine.contains("State")) {
					result = inputLine;
				}
			}
			in.close();
			
		} catch (Exception e) {
			System.out.println(e);
		}
		
		// For a line such as "State : Finished" the part after " : " gives "Finished".
		String[] split = result.split(" : ");
		
		// no state line, or a failed command, gives an empty status
		String status = split.length > 1 ? split[1].trim() : "";
	
		return status;
	}
	
	public static String getUserDomain() {
		String result = "";
		
		try {
			Runtime r = Runtime.getRuntime();
			// Asks the shell for the USERDOMAIN environment variable and keeps its last output
			// line.
			java.lang.Process p = r.exec("cmd.exe /C echo %USERDOMAIN%");
			
			BufferedReader in = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				result = inputLine;
			}
			in.close();
			
		} catch (Exception e) {
			System.out.println(e);
		}
		
		// The trailing backslash lets the result prefix a user name; if the command fails, only
		// "\" is returned.
		return result + "\\";
	}
	
	public static String getJobIdFromString(String idString) {
		if (idString == null) {
			return null;
		}
		
		if (idString.equals("")) {
			return null;
		}
		
		// The id is taken from two characters after the first colon (skipping ": ") up to the last
		// dot, so "ID: 42." yields "42"; text that does not parse as an int gives null.
		int first = idString.indexOf(":");
		int last = idString.lastIndexOf(".");
		String id;
		
		if (first >= 0 && last >= 0) {
			id = idString.substring(first+2, last);
			
			try {
				Integer.parseInt(id);
			} catch (NumberFormatException e) {
				return null;
			}
			
			return id;
		} else {
			return null;
		}
	}	
	
	/**
	 * The domain from getUserDomain is prefixed to the user name both in the submit arguments and
	 * in the credential.
	 */
	public static String createJobSubmitWithGivenUserAndPass(String username, String password, String cluster, String template, String jobFile, String redirectOutput) {
		String domain = getUserDomain();
		// a quote inside a quoted PowerShell string is written twice
		username = username.replace("'", "''");
		password = password.replace("'", "''");
		
		String command = "cmd /C powershell start job 'submit";
		command = command + " /user:" + domain + username;
		command = command + " /password:" + password;
		command = command + " /jobfile:" + jobFile;
		command = command + " /jobtemplate:" + template;
		command = command + " /scheduler:" + cluster;
		command = command + "'";
		command = command + " -Credential (New-Object System.Management.Automation.PSCredential -ArgumentList @('";
		command = command + domain + username + "'"; 
		command = command + ", (ConvertTo-SecureString -String '";
		command = command + password + "'";
		// Output and errors go to redirectOutput plus "Output.txt" and "Error.txt", the names
		// parseOutputFromSubmitCommand reads for the same prefix.
		command = command + " -AsPlainText -Force))) -RedirectStandardOutput '";
		command = command + redirectOutput + "Output.txt'"; 
		command = command + " -RedirectStandardError '";
		command = command + redirectOutput + "Error.txt'";
		
		return command;
	}
	
	/**
	 * Returns a pair of flag and detail: "true" with the job id (which may be null), or "false"
	 * with an error line; if both files are empty or unreadable, both entries stay "".
	 */
	public static String[] parseOutputFromSubmitCommand (String filename) {
		String[] value = new String[2];
		value[0] = "";
		value[1] = "";
		
		ArrayList<String> outputFile = new ArrayList<String>();
		ArrayList<String> errorFile = new ArrayList<String>();
		
		try {
			String strLine = "";
			
			FileInputStream fstream = new FileInputStream(filename + "Output.txt");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			while ((strLine = br.readLine()) != null) {
				outputFile.add(strLine);
			}
			
			in.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		
		try {
			String strLine = "";
			
			FileInputStream fstream = new FileInputStream(filename + "Error.txt");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			while ((strLine = br.readLine()) != null) {
				errorFile.add(strLine);
			}
			
			in.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}		
		
		boolean readError = true;
		for (int i = 0; i < outputFile.size(); i++) {
			if (outputFile.get(i).contains("Job has been submitted")) {
				value[0] = "true";
				readError = false;
				value[1] = getJobIdFromString(outputFile.get(i));
				break;
			}
		}
		
		if (readError) {
			// only the first line is reported as the error, from the error file when it has one
			ArrayList<String> errorLines = errorFile.isEmpty() ? outputFile : errorFile;
			for (int i = 0; i  < errorLines.size(); i++) {
				value[0] = "false";
				value[1] = errorLines.get(i);
				break;
			}
		}
	
		return value;
	}
	
	/**
	 * Accepts anything Double.parseDouble accepts, including "1e3", "NaN" and "Infinity".
	 */
	public static boolean isReal(String s) {
		try 
		  { 
		    Double.parseDouble(s); 
		  } 
		  catch(NumberFormatException nfe) 
		  { 
		    return false; 
		  } 
		  return true; 
	}
	
	public static boolean isInteger(String s) {
		// Matches the whole string as either an optionally signed number without leading zeros or
		// a run of zeros only, so "+12" and "000" pass while "007" and "-0" fail.
		return s.matches("[+-]?([1-9][0-9]*)|0+");
	}
	
	/**
	 * Joins each library under the shared folder with the classpath separator and no trailing
	 * separator, for example "/share/A.jar:/share/B.jar" on Linux.
	 */
	public static String getRunnerString(){
		String result = "";
		String sharedFolder=Options.getOption("sharedFolder");
		sharedFolder=sharedFolder+ OS_DELIMITER;
		
		for (int current=0; current<runnerLibs.length; ++current) {
			if (current < runnerLibs.length-1) {
				result = result + sharedFolder + runnerLibs[current] + OS_CP_CONCAT;
			} else {
				result = result + sharedFolder + runnerLibs[current];
			}
		} 
		
		return result;
	}
	
	public static String getDateFromVersionNumber(String versionNumber){
		// The version number is read as milliseconds since the epoch and formatted in the default
		// time zone.
		long dateLong = Long.parseLong(versionNumber);
		DateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String formattedDate = f.format(new Date(dateLong));

		return formattedDate;
	}
	
	/**
	 * index counts from 1 and returns -1 if there are fewer occurrences or index is 0;
	 * nthIndexOf("a.b.c", ".", 2) returns 3.
	 */
	public static int nthIndexOf(String string, String token, int index) {
	    int j = -1;

	    for (int i = 0; i < index; i++) {
	        j = string.indexOf(token, j+1);    
	        if (j == -1) break;
	    }

	    return j;
	}
	
	/**
	 * Copies until read returns -1 and then closes both streams, so the caller must not use either
	 * stream afterwards.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		
		while((len = in.read(buffer)) >= 0)
		out.write(buffer, 0, len);
		
		in.close();
		out.close();
	}

	public static final void unzip(String filepath, String destPath) {
		try {
			ZipFile zipFile = new ZipFile(filepath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				
				// Entries whose resolved path leaves destPath come back null and are skipped.
				File target = entryTarget(destPath, entry.getName());
				if (target == null) {
					System.err.println("Skipping entry outside of destination: " + entry.getName());
					continue;
				}
				
				if(entry.isDirectory()) {
					// Assume directories are stored parents first then children.
					System.err.println("Extracting directory: " + entry.getName());
					// mkdir creates only one level, so parent folders must already exist.
					target.mkdir();
					continue;
				}
				
				System.err.println("Extracting file: " + entry.getName());
				// The target's parent folder must already exist, which holds when folder entries
				// come before their files.
				copyInputStream(zipFile.getInputStream(entry),
				new BufferedOutputStream(new FileOutputStream(target)));
			}
			
			zipFile.close();
		} catch (IOException ioe) {
		System.err.println("Unhandled exception:");
		ioe.printStackTrace();
		return;
		}
	}
	
	private static File entryTarget(String destPath, String entryName) throws IOException {
		// Canonical paths resolve ".." and links, so an entry such as "../x" under "/out" resolves
		// to "/x" and is rejected.
		String basePath = new File(destPath + "/").getCanonicalPath();
		File target = new File(destPath + "/" + entryName);
		String targetPath = target.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/out2" from passing a prefix check
		// against "/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			return null;
		}
		return target;
	}
}

import java.io.IOException;

/**
 * Runs a command line through the system shell and keeps what the command wrote
 * to its output and error streams.
 */
public class SysCommandExecutor {

	private StringBuffer fCmdError = null;

	/**
	 * Runs the command line, which may hold a shell redirection, and waits for
	 * it and for the readers of both its streams.
	 * 
	 * @param commandLine
	 *            The command line to run.
	 * @return The exit code of the command.
	 */
	public int runCommand(String commandLine) throws IOException, InterruptedException {
		String[] shell = Tools.isWindows() ? new String[] { "cmd", "/C", commandLine }
				: new String[] { "sh", "-c", commandLine };
		java.lang.Process process = Runtime.getRuntime().exec(shell);
		fCmdError = new StringBuffer();
		// the output is read so that the command never blocks on a full pipe
		AsyncStreamReader outReader = new AsyncStreamReader(process.getInputStream(), new StringBuffer());
		AsyncStreamReader errReader = new AsyncStreamReader(process.getErrorStream(), fCmdError);
		outReader.start();
		errReader.start();
		int exitCode = process.waitFor();
		outReader.join();
		errReader.join();
		return exitCode;
	}

	/**
	 * @return What the last command wrote to its error stream.
	 */
	public String getCommandError() {
		return fCmdError.toString();
	}

}

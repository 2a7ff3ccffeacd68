import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class implements an asynchronous command output reader. It runs in a
 * separate thread and uses a StringBuffer as a command output buffer. The
 * communication with other classes is done by setting and initializing the
 * buffer object of the AsyncStreamReader class.
 */
class AsyncStreamReader extends Thread {

    /**
     * A StringBuffer used as a command output buffer. This variable is
     * initialized in the constructor
     */
    private StringBuffer fBuffer = null;

    /**
     * Stream from which the command output is read. This variable is
     * initialized in the constructor
     */
    private InputStream fInputStream = null;

    /**
     * Whether to stop the reading. This variable is used in the reading to
     * enable the asynchronous stop.
     */
    private volatile boolean fStop = false;

    /**
     * The constructor of the AsyncStreamReader class.
     * 
     * @param inputStream
     *            Input stream from which the command output is read.
     * @param buffer
     *            The StringBuffer used as the buffer for the output.
     */
    public AsyncStreamReader(InputStream inputStream, StringBuffer buffer) {
        fInputStream = inputStream;
        fBuffer = buffer;
    }

    /**
     * This method is called when the thread is started and initiates the
     * reading of the command output stream. Exceptions are ignored.
     */
    @Override
    public void run() {
        // Any exception ends the thread silently. The buffer keeps whatever was appended before
        // the failure.
        try {
            readCommandOutput();
        } catch (Exception e) {
        }
    }

    /**
     * This method is used to stop the reading of the command output stream.
     */
    public void stopReading() {
        // Checked only between characters, so a read that is blocked waiting for input is not
        // interrupted by this.
        fStop = true;
    }

    /**
     * This method reads the command output stream character by character and
     * appends it to the buffer, skipping leading '?' characters, until the
     * stream ends or the reading is stopped.
     * 
     * @throws IOException
     *             An exception caused by a problem while reading the stream.
     */
    private void readCommandOutput() throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        BufferedReader bufOut = new BufferedReader(new InputStreamReader(
                fInputStream));
        char c = 0;
        int read;
        boolean started = false;
        while (!fStop && ((read = bufOut.read()) != -1)) {
            c = (char) read;
            // Only leading '?' characters are dropped. Once any other character is appended, later
            // '?' are kept, so "??ab?" becomes "ab?".
            if (started || !String.valueOf(c).equals("?")) {
                fBuffer.append(c);
                started = true;
            }
        }
        // Closing the reader also closes the wrapped input stream.
        bufOut.close();
    }

}

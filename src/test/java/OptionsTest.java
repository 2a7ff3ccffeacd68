/*
 * Tests Options in four areas. It loads an XML file with case-insensitive keys and a sweep
 * attribute, then saves and reloads it. It checks that decrypt round-trips encrypt. Last, it
 * checks that a result saved under a German locale is read back by ResultsParser with a decimal
 * point.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void connect() throws Exception {
		// sets up the shared options the other tests rely on; loadXML adds to them
		TestDatabase.connect();
	}

	@Test
	public void loadSetSaveAndSweepOverOneAttribute() throws Exception {
		File xml = folder.newFile("options.xml");
		Files.write(xml.toPath(), ("<options>\n <Sweep1>learningRate</Sweep1>\n <learningRate>0.1</learningRate>\n"
				+ " <LEARNINGRATE>0.2</LEARNINGRATE>\n <Name>net</Name>\n</options>\n").getBytes());
		// Both learningRate and LEARNINGRATE load under one lower-cased key: getOption gives the
		// later 0.2, while the sweep values list both, 0.1 then 0.2.
		Options.loadXML(xml.getPath());

		assertEquals("net", Options.getOption("NAME"));
		assertEquals("0.2", Options.getOption("learningrate"));
		assertEquals(Arrays.asList("0.1", "0.2"), Options.getSweep1Values());
		assertEquals("learningrate", Options.getSweepAttribute1Name());
		Options.setSweepAttribute1Value("0.1");
		assertEquals("0.1", Options.getOption("learningRate"));

		Options.setOption("name", "renamed", true);
		Options.setOptionList("layers", new ArrayList<String>(Arrays.asList("2", "3")), true);
		// The test reads xml afterwards, so it expects saveXml to write into the file it loaded.
		Options.saveXml("options");
		String saved = new String(Files.readAllBytes(xml.toPath()));
		Options.setOption("name", "changed", true);
		// Loading adds to what is already set rather than replacing it: name, set to changed,
		// keeps that value and gains renamed from the file, and layers 2, 3 becomes 2, 3, 2, 3.
		Options.loadXML(xml.getPath());
		assertEquals(Arrays.asList("changed", "renamed"), Options.getOptionList("name"));
		assertEquals(Arrays.asList("2", "3", "2", "3"), Options.getOptionList("layers"));
		assertEquals(true, saved.contains("<layers>3</layers>"));
	}

	@Test
	public void decryptGivesBackTheEncryptedText() {
		for (String text : new String[] { "root", "", "p@ss word,1" }) {
			assertEquals(text, Options.decrypt(Options.encrypt(text)));
		}
	}

	@Test
	public void savedResultIsParsedWithADecimalPoint() throws Exception {
		String path = folder.getRoot() + "/job_result";
		Locale locale = Locale.getDefault();
		try {
			// German DecimalFormat writes 0,9000
			Locale.setDefault(Locale.GERMANY);
			Options.saveResultToFile(path, "accuracy", 0.9);
		} finally {
			Locale.setDefault(locale);
		}
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("accuracy", "0.9000");
		assertEquals(expected, ResultsParser.parseResults(path + ".csv"));
	}
}

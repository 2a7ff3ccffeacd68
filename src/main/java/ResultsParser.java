/*
 * Reads a whole text file into memory and collects each line starting with "@result" as a
 * name/value pair split on semicolons. The second field is the name and the third is the value,
 * with commas turned into dots, so "@result;f1;3,5" maps f1 to "3.5". Later lines with the same
 * name overwrite earlier ones. Any exception is printed and the pairs gathered so far are
 * returned.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultsParser {

	public static HashMap<String, String> parseResults(String filename) {
		HashMap<String, String> results = new HashMap<String, String>();
		String value = "";
		String fctName = "";
		
		try {
			ArrayList<String> all = new ArrayList<String>();
			String strLine = "";
			
			FileInputStream fstream = new FileInputStream(filename);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			while ((strLine = br.readLine()) != null) {
				all.add(strLine);
			}
			in.close();
			
			// A matching line with fewer than three fields throws inside the loop, which ends
			// parsing and keeps only earlier pairs.
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).startsWith("@result")) {
					fctName = getFctName(all.get(i));
					value = getValue(all.get(i));
					results.put(fctName, value);
				}
			}
			
			return results;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Error: " + e.getMessage());
		}
		
		return results;
	}
	
	public static String getValue(String line) {
		String[] parts = line.split(";");
		String temp = parts[2];
		temp = temp.replace(",", ".");
		return temp;
	}
	
	public static String getFctName(String line) {
		String[] parts = line.split(";");
		String temp = parts[1];
		temp = temp.replace(",", ".");
		return temp;
	}
}

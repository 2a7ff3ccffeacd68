/*
 * Keeps a static, process-wide store of named settings read from a flat XML file, where each
 * lower-cased tag name maps to the texts of every element with that name, in order. loadXML fills
 * the store and remembers the file. The setters add or replace values and mark the store dirty,
 * and saveXml writes it back to that file only when something was set. getOption returns the last
 * value of a list, except while a sweep is active: getSweep1Values/getSweep2Values pick the swept
 * attribute named by the sweep1/sweep2 options, and the setSweepAttribute…Value calls then make
 * getOption answer with the given value for that attribute.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class Options {

	/**
	 * Keyed by lower-cased tag; each list keeps values in the order they were loaded or set, and
	 * the map stays null until reset or loadXML creates it.
	 */
	private static HashMap<String,ArrayList<String>> options;
	/**
	 * Turned on by either sweep value setter and never turned off here; while on, getOption
	 * answers for the swept attribute names instead of the store.
	 */
	private static boolean sweepActive = false;
	/**
	 * Stays empty until getSweep1Values finds the named attribute; while empty,
	 * setSweepAttribute1Value does not activate the sweep.
	 */
	private static String sweep1Attribute = "";
	private static String sweep2Attribute = "";
	private static String sweep1AttributeValue = null;
	private static String sweep2AttributeValue = null;
	/**
	 * Set by loadXML and used by saveXml as the output path.
	 */
	private static String filename = null;
	
	private Options(){
		
	}

	/**
	 * Merges into the existing store rather than replacing it, so loading two files appends the
	 * second file's values after the first's; call reset first for a clean load. nextTag moves to
	 * the root element, and the loop then treats every start element below it as one option;
	 * getElementText needs text-only content, so a nested element ends the load with an
	 * XMLStreamException.
	 */
	public static void loadXML(String XMLFile) throws XMLStreamException, FileNotFoundException{
		if(options == null){
			Options.reset();
		} 
		filename = XMLFile;
		XMLInputFactory factory=XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader reader=factory.createXMLStreamReader(new FileInputStream(XMLFile));
		reader.nextTag();
		String name;
		String text;
		while(reader.hasNext()){
			reader.next();
			if(reader.isStartElement()){
				// Lower-casing here matches the lower-casing in every lookup, so <Seed> and <seed>
				// share one list.
				name = reader.getLocalName().toLowerCase();
				text = reader.getElementText();
				if(options.containsKey(name)){
					options.get(name).add(text);
				} else {
					ArrayList<String> newEntry = new ArrayList<String>();
					newEntry.add(text);
					options.put(name, newEntry);
				}
			}
		}
	}

	/**
	 * Sweep overrides are checked first, ignoring case; otherwise the last value wins, e.g. after
	 * loading <runs>5</runs><runs>8</runs> it returns 8. Unknown tags give null.
	 */
	public static String getOption(String tag){
		if(sweepActive && tag.equalsIgnoreCase(sweep1Attribute)){
			return sweep1AttributeValue;
		} else if(sweepActive && tag.equalsIgnoreCase(sweep2Attribute)){
			return sweep2AttributeValue;
		}
		ArrayList<String> list;
		tag = tag.toLowerCase();
		if(options.containsKey(tag)){
			list = options.get(tag);
			int lastPosition = list.size()-1;
			return list.get(lastPosition);
		} else {
			return null;
		}
	}

	/**
	 * With deleteAllOthers the tag ends up holding only this value; without it the value is
	 * appended and, being last, becomes what getOption returns. Either way the store is marked for
	 * saving.
	 */
	public static void setOption(String tag, String value, boolean deleteAllOthers){
		tag = tag.toLowerCase();
		if(options.containsKey(tag)){
			if(deleteAllOthers){
				options.remove(tag);
				ArrayList<String> newValues = new ArrayList<String>();
				newValues.add(value);
				options.put(tag, newValues);
			} else {
				options.get(tag).add(value);
			}
		} else {
			ArrayList<String> newValues = new ArrayList<String>();
			newValues.add(value);
			options.put(tag, newValues);
		}
		needToSave = true;
	}

	/**
	 * Works like setOption for a whole list: values are copied in order and either replace or
	 * extend the tag's existing list, and the store is marked for saving.
	 */
	public static void setOptionList(String tag, ArrayList<String> valueList, boolean deleteAllOthers){
		tag = tag.toLowerCase();
		if(options.containsKey(tag)){
			if(deleteAllOthers){
				options.remove(tag);
				ArrayList<String> newValues = new ArrayList<String>();
				for(String value : valueList){
					newValues.add(value);
				}
				options.put(tag, newValues);
			} else {
				for(String value : valueList){
					options.get(tag).add(value);
				}
			}
		} else {
			ArrayList<String> newValues = new ArrayList<String>();
			for(String value : valueList){
				newValues.add(value);
			}
			options.put(tag, newValues);
		}
		needToSave = true;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change the store without
	 * marking it for saving.
	 */
	public static ArrayList<String> getOptionList(String tag){
		tag = tag.toLowerCase();
		if(options.containsKey(tag)){
			return options.get(tag);
		} else {
			return null;
		}
	}

	/**
	 * The sweep1 option holds the name of another option; if that option exists, its name is
	 * remembered as the swept attribute and its whole value list is returned, e.g. sweep1=lr with
	 * lr values 0.1 and 0.2 gives [0.1, 0.2]. Must run before setSweepAttribute1Value, which does
	 * nothing until an attribute is remembered.
	 */
	public static ArrayList<String> getSweep1Values(){
		String tag = getOption("sweep1");
		if(tag == null){
			return null;
		}
		tag = tag.toLowerCase();
		if(options.containsKey(tag)){
			sweep1Attribute = tag;
			return options.get(tag);
		} else {
			return null;
		}
	}
	
	/**
	 * Mirror of getSweep1Values for the sweep2 option and the second swept attribute.
	 */
	public static ArrayList<String> getSweep2Values(){
		String tag = getOption("sweep2");
		if(tag == null){
			return null;
		}
		tag = tag.toLowerCase();
		if(options.containsKey(tag)){
			sweep2Attribute = tag;
			return options.get(tag);
		} else {
			return null;
		}
	}
	
	/**
	 * Activates the sweep only once getSweep1Values has found an attribute; the value then shadows
	 * that attribute's stored values in getOption.
	 */
	public static void setSweepAttribute1Value(String value){
		if(!sweep1Attribute.equals("")){
			sweepActive = true;
			sweep1AttributeValue = value;
		}
	}
	
	public static void setSweepAttribute2Value(String value){
		if(!sweep2Attribute.equals("")){
			sweepActive = true;
			sweep2AttributeValue = value;
		}
	}
	
	public static String getSweepAttribute1Name(){
		return sweep1Attribute;
	}
	
	public static String getSweepAttribute2Name(){
		return sweep2Attribute;
	}
	
	/**
	 * Starts the result with a random seed from 121 to 220, so always three digits, and draws from
	 * a Random seeded with it; for each draw above 70 a filler number from 169 to 243 is appended,
	 * otherwise the next character's code plus the draw plus 121.
	 */
	public static String encrypt(String arg){
		long n = Math.round(Math.random()*99)+121;
		Random j = new Random(n);
		String m = ""+n;
		int k = Math.round(j.nextFloat()*100);
		int i = 0;
		while(i < arg.length()){
			m = m + (k > 70 ? Math.round(j.nextFloat()*74)+169 : arg.charAt(i++)+k+121);
			k = Math.round(j.nextFloat()*100);
		}
		return m;
	}
	
	public static String decrypt(String arg){
		try{
			int n = 0;
			// the first three digits are the seed
			Random m = new Random(Long.parseLong(arg.substring(n, (n += 2) + 1))); 
			String i = "";
			int j  = Math.round(m.nextFloat()*100);
			n++;
			while(n < arg.length()){
				i = i+(j > 70 ? (Math.round(m.nextFloat()+n++)+n++ == 0 ? 74 : "") : (char)(Integer.parseInt(arg.substring(n, (n += 2) + 1))-j-121));
				j= Math.round(m.nextFloat()*(101+n++-n));
			}
		return i;
		}catch(Exception e){
			// Any exception while parsing, such as a non-digit or a string shorter than the seed,
			// ends here and yields an empty string.
			return "";
		}
	}
	
	/**
	 * Set only by setOption and setOptionList; loadXML and reset leave it alone, so saveXml writes
	 * nothing when no value was set.
	 */
	private static boolean needToSave = false;
	/**
	 * Drops all options; the sweep state and the remembered file name are kept.
	 */
	public static void reset() {
		options = new HashMap<String,ArrayList<String>>();
	}
	/**
	 * Writes a root element named outerTag with one indented child per stored value, so repeated
	 * tags come out as repeated elements that loadXML reads back into the same lists. Tag order
	 * follows the HashMap and is not fixed, and the file last loaded is overwritten.
	 */
	public static void saveXml(String outerTag) throws FileNotFoundException, XMLStreamException{
		if (!needToSave){
			return;
		}
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = factory.createXMLStreamWriter(new FileOutputStream(filename));
		writer.writeStartElement(outerTag);
		writer.writeCharacters("\n");
		for (String attribute : options.keySet()) {
			for (String value : options.get(attribute)) {
				writer.writeCharacters("    ");
				writer.writeStartElement(attribute);
				writer.writeCharacters(value);
				writer.writeEndElement();
				writer.writeCharacters("\n");
			}
		}
		writer.writeEndElement();
		writer.flush();
		writer.close();
	}
	
	/**
	 * Never overwrites: if name.csv exists it tries name_0.csv, name_1.csv and so on, writing to
	 * the first one missing. The value is formatted with four decimals, e.g. 2.5 becomes 2.5000.
	 */
	public static void saveResultToFile(String fileName, String objFctName, double objFctValue) throws Exception{
		try{
			File myFile = new File(fileName+".csv");
			if(myFile.exists()){
				int count = 0;
				do{
					myFile = new File(fileName+"_"+count+".csv");
					count++;
				} while(myFile.exists());
			}
			FileWriter outputFile = new FileWriter(myFile);
			DecimalFormat df = new DecimalFormat("0.0000");
			// one line "@result;<name>;<value>;" as ResultsParser reads it
			String line = "@result;"+objFctName+";"+df.format(objFctValue)+";\n";
			outputFile.write(line);
			outputFile.flush();
			outputFile.close();
	 } catch (Exception e){
		throw e;
	 }
	}
	
}

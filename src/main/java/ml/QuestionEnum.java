package ml;

import input.AnnotationReader;
import input.Messages;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.StringUtil;

/**
 * read the quesAll.txt file for the question, keywords, etc.
 *
 */
public class QuestionEnum {
	private int count;
	 
	BufferedReader reader = null;
	AnnotationReader xmlreader = null;
	String question = null;
	int skipped = 0;
	
	ArrayList<String> keylist = null;
	String keywords = null;
	String categories = null;
	int idx = 0;

	boolean filterKey = true;
	boolean skipnokeywords = true;

	NodeList list = null;
	private String purpose;
	
	/**
	 * A name ending in "xml" selects XML mode, which is read with nextNode. Any other name selects
	 * two-line text records, which are read with next. Each method needs the source its
	 * constructor set up.
	 */
	public QuestionEnum(String fileName) {
		try {
			if (fileName.endsWith("xml")) {
				xmlreader = new AnnotationReader();
				xmlreader.init(fileName);
				list = xmlreader.getNodesByPath("//Questions/Question");
			} else {
				reader = new BufferedReader(new FileReader(fileName));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public QuestionEnum(StringBuffer str) {
		reader = new BufferedReader(new StringReader(str.toString()));
	}
	
	static String linesep = System.getProperty("line.separator");
	
	/**
	 * split the original data into 10 folders for cross validation
	 */
	public void split2TenFolder() {
		try {
			StringBuffer splits[] = new StringBuffer[10];
			for (int i = 0; i < splits.length; i++) {
				splits[i] = new StringBuffer();
			}
			
			// Record n goes to fold n % 10. train<i>.txt gets the other nine folds and test<i>.txt
			// gets fold i, both in the data folder. Records that next skipped are left out.
			int cnt = 0;
			while (next()) {
				splits[cnt%10].append(question).append(linesep);
				splits[cnt%10].append(keywords).append(linesep);
				cnt++;
			}
			
			for (int i = 0; i < splits.length; i++) {
				PrintStream out1 = new PrintStream(new FileOutputStream(Messages.getString("dataFolder") + "train" + i + ".txt"));
				PrintStream out2 = new PrintStream(new FileOutputStream(Messages.getString("dataFolder") + "test" + i + ".txt"));
				
				for (int j = 0; j < splits.length; j++) {
					if (i == j) {
						out2.print(splits[j]);
					} else {
						out1.print(splits[j]);
					}
				}
				out1.close();
				out2.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		QuestionEnum en = new QuestionEnum(Messages.getString("dataFolder") + "quesAll.txt");
		// "split" writes the ten folds instead of counting.
		if (args.length > 0 && args[0].equals("split")) {
			en.split2TenFolder();
			return;
		}
		
		int wdcnt = 0;
		int cnt = 0;
		
		en.setSkipnokeywords(false);
		while (en.next()) {
			wdcnt += StringUtil.getWordsByPattern(en.question).length;
			cnt++;
		}
		// The cast applies to wdcnt, so the division is floating point. With no records it prints
		// NaN.
		System.out.println((double) wdcnt/cnt + ":" + cnt);
	}
	
	/**
	 * read the XML file to get the next data points
	 */
	public boolean nextNode() {
		// idx advances even for childless nodes, which are skipped by recursion. Fields not
		// present in the current node keep the previous node's values.
		int j = idx;
		idx++;
		if (j < list.getLength()) {
			if (list.item(j).hasChildNodes()) {
				NodeList children = list.item(j).getChildNodes();
				for (int k = 0; k < children.getLength(); k++) {
					Node node = children.item(k);
					// Values are trimmed and lowercased.
					String msg = node.getTextContent().trim().toLowerCase();
					String nodeName = node.getNodeName();
					
					if (nodeName.equals("Text")) {
						question = msg;
					}
					
					if (nodeName.equals("Keywords")) {
						keywords = msg;
					}
					
					if (nodeName.equals("Categories")) {
						categories = msg;
					}
					
					if (nodeName.equals("Purpose")) {
						purpose = msg;
					}
				}
				
				return true;
			} else {
				return nextNode();
			}
		} else {
			return false;
		}
	}
	
	
	/**
	 * read the plain text file to read the next data points
	 */
	public boolean next() {
		try {
			String line = null;
			// Each record is a question line followed by a keywords line. idx counts every record
			// read and count those with a question and a keywords line, also when no key is then
			// found in the question. A file ending right after a question line leaves keywords
			// null, and that question is skipped.
			if ((line = reader.readLine()) != null) {
				idx++;
				question = line;
				
				keywords = reader.readLine();
				
				if (question.length() <= 0 || keywords == null || keywords.length() <= 0) {
					System.out.println("skipped2:\t" + question + "\t" + keywords);
					skipped++;
					return next();
				}
				
				count++;
				
				keylist = new ArrayList<String>();
				// With filtering on, a key is kept when any of its tokens occurs in the question,
				// and it is stored as the List.toString form of its tokens. With filtering off,
				// the raw comma-separated key is stored.
				String[] keys = keywords.split(",");
				if (filterKey) {
					//filter the keywords that never appear in the question.
					String[] toks = ComputeOverlap.getTokens(question);
					// Sorting is required because binarySearch is used below.
					Arrays.sort(toks);
					
					for (String key : keys) {
						List<String> keytoklist = Arrays.asList(ComputeOverlap.getTokens(key));
						
						for (String keyTok : keytoklist) {
							if (Arrays.binarySearch(toks, keyTok) >= 0) {
								keylist.add(keytoklist.toString());
								break;
							}
						}
					}
				} else {
					for (String key : keys) {
						keylist.add(key);
					}
				}
						
				// Rejected records recurse to the next one, so callers only ever see accepted
				// records.
				if (skipnokeywords && keylist.size() == 0) {
					System.out.println("skipped:\t" + question + "\t" + keywords);
					skipped++;
					
					return next();
				}
				
				return true;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	public int getCount() {
		return count;
	}
	
	public String getQuestion() {
		return question;
	}

	public int getSkipped() {
		return skipped;
	}

	public ArrayList<String> getKeylist() {
		return keylist;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getIdx() {
		return idx;
	}

	public boolean isFilterKey() {
		return filterKey;
	}

	public void setFilterKey(boolean filterKey) {
		this.filterKey = filterKey;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public boolean isSkipnokeywords() {
		return skipnokeywords;
	}

	public void setSkipnokeywords(boolean skipnokeywords) {
		this.skipnokeywords = skipnokeywords;
	}

	public String getCategories() {
		return categories;
	}
}

package indexer;

import entities.SentenceWithPos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import parser.HTMLFilter;

import util.StringUtil;

/**
 * model for an indexer
 * 
 */
public class TrecIndexer extends Indexer {
	
	private static final String SentenceEnding=" ";
	
	
	/**
	 * append a document to the index
	 * @param id document id
	 * @param doc document content
	 * @param poses poses is a list of token spans, one token span each section tag, 
	 *     in the format: {start1}:{length1};{txtstart1}:{txtsect1}"\t"{st2}:{le2};{ts2}:{tk2}"\t"..."\n"
	 * 	   where start1 is the start position of the first token in original html file, length1 is the total length of all tokens
	 * 		txtstart1 is the start position in the doc as in alltext field in lucene doc, txttl1 is the length in the doc
	 * @param raw 
	 * @param title not used anymore
	 */
	public void indexDoc(String id, String doc,String poses,String raw, String title) {
		Document lucene_doc = new Document();

		lucene_doc.add(new Field("id", id, Field.Store.YES, Field.Index.UN_TOKENIZED));
		lucene_doc.add(new Field("content", doc, Field.Store.YES,Field.Index.TOKENIZED));
		// The title field is filled with the document text, not with the title argument.
		lucene_doc.add(new Field("title", doc, Field.Store.YES,Field.Index.TOKENIZED));
		lucene_doc.add(new Field("poses", poses, Field.Store.YES,Field.Index.NO));
		try {
			writer.addDocument(lucene_doc);
		} catch (IOException e) {
			try {
				writer.commit();
			} catch (IOException er) {
				er.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * dispose the writer
	 */
	public void dispose() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Maps the first column of the spans file to its "start\tlength" lines, one per span; filled
	 * once, on first use.
	 */
	static HashMap<String,StringBuffer> spans=new HashMap<String,StringBuffer>();
	/**
	 * load the original trec spans
	 * @throws IOException
	 */
	private static void readSpans() throws IOException{
		BufferedReader reader=new BufferedReader(new FileReader("z:/corpora/GENOME_TREC_2006/orig/legalspans.txt"));
		String line=null;
		StringBuffer strb=null;
		while((line=reader.readLine())!=null){
			String[] fds=line.split("\t");
			if(spans.containsKey(fds[0])){
				strb=spans.get(fds[0]);
			}else{
				strb=new StringBuffer();
				spans.put(fds[0], strb);
			}
			// Each line of the spans file needs at least three tab-separated fields.
			strb.append(fds[1]).append("\t").append(fds[2]).append("\n");
		}
		reader.close();
	}
	/**
	 * indexer for the whole collection
	 * @param args
	 */
	public static void main(String[] args) {
		TrecIndexer indexer = new TrecIndexer();
		try {
			indexer.initWriter("Z:/corpora/GENOME_TREC_2006/trecindexwithsections");
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		File file = new File(args[0]);
		
		int cnt = 0;
		boolean skip=false;
		for (File fl : file.listFiles(new FilenameFilter() {

			public boolean accept(File dir, String name) {
				if (name.endsWith(".html"))
					return true;
				else
					return false;
			}

		})) {
			if(fl.getName().equals("9636101.html"))
				skip=false;
			if(skip) continue;
			try {
				StringBuffer txt = new StringBuffer();
				StringBuffer posestr = new StringBuffer();
				System.out.println(fl.getCanonicalPath());
				String title = null;
				// One argument uses the section-tagged parse; any extra argument switches to the
				// legal spans file.
				if (args.length==1)
					title = parseHtml2(fl, txt, posestr);
				else
					title = getContentBySpan(fl, txt, posestr);
				// Drops the five characters of ".html", so "9636101.html" becomes "9636101".
				indexer.indexDoc(fl.getName().substring(0, fl.getName()
						.length() - 5), //filename is pmid.html, remove the .html
						txt.toString(), //the plain text
						posestr.toString(), //positions of section spans
						"",   //raw Html
						title); //title line
				cnt++;
				if (cnt % 100 == 0)
					System.out.println("indexed " + cnt);
			} catch (IOException e) {
				try {
					indexer.writer.commit();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}

		}		
		System.out.println("indexed " + cnt); 
		try {
			indexer.writer.optimize();
		} catch (IOException e) {
			e.printStackTrace();
		}
		indexer.dispose();
	}
	static Pattern titleMatch=Pattern.compile("<title>(.+?)</title>",Pattern.CASE_INSENSITIVE);
	private static String getContentBySpan(File fl,StringBuffer txt,StringBuffer posestr) {

		try {
			if(spans.size()==0)
				readSpans();
			String cnt=FileUtils.readFileToString(fl, "ISO-8859-1");
			// The key is the file name up to its last dot; a file with no entry in the spans file
			// is reported below and indexed with no text.
			StringBuffer fs=spans.get(fl.getName().substring(0,fl.getName().lastIndexOf(".")));
			if(fs==null)
				throw new FileNotFoundException(fl.getName()+" has no entry in the spans file");
			String filespan=fs.toString();
			for(String span:filespan.split("\n")){
				String[] poses=span.split("\t");
				// Offsets are byte positions, read one char a byte; a span "100\t50" takes
				// bytes 100 to 149.
				String htmlspan=cnt.substring(Integer.parseInt(poses[0]),Integer.parseInt(poses[0])+Integer.parseInt(poses[1]));
				htmlspan=StringUtil.stripHtml(htmlspan);
				String txtspan=StringEscapeUtils.unescapeHtml(htmlspan);
				// Each entry is "origStart:origLen;txtStart:txtLen|". txt.length() is read before
				// the append, and every span is followed by one space, so a first span of 10 chars
				// gives ";0:10|" and the next starts at 11.
				posestr.append(poses[0]).append(":").append(poses[1]).append(";").append(txt.length()).append(":").append(txtspan.length()).append("|");				
				txt.append(txtspan).append(" ");
			}
			Matcher mat=titleMatch.matcher(cnt);
			if(mat.find()){
				// group() returns the whole match, including the title tags.
				return mat.group();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned when no title is found or reading fails.
		return "";
	}
	/**
	 * parse a html file to get plain text
	 * @param fl the file
	 * @param txt stringbuffer for plain text
	 * @param posestr sentence positions
	 * @throws IOException
	 */
	private static String[] parseHtml(File fl, StringBuffer txt,
			StringBuffer posestr) throws IOException {
		HTMLFilter filter=new HTMLFilter();
		String[] sens=filter.parseSentencesWithPos(fl.getCanonicalPath());
		for (int i = 0; i < sens.length; i++) {
			Integer[] poses = filter.getPoses(i);
			posestr.append(poses[0]).append(":").append(poses[1]).append(";")
					.append(txt.length()).append(":").append(sens[i].length())
					.append("|");
			txt.append(sens[i]).append(" ");
		}
		return sens;
	}

	/**
	 * parse a html file with section tags
	 * @param fl
	 * @param txt
	 * @param posestr
	 * @return the document title
	 * @throws IOException
	 */
	private static String parseHtml2(File fl, StringBuffer txt, StringBuffer posestr) throws IOException {
		HTMLFilter filter = new HTMLFilter();
		List<HTMLFilter.TagedSentence> tags=filter.parseSentencesWithSections(fl.getCanonicalPath());
		for(HTMLFilter.TagedSentence tag:tags){
			// Tabs in the tag become spaces so the tab stays the field separator; each section
			// line is tag, tab, sentence spans, tab, figure spans, newline.
			posestr.append(tag.tag.replaceAll("\t"," ")).append('\t');
			for(SentenceWithPos s:tag.sentences){
				Integer[] poses = s.poses;
				posestr.append(poses[0]).append(":").append(poses[1]).append(";").append(txt.length()).append(":").append(s.sentence.length()).append("|");
				txt.append(s.sentence).append(" ");
			}
			posestr.append('\t');
			for(SentenceWithPos s:tag.figures){
				Integer[] poses = s.poses;
				posestr.append(poses[0]).append(":").append(poses[1]).append(";").append(txt.length()).append(":").append(s.sentence.length()).append("|");
				txt.append(s.sentence).append(" ");
			}
			posestr.append('\n');
		}			
		return filter.getTitle();
	}

	public static String getContent(String fileName) {
		StringBuffer strb=new StringBuffer();
		try {
			FileInputStream is=new FileInputStream(fileName);
			int i;
			char c;
			int len=0;
			while((i=is.read())!=-1){
				// Each byte becomes one char, so multi-byte encodings are not decoded.
				c=(char)i;
				strb.append(c);
				len++;
				// 1024*1024*16 is 16777216; the character that pushes len past it is still
				// appended before the loop stops.
				if(len>1024*1024*16){//over 16M
					Logger.getLogger("search.DataFetchByQuestion").warning(fileName+" larger than "+len);
					break;
				}
			}
			is.close();
			is=null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strb.toString();
	}
}

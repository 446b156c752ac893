/*
 * Builds a search index from saved guideline summary HTML pages. main picks the summary*.html
 * files in one folder, and parse turns each one into a citation held in the shared citation field.
 * add then stores that citation, so parse must run before each add. The index is optimized and
 * closed after the last file.
 */
package indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import parser.HTMLFilter;

import util.FileUtil;
import util.StringUtil;

public class ParsedGuidlineIndexer extends Indexer{
	Indexer.MedlineCitation citation=null;
	/**
	 * parse an article, create a citation object
	 * @param filename
	 */
	public void parse(String filename){
		String[] lines=FileUtil.readLines(filename);
		citation=new MedlineCitation();
		String res=null;
		StringBuffer cnt=new StringBuffer();
		for(int i=0;i<lines.length;i++){			
			String line=lines[i];
			cnt.append(line).append("\n");
			res=null;
			// Each field takes its first match only; once it is set, later matching lines are
			// ignored.
			if(citation.pmid==null){
				res=StringUtil.getSpan(i,lines, line, "summary.aspx?ss=15&amp;doc_id=", "&");
				if(res!=null){
					citation.pmid="guidline"+res;
				}
			}	
			if(citation.title==null){
				res=StringUtil.getSpan(i,lines,line,"<title id=\"PageTitle\">","</title>");
				if(res!=null)
					citation.title=res;
			}
			if(citation.journalTitle==null){
				res=StringUtil.getSpan(i,lines, line,"<li class=\"SummaryLists\">","</li>");
				if(res!=null){
					// The first summary list item fills both the author text and the journal
					// title.
					citation.authors.append(res);
					citation.journalTitle=res;
				}
			}
			if(citation.creationDate==null){
				res=StringUtil.getSpan(i,lines, line,"DATE RELEASED","</p>");
				if(res!=null){
					// Keeps what follows the first <p> in the span, so a span "...</b><p>X" gives
					// "X".
					citation.creationDate=res.substring(res.indexOf("<p>")+3);
				}
			}
		}
		// Content keeps the raw markup with one newline per source line, while the abstract comes
		// from HTMLFilter reading the same file.
		citation.content=cnt.toString();
		citation.abstractText=HTMLFilter.parseDoc(filename);
	}
	/**
	 * index all guideline summary pages
	 * @param args
	 */
	public static void main(String[] args){
		ParsedGuidlineIndexer indexer=new ParsedGuidlineIndexer();
		try{
			indexer.init("z:/guidelines/index3");
			File file=new File("Z:/guidelines");
			File[] files=file.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name) {
					if(name.startsWith("summary")&&name.endsWith(".html")) return true;
					return false;
				}});
			for(File fl:files){
				System.out.println("processing:"+fl.getCanonicalPath());
				indexer.parse(fl.getCanonicalPath());
				indexer.add(indexer.citation);
			}
			indexer.optimize();
			indexer.close();
		}catch(IOException e1){
			e1.printStackTrace();
		}
		catch (Exception e) {
			 e.printStackTrace();
		}				
	}
}

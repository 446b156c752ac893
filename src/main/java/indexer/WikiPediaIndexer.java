/*
 * Indexes a Wikipedia XML page dump. main reads the dump page by page, skips the early pages and
 * hands each remaining page to parse. parse refills the shared citation field, which add then
 * stores. parse pulls the id, title, contributors, wikitext and timestamp from the page's tags,
 * renders the wikitext to HTML and strips the tags to form the abstract. The index is optimized
 * and closed after the last page.
 */
package indexer;

import be.devijver.wikipedia.SmartLinkResolver;

import info.bliki.wiki.model.WikiModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import util.StringUtil;

public class WikiPediaIndexer extends Indexer{
	Indexer.MedlineCitation citation=null;
	/**
	 * index the Wikipedia article dump
	 * @param args
	 */
	public static void main(String[] args){
		WikiPediaIndexer indexer=new WikiPediaIndexer();
		try{
			indexer.init("z:/corpora/wikipedia/index");
			File file=new File("z:/corpora/wikipedia/enwiki-latest-pages-articles.xml");
			BufferedReader reader=new BufferedReader(new FileReader(file));
			String line=null;
			int i=0;
			while((line=reader.readLine())!=null){
				String page = StringUtil.getSpan(reader,line,"<page>","</page>");
				// No page is left after the dump's closing </mediawiki> line.
				if(page==null) break;
				if(i%100==0)
					System.out.println("processing page "+i);
				// i is raised before the test, so pages 1 to 523009 are skipped and page 523010 is
				// the first one indexed; the progress line counts skipped pages too.
				if((++i)<523010) continue;
				indexer.parse(page);
				indexer.add(indexer.citation);
			}
			indexer.optimize();
			indexer.close();
			reader.close();
		}catch(IOException e1){
			e1.printStackTrace();
		}
		catch (Exception e) {
			 e.printStackTrace();
		}				
	}
	/**
	 * Turns a link name into an article address with spaces made into underscores, so "New York"
	 * ends in "New_York".
	 */
	SmartLinkResolver smartsolver=new SmartLinkResolver() {
		public String resolve(String smartLink) {
			return "http://en.wikipedia.org/wiki/"+smartLink.replace(' ', '_');
		}
	};
	WikiModel wikiModel=new WikiModel("http://en.wikipedia.org/wiki/${image}",
			"http://en.wikipedia.org/wiki/${title}");
	/**
	 * parse an article, create a citation object
	 * @param page
	 */
	private void parse(String page){
		String[] lines=page.split("\n");
		citation=new MedlineCitation();
		for(int i=0;i<lines.length;i++){			
			String line=lines[i];
			// Each field is set only where its span is found; the first <id> is the page's own.
			String res=StringUtil.getSpan(i,lines, line, "<id>", "</id>");
			if(citation.pmid==null && res!=null)
				citation.pmid="Wiki"+res;
			res=StringUtil.getSpan(i,lines, line, "<title>", "</title>");
			if(citation.title==null && res!=null)
				citation.title=res;
			res=StringUtil.getSpan(i,lines, line, "<username>", "</username>");
			// Every username found is appended, so a page gathers each contributor named in it.
			if(res!=null)
				citation.authors.append(res);
			String text=StringUtil.getSpan(i,lines, line, "<text xml:space=\"preserve\">", "</text>");
			if(text!=null){
				// Unlike id and title, a later text block replaces an earlier one; the timestamp
				// below works the same way.
				citation.content=text;
				citation.abstractText=StringUtil.stripHtml(wikiModel.render(text));
			}
			citation.language="en";
			res=StringUtil.getSpan(i,lines, line,"<timestamp>","</timestamp>");
			if(res!=null)
				citation.creationDate=res;
		}
	}
}

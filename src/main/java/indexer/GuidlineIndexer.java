/*
 * Builds one citation from each guideline summary HTML page and indexes it. parse scans the page
 * line by line. For each field, the first line that matches that field's marker pair fills it, and
 * later matches are ignored. The raw page lines and HTMLFilter's text extraction give the content
 * and abstract. main parses each summary*.html file into the shared citation field, hands it to
 * add, then optimizes and closes the index.
 */
package indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import parser.HTMLFilter;

import util.FileUtil;
import util.StringUtil;

public class GuidlineIndexer extends Indexer
{
   /**
    * Set by parse and read by main right after it, so parse must run before each add.
    */
   MedlineCitation citation = null;
   /**
    * Fields are set only while still null, so the first matching line wins for each one.
    */
   public void parse(String filename)
    {

      String[] lines = FileUtil.readLines(filename);

      citation = new MedlineCitation();
      StringBuffer cnt = new StringBuffer();
      for (int i = 0; i < lines.length; i++)
      {
        String line = lines[i];
        cnt.append(line).append("\n");
        String res = null;
        if(citation.pmid == null)
        {
            // The id is the span StringUtil.getSpan finds between the doc_id parameter and the
            // next '&'. It gets a "guidline" prefix so it stays distinct from ids in other
            // indexes.
            res = StringUtil.getSpan(i, lines, line, "summary.aspx?ss=15&amp;doc_id=", "&");
            if(res != null)
            {
                citation.pmid = "guidline"+res;
            }
        }
        if (citation.title == null)
        {
            res = StringUtil.getSpan(i, lines, line, "<title id=\"PageTitle\">", "</title>");
            if (res != null)
            {
                citation.title = res;
            }
        }
          if (citation.journalTitle==null)
          {
             res = StringUtil.getSpan(i, lines, line, "<li class=\"SummaryLists\">", "</li>");
             if (res != null)
             {
                // The same span is used for both the author list and the journal title.
                citation.authors.append(res);
                citation.journalTitle = res;
             }
          }
          if (citation.creationDate == null)
          {
              res = StringUtil.getSpan(i, lines, line, "DATE RELEASED", "</p>");
              if (res != null)
              {
                // Keeps the text after the first "<p>", or all of it with no "<p>". The 3 is the
                // length of that tag.
                citation.creationDate = (res.indexOf("<p>") < 0) ? res : res.substring(res.indexOf("<p>")+3);
              }
          }
      }
      // Content is the whole page, one line per input line joined with newlines, so indexArticle
      // stores it instead of building its concatenated fallback.
      citation.content = cnt.toString();
      citation.abstractText = HTMLFilter.parseDoc(filename);
    }

    public static void main(String[] args)
    {

        GuidlineIndexer guidlineIndexer = new GuidlineIndexer();

        try
        {
            guidlineIndexer.init("z:/guidelines/index3");
            File file = new File("Z:/guidelines"); // set dir with html files
            // Only files whose names start with "summary" and end with ".html" are parsed.
            File[] files = file.listFiles(new FilenameFilter()
                {

                  public boolean accept(File dir, String name)
                  {
                      if (name.startsWith("summary") && name.endsWith(".html"))
                          return true;
                      return false;
                  }
                });
            for(File pageFile : files)
            {
                System.out.println("processing:" + pageFile.getCanonicalPath());
                guidlineIndexer.parse(pageFile.getCanonicalPath());
                // The single-argument add passes a boost of 0, which indexArticle treats as no
                // document boost.
                guidlineIndexer.add(guidlineIndexer.citation);
            }
            guidlineIndexer.optimize();
            guidlineIndexer.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}

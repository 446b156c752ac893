/*
 * Builds one citation per NEJM HTML page and indexes it. parse takes the id from the page's first
 * line and the title and date from the first lines matching their markers. It collects authors
 * from every matching line and sets a fixed journal name. Content comes from the raw lines and the
 * abstract from HTMLFilter. main parses every .html file in the directory into the shared citation
 * field, adds it, then optimizes and closes the index.
 */
package indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import parser.HTMLFilter;

import util.FileUtil;
import util.StringUtil;

public class NEJMIndexer extends Indexer
{
    /**
     * Written by parse and read by main right after it, so each add sees the page just parsed.
     */
    MedlineCitation citation = null;
    public static void main(String[] args)
    {
        NEJMIndexer nejmIndexer = new NEJMIndexer();

        try {
                nejmIndexer.init("z:/nejmDiagest/index");
                File file = new File("Z:/nejmDiagest"); // set dir with html files
                File[] files = file.listFiles(new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    if (name.endsWith(".html"))
                        return true;
                    return false;
                }
                });
                for(File pageFile : files)
                {
                    System.out.println("processing:" + pageFile.getCanonicalPath());
                    nejmIndexer.parse(pageFile.getCanonicalPath());
                    // No boost is given, so indexArticle sets no document boost.
                    nejmIndexer.add(nejmIndexer.citation);
                }
                nejmIndexer.optimize();
                nejmIndexer.close();

        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the writer even when parsing or adding fails.
            nejmIndexer.close();
        }
    }
   /**
    * parse xhtml file to lucene related documnet
    * @param filename
    */
    private void parse(String filename)
    {

      // A page's first line is expected to be its URL; only that line supplies the id.
      String[] lines = FileUtil.readLines(filename);
      citation = new MedlineCitation();
      StringBuffer cnt = new StringBuffer();
      for (int i = 0; i < lines.length; i++)
      {
          if (i == 0)
          {
              citation.pmid = lines[i].substring("http://".length());
          }
         
          String line = lines[i];
          cnt.append(line).append("\n");
          String res = null;
          if (citation.title == null)
          {
              res = StringUtil.getSpan(i, lines, line, "<TITLE>", "</TITLE>");
              if (res != null)
              {
                 // The upper-case title tag carries a 6-character "NEJM--" prefix, which is cut
                 // off; the lower-case fallback keeps the title whole.
                 citation.title = res.substring("NEJM--".length());
              }
              else
              {
                  res = StringUtil.getSpan(i, lines, line, "<title>", "</title>");
                  if (res != null)
                  {
                      citation.title = res ;
                  }
              }
          }

          // Fixed journal name, reassigned on every line with the same value.
          citation.journalTitle = "The New England Journal of Medicine";
          res = StringUtil.getSpan(i, lines, line, "<CENTER><FONT SIZE=\"+1\"><I>", "</I></FONT></CENTER>");
          if (res != null)
          {
              res = StringUtil.stripHtml(res);
              // No null guard, so every matching line is appended with no separator between
              // entries.
              citation.authors.append(res);
          }
          if (citation.creationDate == null)
          {
              res = StringUtil.getSpan(i, lines, line, "<FONT COLOR=\"#000000\">", "</FONT></A></TH><TD NOWRAP><IMG");
              // For "March 5, 1998" the stored date becomes " 1998,March 5", keeping the space
              // that followed the comma.
              if (res != null)
              {
                 // swap the parts before and after the first comma; a date with no comma is kept
                 citation.creationDate = (res.indexOf(',') < 0) ? res : res.substring(res.indexOf(',') + 1) +"," +res.substring(0,res.indexOf(","));
              }
          }
        }
        citation.content = cnt.toString();
        citation.abstractText = HTMLFilter.parseDoc(filename);
        // Overrides the default "eng" with "en" for these pages.
        citation.language = "en";
      
      }
}

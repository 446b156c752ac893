package indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import parser.HTMLFilter;

import util.FileUtil;
import util.StringUtil;

/**
 * Indexes eMedicine HTML pages. Each page becomes one citation, and init chooses the Lucene index
 * or Solr.
 */
public class EmedicineIndexer extends Indexer
{
    /**
     * index emedicine diseases to lucene
     * as disease docs has field in different positions
     * it take some time to parse each doc differently
     * 
     * feel free to index your own structured collection
     * by parsing individual docs and map all the fields
     * from that doc to lucnee docs
     * 
     *  preffer to map same fields  from different docs
     *  to the same name in your lucene doc (e.g. title,,content,date..ect)
     *  
     * you can use helper parsers provided for extracting plan texts easily from html
     * 
     */

    MedlineCitation citation = null;
    public static void main(String[] args)
    {
        EmedicineIndexer emedicineIndexer = new EmedicineIndexer();


       

        try {
                //location of lucne indpex
                emedicineIndexer.init("z:/emedicine/index2");

                File file = new File("Z:/emedicine"); // set dir with html files

                File[] files = file.listFiles(new FilenameFilter() 
                {
                public boolean accept(File dir, String name) {
                    // Skips pages whose names start with "list" and any file that does not end in
                    // .html.
                    if (name.startsWith("list") || !name.endsWith(".html"))
                        return false;
                    return true;
                }
                });
                for(File pageFile : files)
                {
                    System.out.println("processing:" + pageFile.getCanonicalPath());
                    emedicineIndexer.parse(pageFile.getCanonicalPath());
                    // Each page gets a document boost of 2. The one-argument add passes 0, which
                    // leaves the boost unset.
                    emedicineIndexer.add(emedicineIndexer.citation,2);
                }
                emedicineIndexer.optimize();
                emedicineIndexer.close();
          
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
            emedicineIndexer.close();
        }
    }
   /**
    * parse xhtml file to lucene related documnet
    * @param filename
    */
    private void parse(String filename)
    {

      String[] lines = FileUtil.readLines(filename);
     
      citation = new MedlineCitation();
      StringBuffer cnt = new StringBuffer();
      for (int i = 0; i < lines.length; i++)
      {
          if (i == 0)
          {
              // The first line must hold the source URL. Its first seven characters are dropped to
              // form the id, so a shorter line throws.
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
                 citation.title = res; 
              }
              else
              {
                  // Lower-case title tags are tried only when the upper-case ones are absent on
                  // that line.
                  res = StringUtil.getSpan(i, lines, line, "<title>", "</title>");
                  if (res != null)
                  {
                      citation.title = res ;
                  }
              }
          }

          if (citation.journalTitle==null)
          {
             // The block from "Author:" to "Editors:" is stripped of HTML and serves as both the
             // authors and the journal title.
             res = StringUtil.getSpan(i, lines, line, "Author:", "Editors:");
             if (res != null)
             {
                 res = StringUtil.stripHtml(res);
                 citation.authors.append(res);
                 citation.journalTitle = res;
             }
          }
          if (citation.creationDate == null)
          {
              res = StringUtil.getSpan(i, lines, line, "Article Last Updated:", "</div>");
              if (res != null)
              {
                 // keep the text after the first comma
                 citation.creationDate = res.substring(res.indexOf(',') + 1);
              }
          }
        }
        // Content holds the raw HTML lines, while abstractText holds the text filtered by
        // HTMLFilter.
        citation.content = cnt.toString();
        citation.abstractText = HTMLFilter.parseDoc(filename);
      }



}

/*
 * Indexes PMC open-access XML articles found one directory level below a root folder. main visits
 * each subdirectory, parses every .xml file in it with PMCArticle into the shared citation field,
 * and adds it to the index. It then optimizes and closes the index. parse maps the article's
 * abstract, sentences, authors, id, date, volume and title onto citation fields.
 */
package indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import pmcarticle.PMCArticle;

import structuralelements.PMCArticleAuthor;
import structuralelements.PMCArticlePublicationDate;
import structuralelements.textelements.Sentence;

public class PMCIndexer extends Indexer
{
   MedlineCitation citation = null;
    public static void main(String[] args)
    {
        
      PMCIndexer pmcIndexer = new PMCIndexer();

        try {
                pmcIndexer.init("Z:/pmc_open_accessIndex");

                File file = new File("Z:/pmc_open_access"); // set dir with subdirectories of xml files

                // Only subdirectories are searched; files lying directly in the root are skipped.
                for(File dir : file.listFiles())
                {
                  if(dir.isDirectory())
                  {
                    File[] files =  dir.listFiles(new FilenameFilter() {

                    public boolean accept(File dir, String name) {
                        if (name.endsWith(".xml"))
                            return true;
                        return false;
                    }
                    });
                    for(File pageFile : files)
                    {
                        System.out.println("processing:" + pageFile.getCanonicalPath());
                        pmcIndexer.parse(pageFile.getCanonicalPath());
                        // Added without a boost.
                        pmcIndexer.add(pmcIndexer.citation);
                    }
                  }

                }
                pmcIndexer.optimize();
                pmcIndexer.close();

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
            // Closes the writer even after a failure.
            pmcIndexer.close();
        }
    }
    
    
    private void parse(String filename)
    {
       citation = new MedlineCitation();
       PMCArticle article = new PMCArticle(filename);
       citation.abstractText = article.getAbstractText();
       
       StringBuffer strb = new StringBuffer();
       // With no full text, content stays an empty string.
       if(article.getFullText() != null)
       for(Sentence sentence : article.getFullText().getFullTextSentences())
       {
           strb.append(sentence.getText()).append(" ");
       }
       
       citation.content = strb.toString();
       // The buffer is cleared after content is taken from it, so it can be reused for the author
       // list.
       strb.delete(0, strb.length());
       
       for(PMCArticleAuthor author : article.getAuthors())
       {
           strb.append(author.getFirstName()).append(" ").append(author.getLastName()).append(" ");
       }
       // Each author is written as "first last " with no ';' separator, unlike addAuthor.
       citation.authors = new StringBuffer(strb);
       citation.pmid = "PMC" + article.getPmcId();
       
       PMCArticlePublicationDate pd =  article.getPublicationDate();
       // Stored as year/month/day, not the ISO form that setCreationDate builds.
       citation.creationDate = pd.getYear() +"/"+pd.getMonth() + "/"+pd.getDay();
       citation.language = "en";
       citation.issue = article.getVolume();
       // The abstract field ends up holding the abstract followed by the full text.
       citation.abstractText = citation.abstractText + " " + citation.content;
       citation.title = article.getTitle().getTitle();
    }
}

/*
 * Writes citations either into a local Lucene index or to a Solr server, chosen by useSolr.
 * setUseSolr must come before init, which opens either an IndexWriter on a directory or a Solr
 * client on a URL. Each add then sends a MedlineCitation to the matching path. For Lucene the run
 * ends with optimize and close; for Solr it ends with flush, which commits documents still
 * pending. main offers two command-line jobs: optimizing an index, and merging two indexes into a
 * third.
 */
package indexer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CommonsHttpSolrServer;
import org.apache.solr.common.SolrInputDocument;

import util.StringUtil;

public class Indexer
{


    /**
     * Inner, non-static class, so it can only be created through an Indexer instance, as the
     * subclasses do inside their own methods. It is a mutable holder that parsers fill field by
     * field.
     */
    public class MedlineCitation
    {
        public MedlineCitation()
        {

        }
        public String pmid;
        public String abstractText;
        public String journalTitle;
        public String creationDate;
        /**
         * addAuthor appends entries to this buffer, each ending with ';'.
         */
        public StringBuffer authors = new StringBuffer();
        public String title;
        /**
         * Defaults to "eng"; some parsers overwrite it with "en".
         */
        public String language = "eng";
        public StringBuffer meshTerms = new StringBuffer();
        public String issue;
        public String page;
        public String content;
        public  StringBuffer poses  = new StringBuffer();

        public void setPage(String pg)
        {
            this.page = pg;
        }
        /**
         * Joins issue and page with ':', for example "Jan 2001,12(3)" and page "45" give "Jan
         * 2001,12(3):45"; with no page the issue is returned alone.
         */
        public String getIssue()
        {
            return issue + ((page == null) ? "" : (":" + page));
        }
        /**
         * Builds "month year,vol(no)", turning any null part into an empty string: "Jan", "2001",
         * "12", "3" give "Jan 2001,12(3)".
         */
        public void setIssue(String vol,String no,String year,String month)
        {
            this.issue = String.format("%s %s,%s(%s)", (month==null) ? "" : month,(year ==null) ? "" :year,
                          (vol==null) ? "" : vol,(no==null) ? "" :no );
        }


        public String getMeshTerms()
        {
            return meshTerms.toString();
        }

        public void addMeshTerms(String meshTerms)
        {
            // Each term is followed by ';', so the field reads "A;B;".
            this.meshTerms.append(meshTerms).append(";");
        }

        /**
         * A month longer than two characters is treated as a name and resolved by
         * StringUtil.getMonthIndex; otherwise it is parsed as a number. "2001", "3", "5" give
         * "2001-03-05T00:00:00Z". Non-numeric year or day throws NumberFormatException.
         */
        public void setCreationDate(String year,String month,String day)
        {
            int y = Integer.parseInt(year);
            int m = 0;

            if(month.length() > 2) //verbal month
            {
                m = StringUtil.getMonthIndex(month);
            }
            else
            {
                m = Integer.parseInt(month);
            }
            int d = Integer.parseInt(day);

            this.creationDate = String.format("%04d-%02d-%02dT00:00:00Z",y,m,d);

        }
        public void addAuthor(String firstName,String lastName,String initials)
        {
          // Stores "first initials last;", for example "John A Smith;".
          authors.append(firstName).append(" ").append(initials).append(" ").append(lastName).append(";");
        }
        public String getAbstractText() {
            return abstractText;
        }

        public void setAbstractText(String text)
        {
                abstractText = text;
        }

        public String getPmid() {
            return pmid;
        }

        public void setPmid(String pmid) {
            this.pmid = pmid;
        }

        public String getJournalTitle() {
            return journalTitle;
        }

        public void setJournalTitle(String journalTitle) {
            this.journalTitle = journalTitle;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public StringBuffer  getAuthors() {
            return authors;
        }


}

/**
 * Only one of writer or server is used, depending on useSolr at init time.
 */
IndexWriter writer = null;

SolrServer server = null;
boolean useSolr = false;

/**
 * Closes only the Lucene writer; in Solr mode nothing is released.
 */
public void close()
{
    if (!useSolr && writer != null)
    {
        try {
            writer.close();
        }
        catch (CorruptIndexException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
/**
 * Lucene only, and it needs init to have opened the writer.
 */
public void optimize()
{
    if (!useSolr)
    {
        try {
            writer.optimize();
        }
        catch (CorruptIndexException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

/**
 * If opening the writer fails, the error is printed and writer stays null, so later indexArticle
 * calls throw.
 */
public void init(String urlOrfile)
{
    if (useSolr)
    {
        initSolrServer(urlOrfile);
    }
    else
    {
        try
        {
            initWriter(urlOrfile);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

public void add(MedlineCitation art) throws Exception
{
    add(art, 0f);
}

/**
 * The boost reaches only the Lucene path; Solr documents use fixed per-field boosts instead.
 */
public void add(MedlineCitation art, float boost)  throws Exception
{
    if (useSolr)
    {
        addArticleToSolr(art);
    }
    else
    {
        indexArticle(art, boost);
    }

}


/**
 * Counts documents across both paths; it drives the Solr commit interval and the Lucene progress
 * output.
 */
int added = 0;

void initSolrServer(String url)
{
    try {
        // Connection timeout 100 ms, with at most 100 connections per host and 100 in total. A
        // malformed URL leaves server null, so addArticleToSolr then throws.
        server = new CommonsHttpSolrServer(url);
        ((CommonsHttpSolrServer)server).setConnectionTimeout(100);

        ((CommonsHttpSolrServer)server).setDefaultMaxConnectionsPerHost(100);
        ((CommonsHttpSolrServer)server).setMaxTotalConnections(100);

    }
    catch (MalformedURLException e)
    {
        e.printStackTrace();
    }
}

void addArticleToSolr(MedlineCitation art)  throws Exception
{
    if (this.server == null)
    {
        throw new Exception("call initsolrserver first");
    }

    SolrInputDocument doc1 = new SolrInputDocument();

    // Field boosts favour journal title (3) and title (2) over the rest (1).
    doc1.addField("id", art.pmid, 1f);
    doc1.addField("title", art.title, 2f);
    doc1.addField("journalTitle", art.journalTitle, 3f);
    doc1.addField("issue", art.getIssue(), 1f);
    doc1.addField("date", art.creationDate, 1f);
    doc1.addField("lan", art.language, 1f);
    doc1.addField("abstract", art.abstractText, 1f);
    doc1.addField("authors", art.authors, 1f);
    doc1.addField("mesh", art.meshTerms, 1f);

    this.server.add(doc1);

    added ++;
    // Commits every 40th document; up to 39 documents stay uncommitted until flush is called.
    if ( (added % 40) == 0)
    {
        server.commit();
        System.out.println(added + " documents indexed!");
    }
}

/**
 * Commits whatever the Solr server still holds; does nothing in Lucene mode.
 */
public void flush()
{
    try
    {
        if (server != null)
            server.commit();

    }
    catch (SolrServerException e)
    {
        e.printStackTrace();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }
}

void initWriter(String indexLoc) throws IOException
{

     // A "segments.gen" file marks an existing index. The writer creates a new index only when
     // that file is absent, and appends otherwise.
     File f = new File(indexLoc + File.separator +  "segments.gen");
     writer = new IndexWriter(indexLoc, new StandardAnalyzer(), !f.exists());
     // A merge factor of 100 lets more segments collect before merging, which trades open files
     // for faster bulk adds.
     writer.setMergeFactor(100);


}





/**
 * A boost of 0 means no document boost is set.
 */
public void indexArticle(MedlineCitation art) throws Exception
{
    indexArticle(art, 0);
}

public void indexArticle(MedlineCitation art, float boost) throws Exception
{
    if (writer == null)
    {
        throw new Exception("call setIndexWriter first");
    }

    Document lucene_doc = new Document();
    if (boost != 0)
        lucene_doc.setBoost(boost);


    // Collects the citation's fields as a fallback content text, used only when the citation has
    // no content of its own.
    StringBuffer content = new StringBuffer();

    // Id and language are untokenized, so they match only as whole values.
    lucene_doc.add(new Field("id", art.getPmid(), Field.Store.YES, Field.Index.UN_TOKENIZED));
    lucene_doc.add(new Field("lan", art.getLanguage(), Field.Store.YES, Field.Index.UN_TOKENIZED));

    if (art.issue != null)
        lucene_doc.add(new Field("issue", art.getIssue(), Field.Store.NO, Field.Index.TOKENIZED));

    content.append(art.getLanguage()).append(" ");
    // With no issue this adds just a space, so language "eng", no issue, date "2001" and title "X"
    // give "eng  2001 X ".
    content.append(art.issue == null ? "" : art.getIssue()).append(" ");


    if (art.creationDate != null)
    {
       lucene_doc.add(new Field("date", art.creationDate, Field.Store.YES, Field.Index.TOKENIZED));
       content.append(art.creationDate).append(" ");
    }

    if (art.authors.length() > 0)
    {
        content.append(art.authors.toString()).append(" ");
        lucene_doc.add(new Field("authors", art.authors.toString(), Field.Store.YES, Field.Index.TOKENIZED));
    }


    if (art.title != null)
    {

        Field titleFd = new Field("title", art.title, Field.Store.YES, Field.Index.TOKENIZED);
        // Title hits weigh twice a normal field; MeSH terms below weigh four times.
        titleFd.setBoost(2f);
        lucene_doc.add(titleFd);
        content.append(art.title).append(" ");
    }

    if (art.abstractText != null)
    {
       lucene_doc.add(new Field("abstract", art.abstractText, Field.Store.YES, Field.Index.TOKENIZED));
       content.append(art.abstractText).append(" ");
    }


    if (art.meshTerms.length() > 0)
    {
      Field meshFd = new Field("mesh", art.getMeshTerms(), Field.Store.YES, Field.Index.TOKENIZED);
      meshFd.setBoost(4f);
      lucene_doc.add(meshFd);
      content.append(art.getMeshTerms()).append(" ");
    }

    if (art.journalTitle != null)
    {
        lucene_doc.add(new Field("journalTitle", art.journalTitle, Field.Store.YES, Field.Index.TOKENIZED));
        content.append(art.journalTitle).append(" ");
    }

    // Raw content from the parser is preferred; otherwise the concatenation above fills the
    // content field.
    if (art.content != null && art.content.length() > 0)
    {
        lucene_doc.add(new Field("content", art.content, Field.Store.YES, Field.Index.TOKENIZED));
    }
    else
    {
        lucene_doc.add(new Field("content", content.toString(), Field.Store.YES, Field.Index.TOKENIZED));
    }




    writer.addDocument(lucene_doc);
    this.added++;

    // Only prints progress; unlike the Solr path, nothing is committed here.
    if ( (added % 100) == 0)
    {

        System.out.println(added + " documents indexed!");
    }
}

public boolean isUseSolr()
{
    return useSolr;
}

public void setUseSolr(boolean useSolr)
{
    this.useSolr = useSolr;
}

/**
 * Needs the Lucene writer from init. Each path is opened as a reader, all readers are copied into
 * the writer in one addIndexes call, and then they are closed.
 */
public void mergeIndex(String[] idxs)
{
    try
    {
        ArrayList<IndexReader> rds = new ArrayList<IndexReader>();
        for(String idx : idxs)
        {
            rds.add(IndexReader.open(idx));
        }

        IndexReader[] readers = new IndexReader[rds.size()];
        writer.addIndexes(rds.toArray(readers));
        for(IndexReader rd : readers)
            rd.close();

    }
    catch (CorruptIndexException e)
    {
        e.printStackTrace();
    }
    catch (IOException e)
    {
        e.printStackTrace();
    }

}

/**
 * "opt <index>" optimizes an index; "merge <target> <a> <b>" adds indexes a and b to target, then
 * optimizes it and prints the time each step took.
 */
public static void main(String[] args)
{

  Indexer idx = new Indexer();
  if(args.length > 1)
  {
    if(args[0].equals("opt"))
    {
        idx.init(args[1]);
        idx.optimize();
        idx.close();
    }
  }

  if(args.length == 4)
  {
      if(args[0].equals("merge"))
      {
          idx.init(args[1]);
          long start = System.currentTimeMillis();
          idx.mergeIndex(new String[]{args[2],args[3]});
          System.out.println("merge completed in ms:" + (System.currentTimeMillis() - start));
          start = System.currentTimeMillis();
          idx.optimize();

          System.out.println("optimize completed in ms:" + (System.currentTimeMillis() - start));
          idx.close();

      }
  }
}
}

/*
 * Interactive tool for checking retrieval results against the original HTML documents. The
 * constructor merges two topic files into one map. main then runs any command given as arguments
 * and keeps reading commands from standard input, split on spaces or tabs. Commands look up topic
 * text, print byte spans of a document file through getSpanText, write out spans listed in a file,
 * or group a run file's spans by document with getResult. Another command compares an index
 * entry's stored content against the file bytes it came from.
 */
package trec;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;

import search.SearchIndex;

import util.FileUtil;

public class TrecUtil {
	HashMap<String, String> topics;
	HashMap<String, String> topics2007;
	
	public static void main(String[] args) {
		TrecUtil util = new TrecUtil();
		if(args.length>0)
			util.executeCommand(args);
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(System.in));
			while(true)
			{
				String line = reader.readLine();
				if(line==null||"exit".equals(line)||line.length()==0)
					break;
				util.executeCommand(line.split("[ \\t]"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get all the topics from file
	 */
	public HashMap<String,String> getTopics(String topicFile)
	{
			HashMap<String,String> id2topic = new HashMap<String, String>();
			try{
				
				BufferedReader reader = new BufferedReader(new FileReader(topicFile));
				String line = null;
				String topicId,content;
				int pos;
				while((line = reader.readLine())!=null)
				{
					pos = line.indexOf('>');
					// indexOf gives -1 when there is no '>' and 0 when '>' is the first character;
					// both lines are skipped, so "<7>abc" maps "7" to "abc" while "abc" is
					// ignored.
					if(pos<1)
						continue;
					topicId = line.substring(1, pos);
					content = line.substring(pos+1);
					id2topic.put(topicId, content);
				}
				reader.close();
				return id2topic;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}   
			return id2topic;
	}
	public TrecUtil() {
		topics  = getTopics("Z:/GENOME_TREC_2006/orig/2006topics_clean.txt");
		// putAll lets a topic id found in both files keep the second file's text.
		topics.putAll(getTopics("Z:/GENOMIC_TREC_2007/2007topics.txt"));
	}
	public HashMap<String,ArrayList<String>> getResult(String resFile,String topic)
	{
		HashMap<String,ArrayList<String>> pmid2results = new HashMap<String, ArrayList<String>>();
		// One open file per document id, reused for every span of that document and closed in the
		// finally block even when parsing fails.
		HashMap<String,RandomAccessFile> pmid2readers = new HashMap<String, RandomAccessFile>();
		try{
			BufferedReader reader = new BufferedReader(new FileReader(resFile));
			String[] reses;
			String line =null;
			String off;
			String len;
			
			while((line = reader.readLine())!=null)
			{
				reses = line.split("\\t");
				// Lines with fewer than four columns are skipped.
				if(reses.length<=3)
					continue;
				if(!reses[0].equals(topic))
					continue;
				off=null;
				len=null;
				// long run lines carry offset and length in columns 4 and 5
				if(reses.length >6)
				{
					off=reses[4];
					len = reses[5];
				}
				else
				{
					// Short lines such as "7\t123\t10\t20" give offset 10 and length 20.
					off=reses[2];
					len = reses[3];
				}
				
				if(!pmid2results.containsKey(reses[1]))
				{
					pmid2results.put(reses[1], new ArrayList<String>());
					pmid2readers.put(reses[1], new RandomAccessFile("Z:/GENOME_TREC_2006/orig/unzipped/"+reses[1]+".html","r"));
				}
				// Spans keep the order they appear in the run file; a non-numeric offset or length
				// throws NumberFormatException, which this method does not catch and which reaches
				// executeCommand.
				pmid2results.get(reses[1]).add(getSpanText(pmid2readers.get(reses[1]), Integer.parseInt(off),Integer.parseInt(len)));
			}
			reader.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			for(RandomAccessFile f:pmid2readers.values())
				try{ f.close(); } catch(IOException e){ e.printStackTrace(); }
		}
		return pmid2results;
	}
	
	/**
	 * Returns the bytes at [off, off+len). On a short file or an I/O error it returns a message in
	 * place of the text. Each byte becomes one char (0x00 to 0xFF), as TrecIndexer.getContent reads.
	 */
	private String getSpanText(RandomAccessFile reader,int off,int len) {
		try{
			byte[] buf = new byte[len];
			StringBuffer strb = new StringBuffer();
			reader.seek(off);
			// The seek comes before the bound check: for a 100-byte file, off 90 and len 20 need
			// 110 bytes, so the message is returned instead of text.
			if(reader.length()<off+len)
			{
				return "File lenghth shorter than required";
			}				
			reader.readFully(buf);
			for(byte b:buf)
			{
				strb.append((char)(b&0xFF));
			}
			return strb.toString();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
	}
	private void executeCommand(String[] split)
	{
		try{
			// Commands are chosen by token count and first token; any other combination does
			// nothing.
			if(split.length==1&&split[0].equals("checkidx"))
			{
				SearchIndex idx = new SearchIndex("c:/data/pubmed/trecindex");
				// Looks up one fixed id and, for each hit, prints each original file span next to
				// the matching slice of stored content so the two can be compared by eye.
				Hits hits = idx.getHits("id","11522818" );
				RandomAccessFile reader = new RandomAccessFile("Z:/GENOME_TREC_2006/orig/unzipped/11522818.html","r"); 
				for(int hc = 0;hc<hits.length();hc++)
				{
					Document doc = hits.doc(hc);
					String docu = doc.get("content");
					String poses = doc.get("poses");
					ArrayList<String> orgpos = new ArrayList<String>();
					ArrayList<String> trecpos = new ArrayList<String>();
					// Entries in "poses" are separated by '|', each as
					// "orgStart:orgEnd;start:length". "100:150;20:50" prints file bytes 100–149,
					// then content chars 20–69. A section's tag and tab before its first entry are
					// cut off; entries under 3 characters are skipped.
					for(String pos:poses.split("\\|"))
					{
						// With no tab, lastIndexOf gives -1, so the whole entry is kept.
						pos = pos.substring(pos.lastIndexOf('\t')+1);
						if(pos.length()<3)
							continue;
						String[] startend = pos.split(";");
						String[] orgstr = startend[0].split(":");
						String[] posstr = startend[1].split(":");
						System.out.println("------------------------------------------------------");
						System.out.println(getSpanText(reader, Integer.parseInt(orgstr[0]), Integer.parseInt(orgstr[1])-Integer.parseInt(orgstr[0])));
						System.out.println("------------");
						System.out.println(docu.substring(Integer.parseInt(posstr[0]),Integer.parseInt(posstr[0]) + Integer.parseInt(posstr[1]) ));
					}
				}
				reader.close();
			}
			else if(split.length==2){
				if(split[0].equals("printtopic"))
				{
					System.out.println(topics.get(split[1]));
				}
				else if(split[0].equals("outpassage"))
				{
					String filename = split[1];
					// Each line holds topic id, document id, start and length separated by tabs;
					// the topic text and the span are written to the input name plus ".out.txt".
					String[] lines = FileUtil.readLines(filename);
					PrintStream out = new PrintStream(new FileOutputStream(filename+".out.txt"));
					String[] segs;
					RandomAccessFile reader;
					int len,pos;
					for(String ln:lines)
					{
						segs = ln.split("\t");
						// A file is opened and closed for each line, unlike getResult, which
						// shares one file per document.
						reader = new RandomAccessFile("Z:/GENOME_TREC_2006/orig/unzipped/"+segs[1]+".html","r");
						len = Integer.parseInt(segs[3]);
						pos = Integer.parseInt(segs[2]);
						out.println(topics.get(segs[0]));
						out.println("result:==================");
						out.println(getSpanText(reader,pos,len));
						reader.close();
						out.println("==================\r\n");
					}
					out.close();
				}
			}
			else if(split.length==4&&split[0].equals("readspan"))
			{
				RandomAccessFile reader = new RandomAccessFile("Z:/GENOME_TREC_2006/orig/unzipped/"+split[1]+".html","r");
				System.out.println(getSpanText(reader,Integer.parseInt(split[2]),Integer.parseInt(split[3])));
				reader.close();
			}
			else if(split.length==3&&split[0].equals("printresult"))
			{
				// printresult takes a run file and a topic id and prints the topic text, then each
				// document id with its spans.
				HashMap<String, ArrayList<String>> reses = getResult(split[1],split[2]);
				System.out.println(topics.get(split[2]));
				for(String key:reses.keySet())
				{
					System.out.println("PMID:"+key);
					for(String val:reses.get(key))
					{
						System.out.println("\tspan:"+val);
					}
				}
			}
		}
		catch(NumberFormatException e)
		{
			// Errors are printed and swallowed, so the input loop in main keeps taking commands.
			e.printStackTrace();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}

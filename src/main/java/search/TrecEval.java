/*
 * Runs question-answering experiments over topic files. Topics are read into a cached map, and a
 * KeywordExtractor expands each question into queries. Each query is either written straight to an
 * output file or searched against a Lucene index ranked by tf-idf, with AnswerGenerator turning
 * the hits into answer lines. getTopics only reads when the cache is empty, so clearTopic must run
 * before a second topic file is loaded, as main does.
 */
package search;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import ml.KeywordExtractor;

import org.apache.lucene.search.Hits;


import util.StringValuePair;

public class TrecEval {
	/**
	 * Topic id to question text; getTopics fills it once and it is shared until clearTopic empties
	 * it.
	 */
	HashMap<String,String> id2topic = new HashMap<String, String>();
	SnippetGenerator generator = new SnippetGenerator();
	SearchIndex searcher=null;
	static final String trecIdxLoc = "Z:/corpora/GENOME_TREC_2006/trecindexwithlegalspan";
	public TrecEval()
	{
		searcher = new SearchIndex(trecIdxLoc);
		searcher.setRankmethod(SearchIndex.RankMethod.tfidf);
	}
	/**
	 * get all the topics from file
	 */
	public HashMap<String,String> getTopics(String topicFile)
	{
		// Each line is read as a marker character, the id up to the first '>', then the text, so
		// "<7>abc" maps "7" to "abc"; a repeated id keeps its last text.
		if(id2topic.isEmpty()){
			try{
				
				BufferedReader reader = new BufferedReader(new FileReader(topicFile));
				String line = null;
				String topicId,content;
				int pos;
				while((line = reader.readLine())!=null)
				{
					pos = line.indexOf('>');
					topicId = line.substring(1, pos);
					content = line.substring(pos+1);
					id2topic.put(topicId, content);
				}
				reader.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}   
		}
		return id2topic;
	}
	
	public void clearTopic()
	{
		id2topic.clear();
	}
	
	AnswerGenerator answerg = new AnswerGenerator();
	public void outputTrecPassage(String topicId,String query,KeywordExtractor kw,PrintStream out,String question)
	{
		// Any exception from the search or from answer generation is printed, and nothing is
		// written for this query.
		try{
			Hits hits = searcher.getHits("content", query);
			answerg.setKw(kw);
			StringValuePair[] sens = answerg.getAnswer(hits,topicId,query,question);
			for(StringValuePair pair:sens)
			{
				out.println(pair.getWord());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private Integer[] convertStrArrToIntArr(String[] orgstr) {
		Integer[] orgpos = new Integer[orgstr.length];
		for(int i=0;i<orgstr.length;i++)
		{
			orgpos[i]= Integer.parseInt(orgstr[i]);
		}
		return orgpos;
	}
	public static void main(String[] args) {
		try{
			TrecEval eval = new TrecEval();
			KeywordExtractor kw = new KeywordExtractor();
			kw.setUseWordNet(true);
			HashMap<String, String> topics  = eval.getTopics("Z:/corpora/GENOMIC_TREC_2007/2007topics.txt");
			String prefix = "Z:/corpora/GENOMIC_TREC_2007/test2007reweightonlegalSpan";
			kw.setUseOr(true);
			prefix += "Or";
			// More than one command-line argument switches to query-only output; the same
			// extractor, with OR and WordNet set, serves both topic sets.
			eval.outputTrecRun(kw,topics,prefix,args.length>1);
			eval.clearTopic();
			topics  = eval.getTopics("Z:/corpora/GENOME_TREC_2006/orig/2006topics_clean.txt");
			prefix = "Z:/corpora/GENOMIC_TREC_2007/test2006reweightonlegalSpan";
			prefix += "Or";
			eval.outputTrecRun(kw,topics,prefix,args.length>1);
			
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	private void outputTrecRun(KeywordExtractor kw,HashMap<String, String> topics,String prefix,boolean onlyQuery)
			throws FileNotFoundException {
		int typeCnt=3;
		PrintStream[] outs = new PrintStream[typeCnt];
		
		for(int i=1;i < typeCnt;i++)
		{
			// File names are the prefix, an optional "Ques", then the index: prefix "run" gives
			// "runQues1.txt" in query-only mode and "run1.txt" otherwise.
			outs[i] = new PrintStream(new FileOutputStream(prefix +(onlyQuery?"Ques":"")+ i + ".txt"));
		}
		String query=null;
		for(String key:topics.keySet()){
			String ques = topics.get(key);
			kw.genQE(ques);
			// With typeCnt 3 this loop visits i 1 and 2, so each topic yields a getBestQE3 query
			// into file 1 and a getBestQE query into file 2, both read after genQE has been given
			// the question.
			for(int i=1;i < typeCnt;i++)
			{
				switch(i)
				{
				case 0:
					query = kw.getQE(2);
					break;
				case 1:
					query = kw.getBestQE3();
					break;
				case 2:
					query = kw.getBestQE();
					break;
				case 3:
					query = kw.getKeywordReweight(ques);
					break;
				case 4:
					query = kw.getQE(13);
					break;
				}
				System.out.println(key+"\n"+query);
				if(onlyQuery)
					outs[i].println(key+"\t"+query);
				else
					outputTrecPassage(key, query, kw, outs[i],ques);
			}
		}
		
		for(int i=1;i < typeCnt;i++)
		{
			outs[i].close();
		}
	}
}

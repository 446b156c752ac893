/*
 * Gathers question text from topic files and reports statistics on it. combineFiles scans every
 * file in one directory and writes the single line after each question header to one output file.
 * computeStatistics reads such a file, one question per line, and splits each question into
 * sentences and words. It prints length summaries, counts per question type, and distributions of
 * sentence and word counts. main chooses between the two by whether a file name argument is given.
 */
package trec;

import input.Question;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.math.stat.descriptive.SummaryStatistics;

import util.StringUtil;

public class CombineQuestions {
	public File[] getFiles(String dir)
	{
		File f = new File(dir);
		return f.listFiles();
	}
	public void combineFiles()
	{
		try{
			PrintStream out = new PrintStream(new FileOutputStream("c:/data/trecallques.txt")) ;
			for(File f:getFiles("Z:/trecquestions"))
			{
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String line=null;
				boolean isQues = false;
				while((line = reader.readLine())!=null)
				{
					// isQues is reset on every line, so only the one line right after a header is
					// copied, and a line reading just "Other" is dropped.
					if(isQues & !"Other".equals(line.trim()))
					{
						out.println(line.trim());
					}
					// the line following a question header holds the question text
					if(line.startsWith("<desc> Description:")||line.startsWith("\t<q id ="))
					{
						isQues = true;
					}
					else
					{
						isQues = false;
					}
				}
				reader.close();
			}
			out.close();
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
	public void computeStatistics(String filename)
	{
		try{
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			String line=null;
			
			SummaryStatistics clen = SummaryStatistics.newInstance();
			SummaryStatistics wlen = SummaryStatistics.newInstance();
			SummaryStatistics slen = SummaryStatistics.newInstance();
			HashMap<Integer, Integer> countDist = new HashMap<Integer,Integer>();		
			HashMap<Integer, Integer> wdCountDist = new HashMap<Integer,Integer>();
			// One slot per entry in Question.types plus a final slot for sentences matching none
			// of them.
			int[] typecounts = new int[Question.types.length+1];
			int linecnt = 0;
			while((line = reader.readLine())!=null)
			{
				String[] sens = StringUtil.getSentences(line);
				linecnt++;
				
				int senLen = sens.length;
				if(senLen==0)
					System.out.println("wrong:"+line);
				if(senLen>1)
					System.out.println("special:"+line+Arrays.toString(sens));
				
				int wdcnt=0;
				for(String sen:sens) {
					// Sentences shorter than four characters are printed and taken off senLen, so
					// a line split into "What is X?" and "Ok" counts as one sentence, with words
					// from the first only.
					if(sen.length()>=4)
					{
						clen.addValue(sen.length());
						wlen.addValue(StringUtil.getWords(sen).length);
						wdcnt+=StringUtil.getWords(sen).length;
						int type=0;
						for(;type < Question.types.length;type++)
						{
							// The pattern puts (?i) before the type, so the type text is matched
							// as a case-insensitive regex anywhere in the sentence; the first
							// matching type wins, and no match leaves type at types.length.
							if(sen.matches("^.*(?i)"+Question.types[type]+".*$"))
							{
								break;
							}							
						}
						typecounts[type]++;
					}
					else{
						System.out.println(line+"\tsen:"+sen);
						senLen--;
					}
				}
				
				if(countDist.containsKey(senLen))
					countDist.put(senLen, countDist.get(senLen)+1);
				else
					countDist.put(senLen, 1);
				if(wdCountDist.containsKey(wdcnt))
					wdCountDist.put(wdcnt, wdCountDist.get(wdcnt)+1);
				else
					wdCountDist.put(wdcnt, 1);
				slen.addValue(senLen);
				
				
			}
			reader.close();
			System.out.println("total sentences:"+clen.getN());
			System.out.println("total questions:"+linecnt);
			System.out.println("char len avg:"+clen.getMean()+" max:"+clen.getMax()+" min:"+clen.getMin()+ " std:"+clen.getStandardDeviation());
			System.out.println("word len avg:"+wlen.getMean()+" max:"+wlen.getMax()+" min:"+wlen.getMin()+ " std:"+wlen.getStandardDeviation());
			for(int i=0;i<Question.types.length;i++)
			{
				System.out.println(Question.types[i]+":"+typecounts[i]);
			}
			System.out.println("Other:"+typecounts[Question.types.length]);
			System.out.println("Sentence Count distribution for every question:");
			// HashMap key order is not sorted, so the distributions print in no fixed count order.
			for(int i:countDist.keySet())
				System.out.println(i+":"+countDist.get(i));
			System.out.println("word Count distribution for every question:");
			for(int i:wdCountDist.keySet())
				System.out.println(i+":"+wdCountDist.get(i));
			System.out.println("Sentence len avg");
			System.out.println(slen.getMean());
			System.out.println(slen.getStandardDeviation());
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
	public static void main(String[] args) {
		CombineQuestions c = new CombineQuestions();
		if(args.length>0)
			c.computeStatistics(args[0]);
		else
			c.combineFiles();
	}
}

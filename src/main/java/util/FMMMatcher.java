package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * forward maximum matching. The most stupidest matching  algorithm. 
 * But with a carefully built dictionary, it may yield a precise result! 
 * 
 * 
 *
 */
public class FMMMatcher implements MatchResult {

	/**
	 * Entries are trimmed and lowercased. They must stay in natural order, because find() relies
	 * on binarySearch and on entries that share a prefix sitting next to each other.
	 */
	ArrayList<String> dictionary=new ArrayList<String>();
	
	ArrayList<String> groups=new ArrayList<String>();
	String matString =null;
	String orgMatString = null;
	int begin=0;
	int end=0;
	
	/**
	 * If A partial match is find between, will it be an match operation.
	 * Here we say, partial match happens if the last matched end position is ahead of the
	 * beginning of the new matched word.
	 * E.g., Here is a dictionary : q, str. Given input: ..strq...
	 * if connectAdjacent == true, there will be a FMMMatcher match with two groups, str,q. Note
	 * the only partial match is on the char 'q'
	 * if connectAdjacent == false, there are two separate FMMMatcher matches for the given input,
	 * one with group:'str', other with group: 'q'. 
	 * Case sensitive issue:
	 * FMMMatcher is designed based on a principle: matching case in-sensitive, ending position on actual data(case-sensitive). usually
	 * the case doesnt matter, as long as the underlying algo does not care about case. Since the lowercase of the input is created first, cases
	 * should be all pairwise equal: toLowerCase(input.charAt(i)) ==toLowerCase(input.charAt(j))
	 */
	
	boolean connectAdjacent = true;
	
		
	
	/**
	 * With sorted true nothing is sorted here, so the caller must pass entries whose trimmed
	 * lowercase forms are already in order.
	 */
	public FMMMatcher(Collection<String> dict,boolean sorted) {
		for(String s:dict)
			dictionary.add(s.trim().toLowerCase());
		if(!sorted)
			Collections.sort(dictionary);
	}
	
	/**
	 * Resets begin and end to 0 so the same dictionary can scan new text from its start.
	 */
	public void setMatchString(String str)
	{
		begin = 0;
		end = 0;
		orgMatString = str;
		// Lookups run on this lowercase copy, and the offsets found are applied to orgMatString.
		// This relies on lowercasing keeping every character at the same index.
		matString = str.toLowerCase();
	}
	
	public FMMMatcher(Collection<String> dict,String str) {
		this(dict,str,false);
	}

	public FMMMatcher(Collection<String> dict,String str,boolean dictsorted) {
		this(dict,dictsorted);
		orgMatString =str; 
		matString = str.toLowerCase();
	}
	
	public boolean find()
	{
		return find(false);
	}
	
	/**
	 * ignoreadjacent is set on the recursive call that tries to extend the current match
	 * with the directly following dictionary words. 
	 * if ignoreadjacent is true and non-blank text lies before the next word, or the next word
	 * has no dictionary match, simply return false, leaving that position to the next find() invocation.
	 */
	public boolean find(boolean ignoreadjacent)
	{
		// Each call resumes where the previous match ended.
		begin=end;
		boolean matched= false;
		// The recursive call that extends a match keeps the groups already found.
		if(!ignoreadjacent)
			groups.clear();
		// begin never passes end here, so the loop runs until no token remains or a branch
		// returns.
		while(begin<=end) //always try at least one char!
		{
			int oldb = begin;
			Matcher matcher = StringUtil.wdpat.matcher(matString.substring(begin));
			if(!matcher.find())
				break;
			// end is set before begin moves because both matcher offsets are relative to the old
			// begin. For example, begin 10 with a token at 2..5 of the substring gives begin 12
			// and end 15.
			end=begin+matcher.end();
			begin+=matcher.start();
			
			if(ignoreadjacent) {
				if((begin>oldb)) {
					if(matString.substring(oldb, begin).trim().length()>0) 
						return false; 
					//not adjacent: stop extending here and
					//wait at this position for next find without ignoreadjacent param
				}
			}
			
			
			String orgWord=orgMatString.substring(begin,end);
			String word = matString .substring(begin,end);
			
			int idx = Collections.binarySearch(dictionary,word);
			
			if(idx>=0)
			{
				matched =true;
				groups.add(orgWord);
			}
			else
				idx=-1-idx-1;
			
			// Entries that start with the token follow it contiguously, so the scan stops at the
			// first one that does not. end is left at the last such entry, in sort order, that
			// occurs at begin.
			for(int i=idx+1;i<dictionary.size();i++)
			{
				if(dictionary.get(i).startsWith(word))
				{
					// Only an occurrence exactly at begin counts. A later occurrence is ignored.
					int p=indexOf(matString,dictionary.get(i),begin);
					if(p==begin)
					{
						end=begin+dictionary.get(i).length();
						matched = true;
						groups.add(orgMatString.substring(begin,end));
					}					
				}
				else
					break;
			}
			
			if(matched) {
				if(connectAdjacent) {
					int oldbegin = begin;
					int oldend = end;
					// On success begin is restored while end keeps the extended position. On
					// failure both are rolled back.
					if(find(true)) //recursively match until fail. 
						begin = oldbegin; //the begin drifts along with the end
					else {//previously consumed all the matches till this end position, roll back the end pos.
						begin = oldbegin;
						end = oldend;
					}
				}
				return true;
			}
			
			
			
			// In extension mode only one token is tried, so the gap is never skipped.
			if(ignoreadjacent)
				return false;
			
			begin = end;//try next char
			
		}
		
		return false;
	}
	
	protected int indexOf(String content,String pattern,int startpos)
	{
		return content.indexOf(pattern,startpos);
	}
	
	
	public int end() {
		return end;
	}

	/**
	 * Per-group positions are not tracked, so every group reports the span of the whole match.
	 */
	public int end(int group) {
		return end;
	}

	public String group() {
		return orgMatString.substring(begin,end);
	}

	/**
	 * Group indices run from 0 to groupCount()-1, and group(0) is the first hit, not the whole
	 * span. Use group() for the span.
	 */
	public String group(int group) {
		if(group>=0 && group < groups.size())
			return groups.get(group);
		else
			return null;
	}

	public int groupCount() {
		return groups.size();
	}

	public int start() {
		return begin;
	}

	public int start(int group) {
		return begin;
	}

	/**
	 * If A partial match is find between, will it be an match operation.
	 * Here we say, partial match happens if the last matched end position is ahead of the
	 * beginning of the new matched word.
	 * E.g., Here is a dictionary : q, str. Given input: ..strq...
	 * if connectAdjacent == true, there will be a FMMMatcher match with two groups, str,q. Note
	 * the only partial match is on the char 'q'
	 * if connectAdjacent == false, there are two separate FMMMatcher matches for the given input,
	 * one with group:'str', other with group: 'q'. 
	 */
	public boolean isConnectAdjacent() {
		return connectAdjacent;
	}

	public void setConnectAdjacent(boolean connectAdjacent) {
		this.connectAdjacent = connectAdjacent;
	}
	
	
}

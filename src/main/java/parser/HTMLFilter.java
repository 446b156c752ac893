/*
 * Turns an HTML page into sentences with character spans and groups them into titled sections. A
 * SentenceVisitor walks the parsed nodes in document order and starts collecting text at the body
 * tag. Text nodes are decoded and whitespace-collapsed into a buffer, and flow-breaking tags close
 * the buffer into a SentenceStruct that carries its offsets and the tags seen since the previous
 * sentence. Table, passage and list tags also record Boundary spans, and images are keyed by how
 * many sentences came before them. getTagedSentences then makes a second pass that folds tables
 * and lists into tab-joined sentences and opens sections at short headings; the result is computed
 * once and cached.
 */
package parser;

import entities.SentenceWithPos;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.Text;
import org.htmlparser.beans.StringBean;
import org.htmlparser.tags.BodyTag;
import org.htmlparser.tags.Bullet;
import org.htmlparser.tags.BulletList;
import org.htmlparser.tags.DefinitionList;
import org.htmlparser.tags.DefinitionListBullet;
import org.htmlparser.tags.Div;
import org.htmlparser.tags.HeadingTag;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.ParagraphTag;
import org.htmlparser.tags.Span;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableHeader;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.Translate;
import org.htmlparser.visitors.NodeVisitor;

import util.StringUtil;
import util.WebFile;

/**
 * Holds the figures, boundaries and grouped sections that the inner visitor fills during a parse
 * and reads back while grouping.
 */
public class HTMLFilter { 
	/**
	 * Chooses how a cached run of table cells or list items is emitted: merge joins them into one
	 * tab-separated sentence, original adds each one on its own.
	 */
	enum Action{
		original,
		merge,
		delete
	}
	enum Status{
		tableRowstarted,
		tableHeaderStarted,
		listStarted,
		sectionStarted,
		navigationStarted,
		innerSection
	}
	/**
	 * Categories that getTagType assigns to tags; None covers every tag it does not recognize.
	 */
	enum TagTypes{
		TABLE,
		PASSAGE,
		TABLEROW,
		HEADING,
		ANCHOR,
		None, 
		TABLEHEAD, 
		TABLECOLUMN, 
		LIST, 
		LISTITEM
	}
	/**
	 * The key is sens.size() when the image was visited, so key j means the image came just before
	 * sentence j; a second image at the same count replaces the first.
	 */
	TreeMap<Integer, Tag> figures = new TreeMap<Integer, Tag>();
	/**
	 * Closed interval of page offsets for a table, passage or list element, from the start of its
	 * opening tag to the end of its closing tag.
	 */
	public class Boundary{
		public TagTypes tag;
		public int start;
		public int end;
		/**
		 * Both ends count: for start 10 and end 50, positions 10 and 50 are inside and 51 is not.
		 */
		public boolean include(int pos){
			if(pos>=start && pos <= end)
				return true;
			return false;
		}
		/**
		 * True only if every position lies inside; an empty array gives true.
		 */
		public boolean include(Integer[] poses){
			for (int pos:poses){
				if(!include(pos))
					return false;
			}
			return true;
		}
		Boundary(TagTypes type, int start, int end)
		{
			this.start = start;
			tag=type; 
			this.end = end;
		} 
		/**
		 * True when other lies wholly within this span; two equal spans include each other.
		 */
		public boolean include(Boundary other) {
			if(include(other.start) && include(other.end))
				return true;
			return false;
		}
	}

	/**
	 * One raw sentence: its text, its [start, end] page offsets and the tags visited since the
	 * previous sentence closed.
	 */
	public class SentenceStruct {
		public String sentence;
		public Integer[] poses = new Integer[2] ;
		public ArrayList<Tag> tags = new ArrayList<Tag>();
	}

	/**
	 * A section: tag is its title, which may hold several headings joined by spaces, plus its
	 * sentences and any attached figures.
	 */
	public class TagedSentence {
		public String tag; 
		public ArrayList<SentenceWithPos> sentences = new ArrayList<SentenceWithPos>();
		public ArrayList<SentenceWithPos> figures = new ArrayList<SentenceWithPos>();
		public TagedSentence(String tag){
			this.tag = tag;
		} 
		/**
		 * The new entry refers to the same poses array as st, not a copy of it.
		 */
		public void addSentence(SentenceStruct st){
			SentenceWithPos sen = new SentenceWithPos();
			sen.sentence = st.sentence;
			sen.poses = st.poses;
			sentences.add(sen);
		}
		public void addFigure(SentenceStruct st){
			SentenceWithPos sen = new SentenceWithPos();
			sen.sentence = st.sentence;
			sen.poses = st.poses;
			figures.add(sen);
		}

		public void addAll(Collection<SentenceStruct> sts) {
			for(SentenceStruct s:sts)
				addSentence(s);
		} 
	}
	/**
	 * Filled by getTagedSentences; a non-empty list means grouping has already run, and it is
	 * returned as is from then on.
	 */
	ArrayList<TagedSentence> tagedSentences = new ArrayList<TagedSentence>();
	/**
	 * Keyed by start offset and kept in ascending order, which getBoundary relies on; an element
	 * starting at the same offset as an earlier one replaces it.
	 */
	Map<Integer, Boundary> boundaries = new TreeMap<Integer, Boundary>(); 
	Boundary curBoundary = null;
	/**
	 * htmlparser calls visitTag, visitStringNode and visitEndTag in document order, so the fields
	 * below hold the state of the sentence still being built.
	 */
	public class SentenceVisitor extends NodeVisitor {
		public class StatusIdicator{
			Status status;
			public void initStatus(){
				this.status = Status.sectionStarted;
			}
			public void setStatus(Status st){
				this.status = st;
			}
			public Status getStatus(){
				return status;
			}
			public boolean isStatus(Status st){
				if(status==st)
					return true;
				return false;
			}
		}
		private String title;
		private String author;
		private String date;
		/**
		 * Nothing in this class sets it to true, so children are always visited.
		 */
		private boolean isParagraph = false;
		TagTypes prevTag = TagTypes.None;
		/**
		 * Raw sentences in document order; figures keys and getTags indices count positions in
		 * this list.
		 */
		ArrayList<SentenceStruct> sens = new ArrayList<SentenceStruct>();
		/**
		 * Tags visited since the last sentence closed; genOneSentence hands the list to that
		 * sentence and starts a fresh one.
		 */
		ArrayList<Tag> prev = new ArrayList<Tag>();
		int senIdx = 0;
		int targpos = 0;
		final int minSenLen = 1;
		StringBuffer senBuf = new StringBuffer();
		/**
		 * True until the body tag, and again between a script, style or option tag and its end
		 * tag.
		 */
		private boolean ignoreTag = true;
		/**
		 * 0 means nothing emitted yet, 1 means whitespace is pending after text, 2 means the last
		 * character was text; it carries over between text nodes.
		 */
		int mCollapseState = 0;
		/**
		 * Offset of the most recent flow-breaking or heading start tag, used as the start of the
		 * next sentence's span.
		 */
		int start = 0;
		boolean beginProcessing = false;
		final static int maxAnchorTextLen = 10;
		/**
		 * Text of 1 to 5 words can become a section title.
		 */
		final static int maxSectionTextLen = 6;
		/**
		 * Any table cell or list item longer than 30 words switches that run from merge to
		 * original.
		 */
		final static int maxTableTextLen = 30;
		/**
		 * Scratch list shared by the table, list and anchor handling; headercache keeps the
		 * header-row cells of the current table.
		 */
		ArrayList<SentenceStruct> cache = new ArrayList<SentenceStruct>();
		ArrayList<SentenceStruct> headercache = new ArrayList<SentenceStruct>();
		StringBuffer strbuf = new StringBuffer();
		StringBuffer tableheader = new StringBuffer();
		/**
		 * Section that currently receives sentences during grouping.
		 */
		TagedSentence curTs = null;
		int curStart = 0; int curEnd = 0;
		/**
		 * Save the outer section and cache while processList handles a nested list, and restore
		 * them afterwards.
		 */
		Stack<TagedSentence> lists = new Stack<TagedSentence>();
		Stack<ArrayList<SentenceStruct>> listscache = new Stack<ArrayList<SentenceStruct>>();
		
		/**
		 * find() searches anywhere in the name, so any end tag from H1 to H9 in either case
		 * matches.
		 */
		Pattern headerTagName = Pattern.compile("h[1-9]", Pattern.CASE_INSENSITIVE);
		public void visitStringNode(Text string) {
			boolean split = false;
			if(ignoreTag)
				return ;
			// Trims, decodes entities, turns non-breaking spaces into plain spaces and collapses
			// whitespace before appending.
			String cnt = string.getText().trim();
			cnt = Translate.decode(cnt);
			cnt = cnt.replace('\u00A0',' ');
			cnt = collapse(cnt);
			// With a minimum of 1, only text that is empty after collapsing is dropped.
			if (cnt.length() < minSenLen )
				return ;
			
			// Joins text nodes with one space: a buffer "Hello" plus "world" gives "Hello world",
			// and nothing is added when the buffer already ends in a space.
			if(senBuf.length()>0 && senBuf.charAt(senBuf.length()-1)!=' '){ 
				senBuf.append(" ");
			}
			senBuf.append(cnt);
		}

		// folds runs of whitespace into single spaces, keeping state across text nodes
		private String collapse(String string){
			// Trace with state 0 and " a\t\tb ": the leading space is skipped, 'a' sets state 2,
			// the tabs set state 1, 'b' appends " b", and the trailing space leaves state 1, so
			// the result is "a b".
			StringBuffer buffer;
			int chars;
			int i;
			int character;
			buffer = new StringBuffer();
			chars = string.length();
			if (0 != chars){
				for (i = 0; i < chars; ++i){
					character = string.charAt(i);
					switch (character){
						case '\f':
						case '\n':
						case '\t':
						case '\r':
						case '\u200B':
						case ' ':
							if (0 != mCollapseState)
								mCollapseState = 1;
							break;
						default:
							if (1 == mCollapseState)
								buffer.append(' ');
							mCollapseState = 2;
							buffer.append((char)character);
							break;
					}
				}
			}
			return buffer.toString();
		}
		
		private void parseSentences(int pos, String cnt) {
			Matcher sensMatcher = StringUtil.senSep.matcher(cnt);
			int orgpos = pos;
		}

		public void visitTag(Tag tag) {
			// The title is read even before the body, because this check runs ahead of the
			// ignoreTag test.
			if(tag instanceof TitleTag){
				title = ((TitleTag)tag).getTitle();
			}
			if(tag instanceof BodyTag){
				// beginProcessing lets visitEndTag turn text back on after a script or style
				// inside the body.
				ignoreTag = false;
				beginProcessing = true;
			}
			if(ignoreTag)
				return;
			if(tag instanceof ImageTag){
				// An image inside a link stores the link tag, so the figure's HTML and span cover
				// the whole link.
				if(tag.getParent() instanceof LinkTag ){
					figures.put(sens.size(), (LinkTag)tag.getParent());;
				}
				else
					figures.put(sens.size(), tag);; 
			}
			String name = tag.getTagName();
			if(name.equalsIgnoreCase("SCRIPT") || name.equalsIgnoreCase("STYLE") || 
					name.equalsIgnoreCase("option")){
				// Only text is switched off; this tag is still classified and added to prev below.
				ignoreTag = true;
			}
			TagTypes type = getTagType(tag);
			switch(type){
				case TABLE: case PASSAGE: case LIST:
					// The span runs from this tag's start offset to the end offset of its closing
					// tag.
					boundaries.put(tag.getStartPosition(), new Boundary(type, tag.getStartPosition(), tag.getEndTag().getEndPosition()));
				default:
					break;
			}
			// a flow-breaking tag closes the pending sentence and starts a new one
			if(tag.breaksFlow() || tag instanceof HeadingTag) {
				// In either branch the next sentence's span starts at this tag; a non-empty buffer
				// is first closed with an end at this tag's start.
				if (senBuf.length() > 0) {
					genOneSentence(tag.getStartPosition()); 
					start = tag.getStartPosition();
				}
				else
					start = tag.getStartPosition(); 
			}
			// Added after any sentence was closed, so a breaking tag belongs to the sentence that
			// follows it.
			prev.add(tag);
		}
		/**
		 * Builds a sentence from the buffer spanning [start, endpos], empties the buffer and gives
		 * it ownership of prev; start itself is not moved here.
		 */
		private void genOneSentence(int endpos) {
			SentenceStruct sen = new SentenceStruct();
			sen.sentence  = senBuf.toString();
			senBuf.delete(0, senBuf.length());
			sen.poses = new Integer[]{start, endpos};
			sen.tags = prev;
			prev=new ArrayList<Tag>();
			sens.add(sen);
		}

		/**
		 * The first matching check wins. b, strong and i count as HEADING alongside h1 to h6.
		 */
		private TagTypes getTagType(Tag tag) {
			TagTypes type =TagTypes.None; 
			if (tag instanceof LinkTag)
				type =TagTypes.ANCHOR;
			else if(tag instanceof ParagraphTag ||tag instanceof Span || 
					tag instanceof Div || tag instanceof BodyTag ){
				type =TagTypes.PASSAGE;
			}
			else if(tag instanceof TableRow ){
				type =TagTypes.TABLEROW;
			}else if(tag instanceof TableHeader ){
				type =TagTypes.TABLEHEAD;
			}
			else if(tag instanceof TableColumn ){
				type =TagTypes.TABLECOLUMN;
			}else if(tag instanceof TableTag){
				type =TagTypes.TABLE;
			}
			else if(tag instanceof HeadingTag || 
					tag.getTagName().compareToIgnoreCase("b") == 0 || 
					tag.getTagName().compareToIgnoreCase("strong") == 0 || 
					tag.getTagName().compareToIgnoreCase("i") == 0) 
				type =TagTypes.HEADING;
			else if(tag instanceof BulletList || tag  instanceof DefinitionList )
				type =TagTypes.LIST;
			else if(tag instanceof Bullet || tag  instanceof DefinitionListBullet )
				type =TagTypes.LISTITEM;
			return type;
		}

		/**
		 * Flattens every section's sentences in section order, running the grouping first if it
		 * has not run yet.
		 */
		public String[] getSentences() {
			if(tagedSentences.size()==0)
				getTagedSentences();
			ArrayList<String> sentences = new ArrayList<String>();
			for (TagedSentence tagS:tagedSentences){
				for (SentenceWithPos s:tagS.sentences){
					sentences.add(s.sentence);
				}
			}
			return sentences.toArray(new String[sentences.size()]);
		}

		/**
		 * Returns the live raw list, not a copy.
		 */
		public ArrayList<SentenceStruct> getSentencesWithPos() {
			return sens;
		}

		public ArrayList<TagedSentence> getTagedSentences() { 
			if(tagedSentences.size()>0)
				return tagedSentences;
			StatusIdicator status = new StatusIdicator();
			// The first section's title is the empty string, not null, so a heading that arrives
			// before any text gives the title " Heading" through newSectionTitle.
			curTs = new TagedSentence("");
			for (int i = 0; i < sens.size(); i++) {
				SentenceStruct s = sens.get(i);
				// Each sentence is classified by the first recognized tag among those seen since
				// the previous sentence.
				TagTypes type = getFirstTag(s);
				int wdcount = StringUtil.getWordsByPattern(s.sentence).length; 
				switch (type) {
				case TABLE:
					// The table, anchor and list handlers return the index of the last sentence
					// they consumed, and the loop's i++ moves on from there.
					i = processTable(i, type);
					status.setStatus(Status.sectionStarted);
					break;
				case HEADING:
					// A bold or heading line of 1 to 5 words, such as "Related Work", opens a new
					// section; longer ones stay ordinary text.
					if(wdcount<maxSectionTextLen && wdcount > 0){
						newSectionTitle(s.sentence);
						status.setStatus(Status.innerSection);;
					}else{
						curTs.addSentence(s);
					}
					break;
				case ANCHOR:
					i = processAnchor(i, type);
					status.setStatus(Status.sectionStarted);
					break;
				case LIST:
					i = processList(i, type);
					status.setStatus(Status.sectionStarted);
					break; 
				default:
					// Caption-like lines of more than one word pull in images recorded near this
					// index as figures, and the caption itself is still added below.
					if(wdcount>1 && (s.sentence.trim().startsWith("Table ") || s.sentence.trim().startsWith("Figure "))){
						SentenceStruct imgs[] = getImages(i);
						for(SentenceStruct img:imgs){
							curTs.addFigure(img);
						}
					}else if(wdcount < maxSectionTextLen){
						// Short lines that are empty, under 3 characters, or outside every
						// boundary are not added to any section.
						if(wdcount == 0 || s.sentence.length()<3)
							break;
						Boundary b = getBoundary (s);
						if(b==null)
							break;
						// A short line whose innermost enclosing element also holds the next
						// sentence, such as "Introduction" followed by a paragraph in the same
						// div, becomes a section title.
						if(i<sens.size()-1 && b.include(sens.get(i+1).poses)){
							newSectionTitle(s.sentence);
							status.setStatus(Status.innerSection);
							break; 
						}
					}
					if(curTs == null)
						curTs = new TagedSentence(title);
					curTs.addSentence( s);
				}
			}
			// The last open section is added here, since only newSectionTitle adds the earlier
			// ones.
			if (curTs != null)
				tagedSentences.add(curTs);
			return tagedSentences;
		}

		/**
		 * Keys come in ascending order: for i = 10, keys 6 to 14 are taken, and key 14 also ends
		 * the loop because 14 - 10 > 3.
		 */
		private SentenceStruct[] getImages(int i) {
			ArrayList<SentenceStruct> struts = new ArrayList<SentenceStruct>();
			for(int j:figures.keySet()){
				if(Math.abs(i-j)<5){
					Tag tag = figures.get(j);
					SentenceStruct s = new SentenceStruct();
					s.poses[0] = tag.getStartPosition();
					// An image has no end tag, so its span ends at the tag's own end; a link's
					// span ends at its closing tag.
					if(tag.getEndTag()==null)
						s.poses[1] = tag.getEndPosition();
					else
						s.poses[1] = tag.getEndTag().getEndPosition();
					s.sentence = tag.toHtml();
					struts.add(s);
				}
				if(j-i>3)
					break;
			}
			return struts.toArray(new SentenceStruct [struts.size()]);
		}

		/**
		 * Scans boundaries by start offset and keeps the latest one that contains the span, which
		 * is the deepest nested one; it stops at the first boundary that neither contains the span
		 * nor lies inside the current result. With body [0,1000], div [100,500] and p [120,200], a
		 * span [130,150] yields p. It returns null when no boundary contains the span.
		 */
		private Boundary getBoundary(SentenceStruct s) {
			Boundary res = null;
			for(int key:boundaries.keySet()){
				Boundary b = boundaries.get(key);
				if(b.include(s.poses))
					res = b; 
				else if(res!=null && !res.include(b)){
					return res;
				}
			}
			return res;
		}

		/**
		 * Caches the list sentence and the LISTITEM sentences after it, stopping at the first
		 * sentence of any other type.
		 */
		private int processList(int index, TagTypes type) {
			cache.clear();
			SentenceStruct sen = sens.get(index);
			Action action = Action.merge;
			while(true){ 
				int wdcount = StringUtil.getWordsByPattern(sen.sentence).length;
				if(wdcount > maxTableTextLen)
					action = Action.original;
				cache.add(sen);
				index++;
				if(index>=sens.size())
					break;
				SentenceStruct prevsen = sen;
				sen = sens.get(index);
				type = getFirstTag(sen);
				// A list sentence inside the previous item's element is a nested list: it gets its
				// own section, titled with that item's text, which is added to tagedSentences
				// ahead of the outer section.
				if(type==TagTypes.LIST && getBoundary( prevsen).include(sen.poses)){
					lists.push(curTs);
					listscache.push(cache );
					curTs = new TagedSentence(prevsen.sentence);
					cache = new ArrayList<SentenceStruct>();
					// The recursive call returns its last consumed index, so +1 is the first
					// sentence after the nested list.
					index = processList(index, type) + 1;
					tagedSentences.add(curTs);
					curTs = lists.pop();
					cache = listscache.pop();
					// Goes on with the first sentence after the nested list.
					if(index>=sens.size())
						break;
					sen = sens.get(index);
					type = getFirstTag(sen);
					
				}
				if(type!=TagTypes.LISTITEM)
					break; 
			}
				
			// Items become one tab-joined sentence unless some item had more than 30 words.
			if(action == Action.merge)
				addCombinedSentences(curTs);
			else
				curTs.addAll(cache);
			
			// index points at the first unconsumed sentence; the caller's i++ brings it back
			// there.
			return index-1;
		}

		private int processTable(int index, TagTypes type) {
			headercache.clear();
			cache.clear();
			SentenceStruct sen = sens.get(index);
			Action action = Action.merge;
			// The first run of cells goes to headercache when the table's first sentence includes
			// a th tag, otherwise it is treated as an ordinary row.
			ArrayList<SentenceStruct> rowcache = findTag(sen.tags, TagTypes.TABLEHEAD) ? headercache: cache;
			while(type==TagTypes.TABLE || type==TagTypes.TABLEHEAD || type==TagTypes.TABLECOLUMN){ 
				int wdcount = StringUtil.getWordsByPattern(sen.sentence).length;
				rowcache.add(sen);
				if(wdcount > maxTableTextLen)
					action = Action.original; 
				index++;
				if(index>=sens.size())
					break;
				sen = sens.get(index);
				type = getFirstTag(sen);
			}
			if(rowcache == cache)
				addTableCells(action);
			else
				action = Action.merge;
			while(index<sens.size() 
					&& (type==TagTypes.TABLEROW ||type==TagTypes.TABLECOLUMN )){ 
				int wdcount = StringUtil.getWordsByPattern(sen.sentence).length;
				if(wdcount > maxTableTextLen)
					action = Action.original; 
				switch(type){
				case TABLEROW:
					// A row sentence is the first cell of a new row; a pending row is flushed first.
					if(cache.size()>0)
						addTableCells(action) ;
					// A new row begins with this sentence; its later cells arrive as TABLECOLUMN
					// sentences.
					cache.add(sen);
					break;
				case TABLECOLUMN:
						cache.add(sen);
					break;
				default:
					break;
				}
				index++;
				if(index>=sens.size())
					break;
				sen = sens.get(index);
				type = getFirstTag(sen);
			}
			// Flushes the last row; headercache is not cleared, so its cells prefix every row of
			// this table.
			addTableCells(action) ;
			return index-1;
		}

		/**
		 * True if any tag in the list classifies as the given type.
		 */
		private boolean findTag(ArrayList<Tag> tags, TagTypes tablehead) {
			for(Tag tag:tags){
				if(getTagType(tag) == tablehead)
					return true;
			}
			return false;
		}

		/**
		 * When the header has as many cells as the row, each cell is prefixed with its header in
		 * place, changing the objects held in sens: header "Name","Age" with row "Bob","42" gives
		 * "Name Bob\tAge 42\t" when merged. The cache is emptied afterwards.
		 */
		private void addTableCells(Action action) {
			if(cache.size()==0)
				return;
			if(action == Action.merge){
				if(headercache.size() == cache.size()){
					for(int i = 0; i<cache.size(); i++){
						SentenceStruct s = cache.get(i);
						s.sentence = headercache.get(i).sentence+" "+s.sentence;
					}
				}
				addCombinedSentences(curTs);
			}else{
				if(headercache.size() == cache.size()){
					for(int i = 0; i<cache.size(); i++){
						SentenceStruct s = cache.get(i);
						s.sentence = headercache.get(i).sentence+" "+s.sentence;
						curTs.addSentence( s);
					}
				}
				else
					curTs.addAll(cache);
			}
			cache.clear();
		}

		/**
		 * Caches a run of consecutive sentences that start with a link; these sentences are not
		 * added to any section here.
		 */
		private int processAnchor(int i, TagTypes type) {
			int count = 0;
			SentenceStruct s = sens.get(i);
			while (type==TagTypes.ANCHOR) {
				cache.add(s );
				++count;
				if(i+count>=sens.size())
					break;
				s = sens.get(i+count);
				type = getFirstTag(s);
			}
			// Only a single link sentence followed by a passage sentence that is not a symbol
			// becomes a section title; if the run reaches the last sentence, type is still ANCHOR
			// and nothing happens.
			if(count==1 && type == TagTypes.PASSAGE && !StringUtil.isSymbol(s.sentence)){
				newSectionTitle(sens.get(i).sentence);
			}
			return i+count-1;
		}
		
		/**
		 * While the current section has no sentences, headings pile onto its title ("Chapter 2"
		 * then "Methods" gives "Chapter 2 Methods"); otherwise the current section is closed and a
		 * new one is started.
		 */
		private void newSectionTitle(String tag){
			if (curTs != null) {
				if ( curTs.sentences.size() == 0 ) {
					if(curTs.tag == null)
						curTs.tag = tag;
					else
						curTs.tag = curTs.tag + " "+tag; 
					return;
				}else {
					tagedSentences.add(curTs);
				}
			} 
			curTs = new TagedSentence(tag);
		}

		private TagTypes getFirstTag(SentenceStruct s) {
			// The breaking tag comes first in the list, so a sentence with tags [<p>, <a>] is
			// PASSAGE.
			for(Tag t:s.tags){
				TagTypes type = getTagType(t);
				if(type != TagTypes.None)
					return type;
			}
			return TagTypes.None;
		}

		private void addCombinedSentences(TagedSentence curTs) {
			if(cache.size()==0)
				return ;
			StringBuffer strb = new StringBuffer();
			for(SentenceStruct s:cache){
				// Each piece is followed by a tab: "A" and "B" give "A\tB\t", spanning from the
				// first piece's start to the last piece's end.
				strb.append(s.sentence).append("\t");
			}
			SentenceStruct s = new SentenceStruct();
			s.sentence = strb.toString();
			s.poses[0] = cache.get(0).poses[0];
			s.poses[1] = cache.get(cache.size()-1).poses[1];
			curTs.addSentence( s);
		}

		/**
		 * Counts across sections in the same order as getSentences: with sections of 3 and 2
		 * sentences, index 4 is the second entry of the second section. An index past the end
		 * gives null.
		 */
		public Integer[] getPoses(int senIdx) {
			if(tagedSentences.size()==0)
				getTagedSentences();
			int count = 0; 
			for (TagedSentence s:tagedSentences){
				if(count+s.sentences.size()>senIdx)
					return s.sentences.get(senIdx-count).poses;
				count+=s.sentences.size();
			}
			return null;
		}

		/**
		 * Unlike getPoses, senIdx here counts raw sentences in sens, not grouped ones.
		 */
		public Tag[] getTags(int senIdx) {
			ArrayList<Tag> tgs = sens.get(senIdx).tags;
			return tgs.toArray(new Tag[tgs.size()]);
		}

		public boolean shouldRecurseChildren() {
			return !isParagraph; 
		}

		public void visitEndTag(Tag tag) {
			Matcher matcher = headerTagName.matcher(tag.getTagName());
			if(matcher.find()){
				// A heading end always closes a sentence, even with an empty buffer; other
				// breaking or p end tags do so only when text is pending.
				genOneSentence(tag.getEndPosition()); 
			}
			else if((tag.breaksFlow() || tag.getTagName().compareToIgnoreCase("p") == 0) && senBuf.length() > 0) 
				genOneSentence(tag.getEndPosition());
			String name = tag.getTagName();
			if(name.equalsIgnoreCase("SCRIPT") || name.equalsIgnoreCase("STYLE") || name.equalsIgnoreCase("option")){
				// Text after a script in the head stays skipped until <body>.
				ignoreTag = !beginProcessing;
			}
		}

		public String getTitle() {
			return title;
		}

		/**
		 * author and date are never assigned in this class, so both getters return null.
		 */
		public String getAuthor() {
			return author;
		}

		public String getDate() {
			return date;
		}

	}

	/**
	 * Plain page text from StringBean, independent of the visitor and its state.
	 */
	public static String parseDoc(String url){
		StringBean sb = new StringBean();
		// sets the URL from which the text should be extracted
		sb.setURL (url);
		// gets the text back from the specified page  
		return sb.getStrings ();
	}
	/**
	 * One visitor per filter; parsing again with the same filter adds to its sentences, boundaries
	 * and figures.
	 */
	SentenceVisitor visitor = new SentenceVisitor();
	private String content;
	public String[] parseSentencesWithPos(String url){
		try {
			Parser parser = new Parser();
			parser.setURL(url);
			parser.visitAllNodesWith(visitor);
			// The page text read by the lexer, which the sentence offsets index into; getContent
			// reuses it.
			content = parser.getLexer().getPage().getText();
			// Returns the grouped sentences flattened, or null when parsing fails.
			return visitor.getSentences(); 
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return null;
	}
	 
	public List<TagedSentence> parseSentencesWithSections(String url) {
		try {
			Parser parser = new Parser();
			parser.setURL(url);
			parser.visitAllNodesWith(visitor);
			// Returns the grouped sections, or null when parsing fails.
			return visitor.getTagedSentences(); 
		} catch (ParserException e) {
			e.printStackTrace();
		} 
		return null;
	}

	public String  getTitle(){
		return visitor.getTitle();
	}
	public Integer[] getPoses(int senIdx) {
		return visitor.getPoses(senIdx);
	}
	public Tag[] getTags(int senIdx) {
		return visitor.getTags(senIdx);
	}

	public ArrayList<TagedSentence> getTaggedSentences() {
		return visitor.getTagedSentences();
	}
	
	public static void main(String[] argv){
		try {
			HTMLFilter filter = new HTMLFilter();
			String[] sens = filter.parseSentencesWithPos(argv[0]);
			// The parse error is printed already; the last output file is kept.
			if(sens == null)
				return;
			String cnt = null;
			// Non-http input reuses the text stored by the parse; otherwise the page is fetched
			// again and used only when it is HTML returned as a String.
			if(!argv[0].startsWith("http:"))
				cnt = filter.getContent(argv[0]);
			else{
				WebFile file = new WebFile(argv[0]);
				String MIME = file.getMIMEType();
				Object content = file.getContent();
				if(MIME.equals("text/html")){
					if(content instanceof String)
						cnt = (String)content;
				}
			}
			PrintStream pt = new PrintStream(new FileOutputStream("c:/temp/testfilter.txt"));
			// Writes each section's title, its sentences and a separator line.
			for (TagedSentence s :filter.getTaggedSentences()) {
				pt.println(s.tag);
				for(SentenceWithPos sp:s.sentences){
					pt.println(sp.sentence);
				}
				pt.println("---------");
			}
			pt.close();
			pt = System.out;
			// Prints each raw sentence, the page text under its span, and the names of its tags.
			for (SentenceStruct s :filter.visitor.getSentencesWithPos()) { 
				pt.println(s.sentence); 
				pt.println("---------");
				// Positions are offsets into the page text as the parser read it.
				pt.println(cnt.substring(s.poses[0], s.poses[1])); 
				pt.println("---------");
				for(Tag tag:s.tags){
					pt.print(tag.getTagName()+"\t");
				}
				pt.println();
				pt.println("---------------------------------------");
			}
			for (int i = 0; i < sens.length; i++) {
				// i counts sentences in getSentences order, which matches the indexing of
				// getPoses.
				Integer[] poses = filter.getPoses(i);
				pt.print(i+"\t");
				pt.println(cnt.substring(poses[0], poses[1]));
				pt.println("---------"); 
				pt.println(sens[i]);
				pt.println();
				pt.println("---------------------------------------");
				
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getContent(String url) {
		// Once a parse or an earlier call has stored the page text, the URL is not read again; a
		// failed read leaves null.
		if(content==null){
			Parser parser = new Parser();
			try {
				parser.setURL(url);
				content = parser.getLexer().getPage().toString();
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		return content;
	} 
}

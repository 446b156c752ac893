/*
 * Turns a field's text into Lucene tokens from UMLS concept matches. tokenStream reads the whole
 * Reader into a buffer and passes the text to the MMTX wrapper, which returns the matched phrases.
 * For each phrase it emits one token per distinct related string: the phrase itself, its concept
 * keys, their semantic codes and the synonyms from SynonymGetter. Every token for a phrase carries
 * that phrase's character offsets.
 */
package analysis;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

import parser.MMTXWrapper;
import parser.MmtxResult;
import parser.SynonymGetter;
import parser.UMLSConcept;
import parser.UMLSMapping;

public class UMLSAnalyzer extends Analyzer
{
    /**
     * Both helpers are created once per analyzer and reused by every tokenStream call.
     */
    MMTXWrapper wrapper = new MMTXWrapper();
    SynonymGetter getter = new SynonymGetter();
    public static void main(String[] args)
    {


    }

    @Override
    public TokenStream tokenStream(String fieldName, Reader reader)
    {
       // Any failure is printed and the method falls through to return null, so callers get no
       // stream rather than an exception.
       try {
        StringBuffer buf = new StringBuffer();    
           // ready() stays true at the end of a StringReader, so read to -1 instead.
           for (int c; (c = reader.read()) != -1;)
           {
               buf.append((char)c);
           }
           
            // Starts empty and is only read below by concept key, so the code relies on
            // getMappedWords filling it for every concept it reports.
            HashMap<String,UMLSConcept> uniConcepts = new  HashMap<String,UMLSConcept> ();
            ArrayList<MmtxResult>  words =  wrapper.getMappedWords(buf.toString(),uniConcepts);
            
            IteratorTokenStream stream = new IteratorTokenStream();
            ArrayList<Token> toks = new ArrayList<Token>();
            int nextpos = 0;
            for(MmtxResult result : words)
            {
                // Searching from the end of the previous phrase makes a repeated phrase map to its
                // next occurrence: if "fever" is found at 10, the next search starts at 15.
                nextpos = buf.indexOf(result.getPhrase(),nextpos);
                // A set, so a string that is both a concept key and a synonym gives only one
                // token.
                HashSet<String> synonyms = new HashSet<String>();
                synonyms.add(result.getPhrase());
                for(UMLSMapping map : result.getMappings())
                {
                    for(String key : map.getConcepts())
                    {
                        UMLSConcept con = uniConcepts.get(key);
                        synonyms.add(key);                        
                        // The semantic code string holds several codes separated by commas; each
                        // becomes its own token.
                        synonyms.addAll(Arrays.asList(con.getSemCode().split(",")));
                        synonyms.addAll(Arrays.asList(getter.getSynonyms(key,null)));
                    }

               }
               for(String key : synonyms)
               {
                    // All strings for one phrase share the same start and end offsets, so they
                    // stack at the phrase's position like synonyms.
                    toks.add(new Token(key,nextpos,nextpos + result.getPhrase().length()));
               }
               nextpos += result.getPhrase().length();
            }            
            stream.setTokens(toks);
            return stream;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
       return null;
    }
}

package analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

/**
 * A token stream over a list of tokens made beforehand, handed out in list order.
 */
public class IteratorTokenStream extends TokenStream
{
    Iterator<Token> tokens;

    public void setTokens(ArrayList<Token> toks)
    {
        tokens = toks.iterator();
    }

    @Override
    public Token next() throws IOException
    {
        return tokens.hasNext() ? tokens.next() : null;
    }
}

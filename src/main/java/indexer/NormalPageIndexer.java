/*
 * Adds nothing to Indexer beyond a default constructor and an empty main.
 */
package indexer;

public class NormalPageIndexer extends Indexer
{
    public NormalPageIndexer()
    {
        super();
        
    }
    
    
    public static void main(String[] args)
    {
       
        
    }
}

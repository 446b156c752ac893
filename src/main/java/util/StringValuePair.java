package util;

/**
 * This class is a basic collection element pairing a word with a value,
 * use compareTo method to compare; method greater is to compare with 2 StringValuePair instances.
 * 
 * 
 *
 */
public class StringValuePair implements Comparable <StringValuePair>{
	
	private String word;
	private double value;
	
	/**
	 * A String is compared with the word. Any other object, a StringValuePair too, is equal only
	 * when it is this same pair.
	 */
	public boolean equals(Object obj) //for collection.contain
	{
		return obj instanceof String ? equals((String)obj) : super.equals(obj);
	}
	
	public StringValuePair(String w, double m)
	{
		word = w;
		value = m;
	}
	
	public String getWord()
	{
		return word;
	}
	public double getMI()
	{
		return value;
	}
	public void setMI(double mi)
	{
		value = mi;
	}
	public String toString()
	{
		return "String: " + word + ", Value: " + value;
	}
	public boolean equals(String word)
	{
		return this.word.equals(word);
	}
	/**
	 * Uses only its arguments, never this.
	 */
	public boolean greater(StringValuePair p1, StringValuePair p2)
	{
		if( p1.value > p2.value )
			 return true; // p1 is in front of p2
		return false;		
	}
	
	/**
	 * Sorts by descending value. Equal values compare as 0 whatever the words are.
	 */
	public int compareTo(StringValuePair p2)
	{
		if(value > p2.value)
			return -1;
		else if(value==p2.value)
			return 0;
		else
			return 1;
	}
	public void setWord(String word) {
		this.word = word;
	}
}

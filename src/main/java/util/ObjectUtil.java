package util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

public class ObjectUtil {

	/**
	 * Returns null on any failure. The unchecked cast means a wrong type only fails at the
	 * caller's assignment.
	 */
	public static <T> T readObjFile(String fileName)
	{
		ObjectInputStream objIn;
		try (FileInputStream in = new FileInputStream(fileName)) {
			objIn = new ObjectInputStream(in);
			T obj=(T)objIn.readObject();
			objIn.close();
			return obj;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * Errors are printed, not thrown, so callers cannot detect a failed write.
	 */
	public static void outputObj2File(Object obj,String fileName)
	{
		ObjectOutputStream objOut;
		try (FileOutputStream fout = new FileOutputStream(fileName)) {
			objOut = new ObjectOutputStream(fout);
			objOut.writeObject(obj);
			objOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * the factor algorithm for weight addup: the larger weight alone if it is more than
	 * twice the smaller one, otherwise the sum of both.
	 */
	public static float weightAddUp(float oldw,float neww)
	{
		// For example, 5 and 2 give 5 because 5 > 4, while 3 and 2 give 5. A zero weight always
		// yields the other one.
		float max = Math.max(oldw, neww);
		float min = Math.min(oldw, neww);
		
		if(max>2*min)
			return max;
		else
			return max+ min;
	}
	
	/**
	 * Fills poses until it holds max distinct values in [0, amount), or all amount of them when
	 * amount is smaller. Existing entries count.
	 */
	public static void getRandomIndexes(int max,HashSet<Integer> poses,int amount)
	{
		Random rand = new Random();
		while(poses.size()<Math.min(max, amount))
			poses.add(Math.abs(rand.nextInt())% amount);	
	}
	
	/**
	 * set operation: counts the elements of the shorter array found in the longer one.
	 * caution, the objects should be Comparable, as the longer array is sorted in place.
	 */
	public static int compareArrays(Object[] a, Object[] b)
	{
		
		int res=0;
		Object[] min,max;
		
		// With equal lengths, b is the array that gets sorted.
		if(a.length>b.length)
		{
			min =b;
			max=a;
		}
		else
		{
			min =a;
			max =b;
		}
		Arrays.sort(max);
		
		// Duplicates in the shorter array are each counted, so {x,x} against {x,y} gives 2.
		for(Object o:min)
			if(Arrays.binarySearch(max, o)>=0)
				res++;
		return res;
	}	
}

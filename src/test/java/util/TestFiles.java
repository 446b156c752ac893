package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;

/**
 * Test helpers: input files at the programs' relative paths, and what an index or a run holds.
 */
public class TestFiles {
	public static File write(String path, String text) throws IOException {
		File f = new File(path);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	public static Document[] docs(String index) throws IOException {
		IndexReader r = IndexReader.open(index);
		Document[] res = new Document[r.numDocs()];
		for (int i = 0; i < res.length; i++)
			res[i] = r.document(i);
		r.close();
		return res;
	}

	public interface Job {
		void run() throws Exception;
	}

	/** What a job prints on standard output. */
	public static String out(Job job) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}
}

/*
 * Stand-in for the NLM common I/O library's FileUtil, which no package registry serves: only the
 * member the project calls.
 */
package gov.nih.nlm.common.io;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileUtil {
	/** The whole file as a string. */
	public static String stringFromFile(String file) throws IOException {
		return FileUtils.readFileToString(new File(file), "UTF-8");
	}
}

package util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileUtil {

	/**
	 * The lines of a file; none when it cannot be read.
	 */
	public static String[] readLines(String file) {
		try {
			List<?> lines = FileUtils.readLines(new File(file));
			return lines.toArray(new String[lines.size()]);
		} catch (IOException e) {
			e.printStackTrace();
			return new String[0];
		}
	}
}

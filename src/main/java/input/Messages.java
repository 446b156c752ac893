/*
 * Looks settings up by key in a bundle loaded once, when the class initialises.
 */
package input;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Settings read from input/messages.properties on the classpath.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("input.messages");

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in "!", such as "!dataFolder!", instead of an
			// exception.
			return '!' + key + '!';
		}
	}
}

/*
 * Loads config.properties from the classpath once, when the class is initialised, and answers key
 * lookups from it. A missing file leaves the set empty, so every lookup then returns null.
 */
package common.config.tools.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ConfigTools3
{
	private static final Properties	CONFIG	= load("config.properties");

	private static Properties load(String resource)
	{
		Properties properties = new Properties();
		try (InputStream in = ConfigTools3.class.getClassLoader().getResourceAsStream(resource))
		{
			if (in != null)
			{
				// Reads the file as UTF-8 rather than the ISO-8859-1 that
				// Properties.load(InputStream) assumes.
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		catch (IOException e)
		{
			// A read failure during class initialisation reaches the first caller as an
			// ExceptionInInitializerError.
			throw new UncheckedIOException(e);
		}
		return properties;
	}

	public static String getString(String key)
	{
		return CONFIG.getProperty(key);
	}
}

// Stand-in for the vendor security SDK, which no registry serves: the key configuration,
// a properties file with one key=secret line per key.
package com.taobao.a;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class b
{
	private final Properties	secrets;

	private b(Properties secrets)
	{
		this.secrets = secrets;
	}

	public static b a(String cfgPath)
	{
		try (Reader reader = Files.newBufferedReader(Paths.get(cfgPath)))
		{
			Properties secrets = new Properties();
			secrets.load(reader);
			return new b(secrets);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public String d(String jaqKey)
	{
		return secrets.getProperty(jaqKey);
	}
}

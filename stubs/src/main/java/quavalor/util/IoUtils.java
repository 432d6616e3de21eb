// Stand-in for the QuavaLor library's file helpers: see the README.
package quavalor.util;

import java.io.File;
import java.nio.file.Path;

public class IoUtils
{
	private static final IoUtils INSTANCE = new IoUtils();

	public static IoUtils getInstance()
	{
		return INSTANCE;
	}

	/** file's path relative to dir, with '/'. */
	public String getRelativePath(File file, File dir)
	{
		Path base = dir.getAbsoluteFile().toPath().normalize();
		return base.relativize(file.getAbsoluteFile().toPath().normalize()).toString().replace(File.separatorChar, '/');
	}
}

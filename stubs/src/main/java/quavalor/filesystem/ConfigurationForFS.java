// Stand-in for the QuavaLor library's file-system options: see the README.
package quavalor.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import quavalor.ConfigurationCommon;

public class ConfigurationForFS extends ConfigurationCommon
{
	private File srcDir;
	private File destDir;
	private final List<String> exclude = new ArrayList<String>();
	private final List<Pattern> excludeReg = new ArrayList<Pattern>();

	public File getSrcDir() { return srcDir; }
	public void setSrcDir(File srcDir) { this.srcDir = srcDir; }
	public File getDestDir() { return destDir; }
	public void setDestDir(File destDir) { this.destDir = destDir; }

	/** Takes "--exclude=path" whole, as addNoInstrument does. */
	public void addExclude(String arg) { exclude.add(value(arg)); }
	public void addExcludeReg(String arg) { excludeReg.add(Pattern.compile(value(arg))); }

	public boolean isExcluded(String path)
	{
		return matches(path, exclude, excludeReg);
	}
}

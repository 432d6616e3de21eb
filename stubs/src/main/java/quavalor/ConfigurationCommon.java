// Stand-in for the QuavaLor library's options shared by all ways of instrumenting: see the README.
package quavalor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;

public class ConfigurationCommon
{
	private boolean includeBranch = true;
	private boolean includeFunction = true;
	private boolean localStorage;
	private int JSVersion = Context.VERSION_ES6;
	private final List<String> noInstrument = new ArrayList<String>();
	private final List<Pattern> noInstrumentReg = new ArrayList<Pattern>();
	private final List<Pattern> onlyInstrumentReg = new ArrayList<Pattern>();

	public boolean isIncludeBranch() { return includeBranch; }
	public void setIncludeBranch(boolean includeBranch) { this.includeBranch = includeBranch; }
	public boolean isIncludeFunction() { return includeFunction; }
	public void setIncludeFunction(boolean includeFunction) { this.includeFunction = includeFunction; }
	public boolean isLocalStorage() { return localStorage; }
	public void setLocalStorage(boolean localStorage) { this.localStorage = localStorage; }
	public int getJSVersion() { return JSVersion; }
	public void setJSVersion(int JSVersion) { this.JSVersion = JSVersion; }

	/** Each argument comes whole, as "--no-instrument=lib/"; the part after the first '=' is kept. */
	public void addNoInstrument(String arg) { noInstrument.add(value(arg)); }
	public void addNoInstrumentReg(String arg) { noInstrumentReg.add(Pattern.compile(value(arg))); }
	public void addOnlyInstrumentReg(String arg) { onlyInstrumentReg.add(Pattern.compile(value(arg))); }

	public boolean skipInstrument(String path)
	{
		return matches(path, noInstrument, noInstrumentReg)
			|| !onlyInstrumentReg.isEmpty() && !matches(path, Collections.<String>emptyList(), onlyInstrumentReg);
	}

	protected static String value(String arg)
	{
		return arg.substring(arg.indexOf('=') + 1);
	}

	/** True when path starts with one of the prefixes or one of the patterns matches it whole. */
	protected static boolean matches(String path, List<String> prefixes, List<Pattern> patterns)
	{
		return prefixes.stream().anyMatch(path::startsWith) || patterns.stream().anyMatch(p -> p.matcher(path).matches());
	}
}

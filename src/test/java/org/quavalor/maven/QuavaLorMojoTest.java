/*
 * Runs the plugin's instrument, prepare-agent and report goals on a project in a temporary folder,
 * then checks the files and project settings they leave behind. No Maven runtime starts, so mojo()
 * fills each goal's parameters by reflection and by direct assignment before execute() is called.
 * The instrumented output is run in Rhino, which shows that the inserted counters really count.
 */
package org.quavalor.maven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;

public class QuavaLorMojoTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MavenProject project = new MavenProject();

	/** Sets the parameters as Maven does, on the declared fields, for a project in the folder. */
	private <T extends AbstractQuavaLorLegacyMojo> T mojo(T mojo, String srcDir) throws Exception
	{
		// The pom's folder is the project's base directory. Paths such as reportDir come out
		// relative to it, as the expected argLine shows.
		project.setFile(file("pom.xml"));
		set(mojo.getClass(), mojo, "project", project);
		set(AbstractQuavaLorLegacyMojo.class, mojo, "srcDir", file(srcDir));
		// reportDir can be reached from this package. srcDir is declared on the abstract parent,
		// so it is looked up on that class.
		mojo.reportDir = file("target/cov");
		return mojo;
	}

	/**
	 * getDeclaredField sees only the fields that type itself declares, so callers must pass the
	 * declaring class. A wrong name throws NoSuchFieldException.
	 */
	private static void set(Class<?> type, Object mojo, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(mojo, value);
	}

	private File file(String path)
	{
		return new File(folder.getRoot(), path);
	}

	private String read(String path) throws Exception
	{
		return FileUtils.readFileToString(file(path), "UTF-8");
	}

	private File write(String path, String text) throws Exception
	{
		FileUtils.writeStringToFile(file(path), text, "UTF-8");
		return file(path);
	}

	@Test
	public void instrumentWritesCountedScriptsAndReplacesTheResource() throws Exception
	{
		write("src/js/app.js", "function sign(n) {\n  if (n < 0) return -1;\n  return 1;\n}\nvar s = sign(-2) + sign(3);\n");
		write("src/lib/vendor.js", "var v = 1;\n");
		write("src/drafts/draft.js", "var d = 1;\n");
		File stale = write("target/cov/old.quavalor", "{}");
		Resource resource = new Resource();
		resource.setDirectory(file("src").getPath());
		project.addResource(resource);
		InstrumentMojo mojo = mojo(new InstrumentMojo(), "src");
		mojo.excludeArgs.add("--exclude=drafts/");
		mojo.instrumentPathArgs.add("--no-instrument=lib/");

		mojo.execute();

		Context context = Context.enter();
		context.setLanguageVersion(Context.VERSION_ES6);
		// The appended expression is the script's result: s, a space, and the counts left in the
		// global _$quavalor.
		assertEquals("0 {\"js/app.js\":{\"lineData\":[null,1,2,1,null,1],\"functionData\":[null,2],\"branchData\":[null,null,[1,1]]}}",
			context.evaluateString(context.initStandardObjects(), read("target/cov/js/app.js") + "\ns + ' ' + JSON.stringify(_$quavalor)", "app.js", 1, null));
		Context.exit();
		assertEquals("var v = 1;\n", read("target/cov/lib/vendor.js"));
		assertFalse(file("target/cov/drafts").exists());
		assertFalse(stale.exists());
		assertEquals(1, project.getResources().size());
		assertEquals(file("target/cov").getAbsolutePath(), project.getResources().get(0).getDirectory());
		// The single resource now names the instrumented folder, and the excludes are compared as
		// an ordered list.
		assertEquals(Arrays.asList("**/*.lck", "quavalor.log", "*.quavalor", "*.lcov", "original-src/**/*.*"), project.getResources().get(0).getExcludes());
	}

	@Test
	public void argumentsWithoutAKnownPrefixFailTheBuild() throws Exception
	{
		InstrumentMojo badExclude = mojo(new InstrumentMojo(), "src");
		badExclude.excludeArgs.add("--exclude-regex=x");
		assertThrows(MojoExecutionException.class, badExclude::execute);
		InstrumentMojo badPath = mojo(new InstrumentMojo(), "src");
		badPath.instrumentPathArgs.add("--only-instrument=js/");
		assertThrows(MojoExecutionException.class, badPath::execute);
	}

	@Test
	public void prepareAgentPutsTheAgentBeforeTheArgLine() throws Exception
	{
		Artifact agent = new DefaultArtifact("org.bitbucket.jscl", "quavalor-agent", "1.0", "compile", "jar", null, new DefaultArtifactHandler());
		agent.setFile(file("agent.jar"));
		PrepareAgentMojo mojo = mojo(new PrepareAgentMojo(), "src");
		set(PrepareAgentMojo.class, mojo, "pluginArtifactMap", Collections.singletonMap(PrepareAgentMojo.AGENT_ARTIFACT_NAME, agent));
		// reportDir is set as an absolute path, but it goes into the option relative to the
		// project folder.
		String expected = "-javaagent:" + file("agent.jar") + "=reportDir=target/cov";

		mojo.execute();
		assertEquals(expected, project.getProperties().getProperty("argLine"));

		// An argLine set beforehand is kept, following the agent option and one space.
		project.getProperties().setProperty("argLine", "-Xmx512m");
		mojo.execute();
		assertEquals(expected + " -Xmx512m", project.getProperties().getProperty("argLine"));
	}

	@Test
	public void reportSumsTheCoverageFilesIntoLcov() throws Exception
	{
		write("target/cov/a.quavalor", "{\"js/app.js\":{\"lineData\":[null,1,0],\"functionData\":[null,1],\"branchData\":[null,[1,0]]}}");
		write("target/cov/b.quavalor", "{\"js/app.js\":{\"lineData\":[null,2,1],\"functionData\":[null,2],\"branchData\":[null,[0,2]]}}");
		write("target/cov/c.quavalor", "{\"js/b.js\":{\"lineData\":[null,0],\"functionData\":[],\"branchData\":[]}}");

		mojo(new ReportMojo(), "src/main/js").execute();

		// Scripts come out in path order. LF counts the lines that have a counter, and LH counts
		// those above zero.
		assertEquals("SF:src/main/js/js/app.js\nFN:1,line1\nFNDA:3,line1\nBRDA:1,0,0,1\nBRDA:1,0,1,2\nDA:1,3\nDA:2,1\nLF:2\nLH:2\nend_of_record\n"
			+ "SF:src/main/js/js/b.js\nDA:1,0\nLF:1\nLH:0\nend_of_record\n", read("target/cov/quavalor.lcov"));
	}
}

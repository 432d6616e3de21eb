/*
 * Sets up QuavaLor's file-system configuration for the Maven goals that extend this class. Plugin
 * parameters are turned into a ConfigurationForFS by getConfigurationForFS, which first applies
 * the common settings and then adds the source and report directories and the exclude options.
 * Every exclude and instrument-path option is matched by its prefix, and an unknown prefix stops
 * the build with a MojoExecutionException. getCoverageFiles then lets subclasses find the
 * ".quavalor" coverage files in the same destination directory.
 */
package org.quavalor.maven;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quavalor.ConfigurationCommon;
import quavalor.filesystem.ConfigurationForFS;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * Base mojo holding the QuavaLor file-system configuration shared by the
 * instrument, prepare-agent and report goals.
 */
public abstract class AbstractQuavaLorLegacyMojo extends AbstractMojo
{
	/**
	 * Field initializers run in the order they are written, so this must come before the
	 * parameters that take their default values from it.
	 */
	private ConfigurationCommon defaults = new ConfigurationCommon();

	@Parameter
    private File srcDir = new File("src");

	/**
	 * Each entry must keep its full "--exclude=" or "--exclude-reg=" prefix, because
	 * getConfigurationForFS chooses the handler by that prefix.
	 */
	@Parameter
    protected final List<String> excludeArgs = new ArrayList<String>();

	@Parameter
    protected boolean includeBranch = defaults.isIncludeBranch();

	@Parameter
    protected boolean includeFunction = defaults.isIncludeFunction();

	/**
	 * Each entry must start with "--no-instrument=", "--no-instrument-reg=" or
	 * "--only-instrument-reg=", or setCommonConfiguration throws.
	 */
	@Parameter
    protected final List<String> instrumentPathArgs = new ArrayList<String>();

	@Parameter
    protected File reportDir = new File("target/reports/quavalor-maven");
	
	@Parameter
    protected int JSVersion = defaults.getJSVersion();

    /**
     * Builds a new configuration on each call, so each mojo run works from its own object with the
     * current parameter values.
     */
    protected ConfigurationForFS getConfigurationForFS() throws MojoExecutionException
    {
        ConfigurationForFS config = new ConfigurationForFS();
        setCommonConfiguration(config);

        config.setSrcDir(srcDir);
        config.setDestDir(reportDir);

        // The whole argument, prefix included, is passed on. For example, "--exclude=lib" goes to
        // addExclude, and "exclude=lib" fails the build.
        for (String excludeArg : excludeArgs)
        {
            if (excludeArg.startsWith("--exclude="))
            {
                config.addExclude(excludeArg);
            }
            else if (excludeArg.startsWith("--exclude-reg="))
            {
                config.addExcludeReg(excludeArg);
            }
            else
            {
                throw new MojoExecutionException(String.format("Invalid exclude argument '%s'", excludeArg));
            }
        }

        return config;
    }

	/**
	 * Takes the ConfigurationCommon base type, so it can fill any configuration that extends it,
	 * not only the file-system one.
	 */
	protected void setCommonConfiguration(ConfigurationCommon config)
			throws MojoExecutionException {
		config.setIncludeBranch(includeBranch);
		config.setIncludeFunction(includeFunction);
		// Local storage is always turned on here, whatever the plugin parameters say.
		config.setLocalStorage(true);
		config.setJSVersion(JSVersion);
		
        // The three prefixes do not overlap. For example, "--no-instrument-reg=x" does not start
        // with "--no-instrument=", so only one branch can match each argument.
        for (String instrumentArg : instrumentPathArgs)
        {
            if (instrumentArg.startsWith("--no-instrument="))
            {
                config.addNoInstrument(instrumentArg);
            }
            else if (instrumentArg.startsWith("--no-instrument-reg="))
            {
                config.addNoInstrumentReg(instrumentArg);
            }
            else if (instrumentArg.startsWith("--only-instrument-reg="))
            {
                config.addOnlyInstrumentReg(instrumentArg);
            }
            else
            {
                throw new MojoExecutionException(String.format("Invalid instrument path option '%s'", instrumentArg));
            }
        }
	}

    /**
     * This lists only files ending in ".quavalor" directly in the destination directory, without
     * recursing. Callers check that the directory exists first.
     */
    protected Collection<File> getCoverageFiles(ConfigurationForFS config)
    {
        return FileUtils.listFiles(config.getDestDir(), new String[] { "quavalor" }, false);
    }


}

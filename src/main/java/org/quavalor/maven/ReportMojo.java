/*
 * Builds an LCOV report from the ".quavalor" coverage files left in the destination directory.
 * collectCoverageReports reads each file's contents, JSONDataMerger combines them, and
 * LCovGenerator writes the merged values out. It runs after integration tests, when the agent has
 * had a chance to write its coverage files.
 */
package org.quavalor.maven;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import quavalor.filesystem.ConfigurationForFS;
import quavalor.report.JSONDataMerger;
import quavalor.report.lcov.LCovGenerator;
import quavalor.util.IoUtils;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

@Mojo(name = "report", defaultPhase = LifecyclePhase.POST_INTEGRATION_TEST , threadSafe = true)
public class ReportMojo extends AbstractQuavaLorLegacyMojo
{
	IoUtils ioUtils = IoUtils.getInstance();
    /**
     * The current Maven project.
     */
    @Parameter(property = "project", readonly = true)
    private MavenProject project;

    public void execute() throws MojoExecutionException, MojoFailureException
    {
        ConfigurationForFS config = getConfigurationForFS();
        LCovGenerator generator = new LCovGenerator();
        JSONDataMerger merger = new JSONDataMerger();

        try
        {
            // Merges every coverage JSON into one data set. The LCOV output goes to "quavalor.lcov"
            // in the destination directory, with source paths relative to the base directory.
            generator.saveData(merger.mergeJSONCoverageStrings(collectCoverageReports(config)).values(),
                    ioUtils.getRelativePath(config.getSrcDir(), project.getBasedir()), new File(config.getDestDir(), "quavalor.lcov"));
        }
        catch (IOException e)
        {
            // IOExceptions from reading the coverage files or writing the LCOV output are wrapped,
            // so the build reports them as an execution error.
            throw new MojoExecutionException("Unable to collect coverage data.", e);
        }
    }

    private String[] collectCoverageReports(ConfigurationForFS config) throws IOException
    {
        // A set, so two files with exactly the same contents are merged only once.
        Set<String> reports = new HashSet<String>();

        // A missing destination directory gives an empty array, and the merge and save still run
        // on no data.
        if (config.getDestDir().exists())
        {
            for (File file : getCoverageFiles(config))
            {
                // The single-argument readFileToString decodes with the platform's default
                // charset.
                reports.add(FileUtils.readFileToString(file));
            }
        }

        return reports.toArray(new String[]{});
    }

}

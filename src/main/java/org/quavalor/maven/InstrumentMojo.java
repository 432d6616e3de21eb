/*
 * Runs QuavaLor instrumentation over the configured source directory and points the Maven build at
 * the instrumented output instead of the sources. First it deletes old coverage files from the
 * destination directory, then it instruments through Main, and last it changes the project's
 * resource list. The resource swap has to happen after instrumentation, so that later resource
 * processing copies from the destination directory that was just written.
 */
package org.quavalor.maven;

import java.io.File;
import java.io.IOException;

import quavalor.Main;
import quavalor.filesystem.ConfigurationForFS;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

@Mojo(name = "instrument", defaultPhase = LifecyclePhase.GENERATE_RESOURCES , threadSafe = true)
 public class InstrumentMojo extends AbstractQuavaLorLegacyMojo
 {

    /**
     * The current Maven project.
     */
    @Parameter(property = "project", readonly = true)
    private MavenProject project;

    public void execute() throws MojoExecutionException, MojoFailureException
    {
        ConfigurationForFS config = getConfigurationForFS();

        // Leftover ".quavalor" files from an earlier run would be merged into the next report. A
        // failed delete only logs a warning.
        if (config.getDestDir().exists())
        {
            // getCoverageFiles expects the directory to exist, which is why the exists() check
            // above comes first.
            for (File file : getCoverageFiles(config))
            {
                if (!FileUtils.deleteQuietly(file))
                {
                    getLog().warn("Unable to clean up coverage file (" + file.getAbsolutePath()
                        + ") from previous run. Results of coverage collection may be erroneous.");
                }
            }
        }

        // initialize is called before runFileSystem, which writes the instrumented output into the
        // destination directory.
        Main main = new Main();
        main.initialize();
        main.runFileSystem(config);

        Resource toBeRemoved = null;

        // Replace the source resource with the instrumented output directory
        for (Resource resource : project.getResources())
        {
            try
            {
                if (new File(resource.getDirectory()).getCanonicalPath().equals(config.getSrcDir().getCanonicalPath()))
                {
                    toBeRemoved = resource;
                    break;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        project.getResources().remove(toBeRemoved);

        Resource resource = new Resource();
        // Backslashes become forward slashes. For example, "C:\proj\target\reports" becomes
        // "C:/proj/target/reports".
        resource.setDirectory(config.getDestDir().getAbsolutePath().replaceAll("\\\\", "/"));
        resource.getExcludes().clear();
        resource.getIncludes().clear();
        // Keeps lock, log, coverage and LCOV files, and everything under original-src, out of the
        // resources copied from the destination directory.
        resource.addExclude("**/*.lck");
        resource.addExclude("quavalor.log");
        resource.addExclude("*.quavalor");
        resource.addExclude("*.lcov");
        resource.addExclude("original-src/**/*.*");
        project.getResources().add(resource);

        getLog().info("Ran QuavaLor instrumentation");
    }
}

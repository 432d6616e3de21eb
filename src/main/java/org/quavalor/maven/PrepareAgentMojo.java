/*
 * Prepends a Java agent option to the project's "argLine" property, so that JVMs started with that
 * property load the QuavaLor agent jar. Building the configuration also checks the exclude and
 * instrument options. The agent is given the report directory relative to the project base
 * directory.
 */
package org.quavalor.maven;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import quavalor.filesystem.ConfigurationForFS;
import quavalor.util.IoUtils;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

@Mojo(name = "prepare-agent", defaultPhase = LifecyclePhase.GENERATE_RESOURCES, threadSafe = true)
public class PrepareAgentMojo extends AbstractQuavaLorLegacyMojo
{

    /**
     * Uses the groupId:artifactId form that serves as the key of pluginArtifactMap.
     */
    static final String AGENT_ARTIFACT_NAME = "org.bitbucket.jscl:quavalor-agent";

    private IoUtils ioUtils = IoUtils.getInstance();

    /**
     * The current Maven project.
     */
    @Parameter(property = "project", readonly = true)
    private MavenProject project;

    /**
     * The Map of plugin artifacts.
     */
    @Parameter(property = "plugin.artifactMap", readonly = true, required = true)
    private Map<String, Artifact> pluginArtifactMap;

    public void execute() throws MojoExecutionException
    {
        // Only the destination directory of the configuration is used here, but building it still
        // fails on an invalid option.
        ConfigurationForFS config = getConfigurationForFS();

        String name = "argLine";
        Properties projectProperties = project.getProperties();
        String oldValue = projectProperties.getProperty(name);

        // Prepend the agent to any existing argLine
        // The report directory is given relative to the project base directory, not as an absolute
        // path.
        String newValue = "-javaagent:" + getAgentJarFile() + "=reportDir=" + ioUtils.getRelativePath(config.getDestDir(), project.getBasedir()); 
        		
        getLog().info("argLine set to " + newValue);
        
        // An empty or missing old value gives just the agent option. For example, an existing
        // "-Xmx512m" becomes "-javaagent:<jar>=reportDir=<dir> -Xmx512m".
        projectProperties.setProperty(name, newValue + (oldValue == null || oldValue.isEmpty() ?  "" : " " + oldValue));
    }

    /**
     * Resolves the jar from the plugin's own dependencies, not from the project's, by looking up
     * AGENT_ARTIFACT_NAME.
     */
    private File getAgentJarFile()
    {
        Artifact quavaLorAgentArtifact = pluginArtifactMap.get(AGENT_ARTIFACT_NAME);
        return quavaLorAgentArtifact.getFile();
    }
}

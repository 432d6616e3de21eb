// Stand-in for the QuavaLor library's coverage of one script: see the README.
package quavalor.report;

import java.util.ArrayList;
import java.util.List;

/** A script's counts, each list indexed by line number, null where nothing is counted. */
public class FileData
{
	private final transient String path;
	private List<Integer> lineData = new ArrayList<Integer>();
	private List<Integer> functionData = new ArrayList<Integer>();
	/** [times true, times false] of the if condition on each line. */
	private List<int[]> branchData = new ArrayList<int[]>();

	public FileData(String path)
	{
		this.path = path;
	}

	public String getPath() { return path; }
	public List<Integer> getLineData() { return lineData; }
	public List<Integer> getFunctionData() { return functionData; }
	public List<int[]> getBranchData() { return branchData; }
}

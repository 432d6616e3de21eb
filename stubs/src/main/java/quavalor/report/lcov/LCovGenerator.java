// Stand-in for the QuavaLor library's LCOV writer: see the README.
package quavalor.report.lcov;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import quavalor.report.FileData;

public class LCovGenerator
{
	/** Writes an LCOV tracefile for files, each named srcPath/its path. */
	public void saveData(Collection<FileData> files, String srcPath, File lcov) throws IOException
	{
		StringBuilder out = new StringBuilder();
		for (FileData file : files)
		{
			out.append("SF:" + srcPath + "/" + file.getPath() + "\n");
			List<Integer> functions = file.getFunctionData();
			for (int line = 0; line < functions.size(); line++)
			{
				if (functions.get(line) != null)
				{
					out.append("FN:" + line + ",line" + line + "\nFNDA:" + functions.get(line) + ",line" + line + "\n");
				}
			}
			List<int[]> branches = file.getBranchData();
			for (int line = 0; line < branches.size(); line++)
			{
				if (branches.get(line) != null)
				{
					out.append("BRDA:" + line + ",0,0," + branches.get(line)[0] + "\nBRDA:" + line + ",0,1," + branches.get(line)[1] + "\n");
				}
			}
			List<Integer> lines = file.getLineData();
			int found = 0;
			int hit = 0;
			for (int line = 0; line < lines.size(); line++)
			{
				if (lines.get(line) != null)
				{
					out.append("DA:" + line + "," + lines.get(line) + "\n");
					found++;
					hit += lines.get(line) > 0 ? 1 : 0;
				}
			}
			out.append("LF:" + found + "\nLH:" + hit + "\nend_of_record\n");
		}
		lcov.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(lcov.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
	}
}

// Stand-in for the QuavaLor library's merger of coverage JSON: see the README.
package quavalor.report;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BinaryOperator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JSONDataMerger
{
	private static final Type COVERAGE = new TypeToken<Map<String, FileData>>() {}.getType();

	/** Adds up the counts of all strings per script path and line. */
	public SortedMap<String, FileData> mergeJSONCoverageStrings(String... jsons)
	{
		SortedMap<String, FileData> merged = new TreeMap<String, FileData>();
		for (String json : jsons)
		{
			Map<String, FileData> coverage = new Gson().fromJson(json, COVERAGE);
			for (Map.Entry<String, FileData> entry : coverage.entrySet())
			{
				FileData sum = merged.get(entry.getKey());
				if (sum == null)
				{
					sum = new FileData(entry.getKey());
					merged.put(entry.getKey(), sum);
				}
				FileData more = entry.getValue();
				add(sum.getLineData(), more.getLineData(), Integer::sum);
				add(sum.getFunctionData(), more.getFunctionData(), Integer::sum);
				add(sum.getBranchData(), more.getBranchData(), (a, b) -> new int[] { a[0] + b[0], a[1] + b[1] });
			}
		}
		return merged;
	}

	private static <T> void add(List<T> sum, List<T> more, BinaryOperator<T> plus)
	{
		for (int line = 0; more != null && line < more.size(); line++)
		{
			T value = more.get(line);
			while (sum.size() <= line)
			{
				sum.add(null);
			}
			if (value != null)
			{
				sum.set(line, sum.get(line) == null ? value : plus.apply(sum.get(line), value));
			}
		}
	}
}

// Stand-in for the QuavaLor library's instrumenter: see the README.
package quavalor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Block;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.Scope;
import org.mozilla.javascript.ast.SwitchCase;

import com.google.gson.Gson;

import quavalor.filesystem.ConfigurationForFS;
import quavalor.report.FileData;
import quavalor.util.IoUtils;

public class Main
{
	private String header;

	/** Loads the header script that starts every instrumented file. */
	public void initialize()
	{
		header = new Scanner(Main.class.getResourceAsStream("/quavalor/header.js"), "UTF-8").useDelimiter("\\A").next();
	}

	/** Writes srcDir's files to destDir: excluded ones not at all, scripts instrumented, the rest as they are. */
	public void runFileSystem(ConfigurationForFS config)
	{
		try (Stream<Path> walk = Files.walk(config.getSrcDir().toPath()))
		{
			for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList()))
			{
				String path = IoUtils.getInstance().getRelativePath(file.toFile(), config.getSrcDir());
				Path dest = config.getDestDir().toPath().resolve(path);
				if (config.isExcluded(path))
				{
					continue;
				}
				Files.createDirectories(dest.getParent());
				if (path.endsWith(".js") && !config.skipInstrument(path))
				{
					String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
					Files.write(dest, instrument(path, source, config).getBytes(StandardCharsets.UTF_8));
				}
				else
				{
					Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Inserts the counters as text at the parsed nodes' positions; the rest of source stays as written. */
	private String instrument(String path, String source, ConfigurationCommon config)
	{
		CompilerEnvirons env = new CompilerEnvirons();
		env.setLanguageVersion(config.getJSVersion());
		AstRoot root = new Parser(env).parse(source, path, 1);
		FileData data = new FileData(path);
		String entry = "_$quavalor[" + new Gson().toJson(path) + "]";
		Map<Integer, String> inserts = new TreeMap<Integer, String>();
		root.visit(node -> {
			int position = node.getAbsolutePosition();
			int line = node.getLineno();
			Class<?> kind = node.getParent() == null ? null : node.getParent().getClass();
			// Only statements that stand in a statement list, so that no unbraced body changes meaning.
			if ((kind == AstRoot.class || kind == Block.class || kind == Scope.class
				|| kind == SwitchCase.class && node != ((SwitchCase) node.getParent()).getExpression())
				&& count(data.getLineData(), line, 0))
			{
				inserts.merge(position, entry + ".lineData[" + line + "]++;", String::concat);
			}
			int body = node instanceof FunctionNode ? ((FunctionNode) node).getBody().getAbsolutePosition() : 0;
			if (config.isIncludeFunction() && body > 0 && source.charAt(body) == '{')
			{
				count(data.getFunctionData(), line, 0);
				inserts.merge(body + 1, entry + ".functionData[" + line + "]++;", String::concat);
			}
			if (config.isIncludeBranch() && node instanceof IfStatement)
			{
				AstNode condition = ((IfStatement) node).getCondition();
				String branch = entry + ".branchData[" + line + "]";
				count(data.getBranchData(), line, new int[2]);
				inserts.merge(condition.getAbsolutePosition(), "((", String::concat);
				inserts.merge(condition.getAbsolutePosition() + condition.getLength(),
					") ? ++" + branch + "[0] : !++" + branch + "[1])", String::concat);
			}
			return true;
		});
		StringBuilder out = new StringBuilder(header.replace("LOCAL_STORAGE", String.valueOf(config.isLocalStorage())));
		out.append(entry).append(" = ").append(entry).append(" || ").append(new Gson().toJson(data)).append(";\n");
		int from = 0;
		for (Map.Entry<Integer, String> insert : inserts.entrySet())
		{
			out.append(source, from, insert.getKey()).append(insert.getValue());
			from = insert.getKey();
		}
		return out.append(source.substring(from)).toString();
	}

	/** Sets data[line] to zero where nothing is counted yet; false when something was. */
	private static <T> boolean count(List<T> data, int line, T zero)
	{
		while (data.size() <= line)
		{
			data.add(null);
		}
		return data.get(line) == null && data.set(line, zero) == null;
	}
}

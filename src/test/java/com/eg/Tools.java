/*
 * Sets up a scratch install tree for one test and runs a class from the test classpath in a child
 * JVM, feeding it standard input and keeping its merged stdout/stderr and exit code. The
 * constructor makes the tree and points this JVM's install.dir and sqlserver.dir at it. run passes
 * the same two values as -D options, so the parent and the child share one tree. output and exit
 * hold the latest run's results, and ini, write and read resolve their paths against that tree.
 */
package com.eg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool as a user does: its own JVM, stubs/ first on PATH, an install dir of the test's,
 * which is this JVM's too.
 */
public class Tools
{
	public final Path dir;
	public final Path config;
	/**
	 * Each run overwrites these, so read them before starting the next run.
	 */
	public String output;
	public int exit;

	public Tools(Path dir) throws IOException
	{
		this.dir = dir;
		this.config = dir.resolve("manager/config");
		Files.createDirectories(config);
		Files.createDirectories(dir.resolve("manager/logs"));
		Files.createDirectories(dir.resolve("tmp"));
		Files.createDirectories(dir.resolve("bin"));
		System.setProperty("install.dir", dir.toString());
		System.setProperty("sqlserver.dir", dir.resolve("sqlserver").toString());
	}

	/** Runs the class with the arguments and the standard input; env: NAME=value pairs first. */
	public String run(String input, String[] env, String cls, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dinstall.dir=" + dir, "-Dsqlserver.dir=" + dir.resolve("sqlserver"),
			"-cp", System.getProperty("java.class.path"), cls));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		Map<String, String> e = pb.environment();
		e.put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + e.get("PATH"));
		for (String pair : env)
			e.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		Process p = pb.start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		// The output is read to end of stream before waiting, so a talkative child cannot stall on
		// a full pipe. The three-minute limit only starts once the child closes its output.
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!p.waitFor(3, TimeUnit.MINUTES))
			p.destroyForcibly();
		exit = p.exitValue();
		return output;
	}

	public String run(String cls, String... args) throws Exception
	{
		return run("", new String[0], cls, args);
	}

	public String ini(String file, String sec, String key)
	{
		return new IniFile(config.resolve(file).toString()).getValue(sec, key);
	}

	public void write(String file, String text) throws IOException
	{
		Path p = dir.resolve(file);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
	}

	public String read(String file) throws IOException
	{
		return Files.readString(dir.resolve(file));
	}
}

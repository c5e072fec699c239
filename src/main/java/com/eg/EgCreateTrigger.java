package com.eg;

import java.io.File;
import java.util.Arrays;

/**
 * Runs the trigger SQL files of a folder: every .sql file whose name holds "trigger", in name
 * order, split into batches at the lines that hold only GO, so that a body holding ';' reaches
 * the database whole.
 */
public class EgCreateTrigger extends EgTableCreation
{
	public EgCreateTrigger(String[] args)
	{
		super(args);
	}

	/** Deploys every trigger file when all is set, else those that names lists. */
	public String deployTriggers(boolean all, String[] names)
	{
		File[] files = Arrays.stream(sqlFiles(true))
			.filter(f -> all || Arrays.asList(names).contains(f.getName())).toArray(File[]::new);
		return run(files, "(?im)^\\s*GO\\s*$");
	}
}

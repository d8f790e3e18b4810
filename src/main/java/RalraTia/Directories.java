package RalraTia;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Folders on disk. */
public class Directories {

	/** Creates the folder and, unless exclusive, its missing parents; exclusive fails if it is there already. */
	public static void create(String path, boolean exclusive) throws Exception {
		// createDirectories succeeds when the folder exists already, while createDirectory throws
		// FileAlreadyExistsException.
		if (exclusive)
			Files.createDirectory(Paths.get(path));
		else
			Files.createDirectories(Paths.get(path));
	}
}

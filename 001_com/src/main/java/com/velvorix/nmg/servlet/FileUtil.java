package com.velvorix.nmg.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens a name first as a file path, then as a classpath resource through three loaders in turn.
 * The first that yields a stream wins, so a readable file on disk shadows a resource of the same
 * name.
 */
public class FileUtil {

	/**
	 * Opens a configuration file for reading.
	 * 
	 * @param pFileName the name of the file to be opened
	 * 
	 * @return stream that reads from the opened file
	 * 
	 * @throws java.io.FileNotFoundException if the specified file cannot be found
	 */

	public static InputStream openFile ( String pFileName )
			throws FileNotFoundException
	{
		InputStream is = null;
		File file = new File ( pFileName );
		if ( file.exists () && file.isFile () && file.canRead () ) {
			try {
				is = new FileInputStream ( file );
			} catch ( FileNotFoundException ex ) {
				// Ignore the exception. Let's try as resource.
			}
		}

		// The system loader is tried before this class's own loader and the thread context loader,
		// so an earlier match hides a later one.
		if ( is == null )
			is = ClassLoader.getSystemResourceAsStream ( pFileName );

		if ( is == null ) {
			ClassLoader cl = FileUtil.class.getClassLoader ();
			if ( cl != null )
				is = cl.getResourceAsStream ( pFileName );
		}

		if ( is == null ) {
			ClassLoader cl = Thread.currentThread ().getContextClassLoader ();
			if ( cl != null )
				is = cl.getResourceAsStream ( pFileName );
		}

		if ( is == null ) {
			StringBuilder sb = new StringBuilder ();
			sb.append ( "Cannot load configuration file " );
			sb.append ( pFileName );
			throw new FileNotFoundException ( sb.toString () );
		}
		return is;
	}
}

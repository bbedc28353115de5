/*
 * HTTP servlet that reports build information as plain text. GET loads build.properties through
 * FileUtil.openFile, which tries the file system and then several class loaders, reads ten known
 * keys and prints each under a label, with a placeholder for any missing key; POST is refused with
 * status 405.
 */
package com.velvorix.nmg.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class VersionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	// name of properties file.
	private static final String BUILD_PROPERTIES = "build.properties";

	private static Logger logger = Logger.getLogger ( VersionServlet.class );
	

	/**
	 * Handle POST requests here
	 * 
	 * @param request
	 * @param response
	 */
	public void doPost ( HttpServletRequest request, HttpServletResponse response )
			throws IOException, ServletException
	{

		// sendError ends the response with status 405 and this message; methods not overridden
		// here fall back to HttpServlet's defaults.
		response.sendError ( HttpServletResponse.SC_METHOD_NOT_ALLOWED,
				"HTTP method POST is not allowed." );
	}

	/**
	 * Handle GET requests here
	 * 
	 * @param request
	 * @param response
	 */

	public void doGet ( HttpServletRequest request, HttpServletResponse response )
			throws IOException, ServletException
	{
		Properties pp = new Properties ();
		// The file is reopened on every GET, so edits show up without a restart; if it cannot be
		// found, FileNotFoundException goes to the container.
		pp.load ( FileUtil.openFile ( BUILD_PROPERTIES ) );

		PrintWriter out = response.getWriter ();
		// Keys are read one at a time and checkNull turns each missing one into "not available",
		// so a partial file still yields every output line.
		String buildVersion = checkNull ( pp.getProperty ( "build.version" ) );
		String buildTime = checkNull ( pp.getProperty ( "build.time" ) );
		String buildSvnRevision = checkNull ( pp.getProperty ( "svn.info.rev" ) );
		String buildNumber = checkNull ( pp.getProperty ( "build.current" ) );
		String buildType = checkNull ( pp.getProperty ( "build.type" ) );
		String buildUser = checkNull ( pp.getProperty ( "user.name" ) );
		String svnUrl = checkNull ( pp.getProperty ( "svn.info.url" ) );
		String svnLastRevision = checkNull ( pp.getProperty ( "svn.info.lastRev" ) );
		String svnLastDate = checkNull ( pp.getProperty ( "svn.info.lastDate" ) );
		String svnLastAuthor = checkNull ( pp.getProperty ( "svn.info.author" ) );

		out.println ( "NMG" );
		out.println ( "Version: " + buildVersion );
		out.println ( "Build number (tag): " + buildNumber );
		out.println ( "Build type (development/QA):  " + buildType );
		out.println ( "Built by: " + buildUser );
		out.println ( "Built on: " + buildTime );
		out.println ( "SVN current revision: " + buildSvnRevision );
		out.println ( "SVN last change revision: " + svnLastRevision );
		out.println ( "SVN last change date: " + svnLastDate );
		out.println ( "SVN last change author: " + svnLastAuthor );
		out.println ( "SVN URL: " + svnUrl );
	}

	/**
	 * Method to check for null value
	 * 
	 * @param str property value.
	 */
	private String checkNull ( String str )
	{
		// Only null is replaced; an empty value, as from a line like build.type=, prints as empty.
		return null == str ? "not available" : str;
	}

}

package com.velvorix.nmg.pani.util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import net.spy.memcached.MemcachedClientIF;

import org.apache.log4j.Logger;

/**
 * This is a general logging service that will print log records to a separate file
 * Each record will consist of a sequence of items, e.g.,
 * 		technical_data_service_request;epoch_ms;thread_id;service_name;data_sources
 * 		recommendation_request;epoch_ms;thread_id;user_id;recommendation_count;data_source_1;data_source_2
 * 
 */
public class CorrelationLoggingService {
	
	private static Logger logger = Logger.getLogger(CorrelationLoggingService.class);

	/**
	 * Base directory containing the log files
	 */
	private String logDir;
	
	private MemcachedClientIF memCachedClient;

	/**
	 * Contains a series of information for each log filer, of the following format
	 * type ---> properties (separated by commas)
	 * filer_1 ---> filerName<String>,columns[]<String[]>, separator<String> (";", "TAB", or " ")
	 */
	private Map<String, Object[]> logInfoMap;
	
	
	
	/**
	 * Contains details for the writer for each log file type
	 */
	private Map<String, Object[]> writerMap;
	
	/**
	 * A Map of paniCorrelationServices, key=logType
	 */
	private Map<String, PaniCorrelationService> paniCorrelationServices;
	
	/**
	 * Allows this class to process the log entry and take intelligent
	 * action on that item. If no such service is specified then
	 * CorrelationLoggingService simply logs the entry.
	 */
	public Map<String, PaniCorrelationService> getPaniCorrelationServices() {
	    return paniCorrelationServices;
	}
	public void setPaniCorrelationServices(Map<String, PaniCorrelationService> paniCorrelationServices) {
		this.paniCorrelationServices = paniCorrelationServices;
	}
	public MemcachedClientIF getMemCachedClient() {
	    return memCachedClient;
	}
	
	public void setMemCachedClient(MemcachedClientIF memCachedClient) {
	    this.memCachedClient = memCachedClient;
	}
	/**
	 * File separator
	 */
	private String fileSep = System.getProperty("file.separator");
	
	/**
	 * Line separator
	 */
	private String lineSep = System.getProperty("line.separator");
	
	/**
	 * The CorrelationLoggingService uses a ExecutorService to complete
	 * the logging job. This ensures that the logic in this service never
	 * blocks the calling thread.
	 */
	private ExecutorService executorService;
	
	/**
	 * Default constructor
	 */
	public CorrelationLoggingService(String logDir) {
		
		// Falls back to the working directory when catalina.base is unset or empty.
		String tomcatHome = System.getProperty("catalina.base") ;
		if (tomcatHome == null || tomcatHome.isEmpty()) {
			tomcatHome = ".";
		}
		
		/*
		 * Replace the catalina.base placeholder with the actual base directory
		 */
		this.logDir = logDir.replaceAll("catalina.base", Matcher.quoteReplacement(tomcatHome));
		
		/*
		 * Initialize meta data from nmg-app-log-files.properties
		 */
		init();
	}	
	
	/**
	 * Returns at once; the entry is written later on a pool thread, so itemList must not be
	 * changed by the caller after this call.
	 */
	public void logEntry(final String reqId, final String logType, final List<Object> itemList) {
		Runnable worker = new Runnable() {
			public void run() {
				logEntrySynchronous(reqId, logType, itemList);
			}
		};
		
		executorService.execute(worker);
	}
	
	/**
	 * Runs the correlation service for logType first, then appends one line of items joined by
	 * that type's separator; null or empty lists are ignored.
	 */
	public void logEntrySynchronous(String reqId, String logType, List<Object> itemList) {
		if ((itemList == null) || (itemList.size() == 0)) {
			return;
		}
		
		/**
		 * check if there is a PaniCorrelationService for this logType
		 * and if so run the service before logging the item
		 */
		PaniCorrelationService service = paniCorrelationServices.get(logType);
		if(null != service) {
		    service.service(logType, itemList);
		}

		// Returns null for unknown or empty types, or when the file cannot be opened, in which
		// case nothing is written.
		OutputStream os = getOutputStream(logType, this);
		if (os == null) {
			return;
		}
		
		String sep = getSeparator(logType);
		StringBuilder stb = new StringBuilder();
		for (int i = 0; i < itemList.size(); i++) {
			if (i > 0) {
				stb.append(sep);
			}
			// Each item is written with String.valueOf semantics, so a null item appears as
			// "null".
			stb.append(itemList.get(i));
		}
		
		/*
		 * Add line separator
		 */
		stb.append(lineSep);
		
		
		/*
		 * Print out the log entry
		 */
		synchronized (this) {
			// Writing under the same monitor used by getOutputStream keeps lines from interleaving
			// and stops a rollover from closing the stream mid-write.
			try {
				// Uses the platform default charset.
				os.write(stb.toString().getBytes());
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}
	
	/**
	 * Closes every open log stream when the instance is collected; close failures are ignored.
	 */
	protected void finalize() {		
		try {
			Iterator<Map.Entry<String, Object[]>> iter = writerMap.entrySet().iterator();
			while (iter.hasNext()) {
				Object[] objs = iter.next().getValue();
				OutputStream os = (OutputStream)objs[1];
				try {
					os.close();
				} catch (Exception e) {}
			}
		} finally {
			try {
				super.finalize();
			} catch (Throwable e) {}
		}
	}

	private void init() {
		/*
		 * Load nmg-app-log-files.properties
		 */
		ClassLoader clsLoader = this.getClass().getClassLoader();
		// If the resource is absent, url is null and the load below fails, leaving logInfoMap and
		// executorService unset.
		URL url = clsLoader.getResource("nmg-app-log-files.properties");
		
		Properties props = new Properties();
		try {
			props.load(url.openStream());
		} catch (Exception e){
			logger.error("Unable to load nmg-app-log-files.properties.", e);
			return;
		}
		
		logInfoMap = new HashMap<String, Object[]>();
		Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator(); 
		while (iter.hasNext()) {
			Map.Entry<Object, Object> entry = iter.next();
			
			String key 		= ((String)entry.getKey()).trim();
			String value	= (String)entry.getValue();
			
			if (value == null) {
				value = "";
			}
			value = value.trim();
			
			// Keys must look like nmg.app.log.<type>.<property>; e.g.
			// nmg.app.log.recommendation.file gives type "recommendation". A key without that
			// prefix or a later dot throws here.
			String logType = key.substring("nmg.app.log.".length(), key.lastIndexOf("."));
			
			Object[] items = logInfoMap.get(logType);
			if (items == null) {
				// Slots: 0 file name, 1 columns, 2 separator, defaulting to ";".
				items = new Object[3];				
				
				String sep 	= ";";				
				items[2]	= sep;
				
				logInfoMap.put(logType, items);
			}
			
			if (key.endsWith("file")) {
				items[0] = value;
				
			} else if (key.endsWith("columns")) {
				// Blank and whitespace-only column names are dropped; an all-blank list leaves
				// slot 1 unchanged.
				String[] cols = value.split(",");
				
				ArrayList<String> colList = new ArrayList<String>();
				for (String col : cols) {
					if (col == null) {
						continue;
					}
					
					col = col.trim();
					if (col.isEmpty()) {
						continue;
					}
					
					colList.add(col);
				}
				
				cols = new String[colList.size()];
				colList.toArray(cols);
				
				if (cols.length > 0) {
					items[1] = cols;
				}
				
			} else if (key.endsWith("separator")) {
				String sep = ";";
				// Only "space" and "TAB" (any case) are recognised; any other value gives ";".
				if (value.equalsIgnoreCase("space")) {
					sep = " ";
				} else if (value.equalsIgnoreCase("TAB")) {
					sep = "\t";
				}
				
				items[2] = sep;
			}
		}
		
		/*
		 * Instantiate the map
		 */
		writerMap = new HashMap<String, Object[]>();
		// Cached pool: threads are created as needed, so a burst of logEntry calls can start many
		// threads.
		executorService = Executors.newCachedThreadPool();
	}
	
	
	private OutputStream getOutputStream(String logType, Object lockObj) {
		if (logType == null || logType.isEmpty()) {
			return null;
		}
		
		if (!logInfoMap.containsKey(logType)) {
			return null;
		}
		
		// The name carries today's date, so comparing it with the stored name detects a day
		// change.
		String realFileName = getRealFileName(logType);
		if (realFileName == null) {
			return null;
		}
		
		synchronized (lockObj) {
			Object[] items = writerMap.get(logType);
			
			FileOutputStream fos = null;
			
			if (items == null) {
				/*
				 * Create the writer for the first time
				 */
				try {
					// Opens in append mode so restarts within a day keep earlier lines.
					fos = new FileOutputStream(realFileName, true);					
					
					items = new Object[2];
					writerMap.put(logType, items);					
					
					items[0] = realFileName;
					items[1] = fos;				
				} catch (Exception e) {
					logger.error("Failed to open log file" + realFileName, e);
					return null;
				}
				
			} else {				
				fos = (FileOutputStream)items[1];
				
				// A different name means the date changed; the old stream is closed and the new
				// day's file opened in its place.
				if (!realFileName.equals(items[0])) {
					/*
					 * Go this block means the date has passed midnight
					 * We should close the old output stream, and re-open the new one
					 */
					
					/*
					 * First close the existing writer
					 */
					try {
						fos.close();
					} catch (Exception e) {}
					
					/*
					 * Now, open a new writer for the new log file
					 */
					try {
						fos = new FileOutputStream(realFileName, true);
						items[0] = realFileName;
						items[1] = fos;	
					} catch (Exception e) {
						logger.error("Failed to open log file" + realFileName, e);
						return null;
					}					
				}
			}
			
			return fos;
		}
	}
	
	private String getSeparator(String logType) {
		Object[] items = logInfoMap.get(logType);
		return items == null ? ";" : (String)items[2];
	}

	private String getRealFileName(String tyep) {
		Object[] items = logInfoMap.get(tyep);
		if (items == null) {
			return null;
		}
		
		String mainFileName = (String)items[0];
		
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		String datePart = dateFmt.format(date);
		
		// E.g. logDir "/var/log", file "reco", on 2020-01-02 gives /var/log/reco-2020-01-02.log
		// with a "/" separator.
		return logDir + fileSep + mainFileName + "-" + datePart +".log";
	}
}

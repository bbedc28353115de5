/*
 * Builds a map of Partner objects, keyed by name, from a properties file for each name in a
 * comma-separated list, and finds partners by header prefix. The constructor must load the
 * properties before the partners, because loadPartners returns an empty map when the file failed
 * to load. When Spring injects a DataSource, every configured name is checked against names read
 * from the database, and construction fails if any is not found.
 */
package com.velvorix.nmg.pani;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class PaniService {

	private static Logger logger = Logger.getLogger(PaniService.class);

	/**
	 * Filled once in the constructor and not rebuilt when the properties file is reloaded.
	 */
	private Map<String, Partner> partners;

	private String paniNames;

	private String fileName;
	
	public String getPaniNames() {
		return paniNames;
	}

	public void setPaniNames(String paniNames) {
		this.paniNames = paniNames;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	private PropertiesConfiguration config;

	/**
	 * Stays false if the file fails to load; both getProperty methods then return "".
	 */
	private boolean isValidConfiguration = false;

	private SimpleJdbcTemplate jdbcHandle;
	
	final String queryStr = "SELECT    Name  " +
			"FROM   dbo.AdvertiserSource " +
			"WHERE   AdvertiserCategoryID = 3\n";

	{
		paniNames = null;
		fileName = null;
	}
	
	public PaniService(String fileName, String paniNames){
		this.fileName = fileName;
		this.paniNames = paniNames;

		loadProperties();
		loadPartners();
	}
	
	public Map<String, Partner> getPartners() {
		return partners;
	}

	/**
	 * Scans the partners in HashMap order and returns the first whose header name is a prefix, so
	 * when several prefixes match, which one wins is not fixed. An empty argument returns null at
	 * once.
	 */
	public Partner getPartner(String partnerHeaderName) {
		if (partnerHeaderName.isEmpty()) return null;

		for (Partner p : partners.values()) {
			if (isHeaderDataStartsWithPanName(partnerHeaderName, p.getHeaderName()))
				return p;
		}

		return null;
	}
	
	/**
	 * Case-insensitive prefix test, e.g. "ABCdef" against "abc" is true. An empty match name, or a
	 * header shorter than the match name, is false.
	 */
	static boolean isHeaderDataStartsWithPanName(String parterHeaderName, String matchHeaderName) {
		if (matchHeaderName.isEmpty()) return false;

		if (parterHeaderName.length() < matchHeaderName.length()) return false;
		
		String parterHeaderNameSubstring = parterHeaderName.substring(0, matchHeaderName.length());
		if (parterHeaderNameSubstring.equalsIgnoreCase(matchHeaderName)) {
			if (logger.isDebugEnabled())
				logger.debug(parterHeaderName + " matches with " + matchHeaderName);
			return true;
		}
		
		return false;
	}

	private void loadProperties() {
		try {
			logger.info("Loading properites file " + fileName + " and using file changed reload strategy");
			config = new PropertiesConfiguration(fileName);
			// Later getProperty calls re-read the file after it changes on disk.
			config.setReloadingStrategy(new FileChangedReloadingStrategy());
			isValidConfiguration = true;
		} catch (ConfigurationException e) {
			logger.error("Could not load properties file: " + fileName + ".  Please ensure file exists and it is in the proper format.", e);
		}
	}

	/**
	 * Returns "" for a missing key or an invalid configuration, never null.
	 */
	public String getProperty(String key) {
		String value = "";
		if (isValidConfiguration) {
			Object returnValue = config.getProperty(key);
			if (returnValue != null) {
				value = (String) returnValue;
			}
		}
		return value;
	}
	
	/**
	 * Falls back to a shared default key when the specific key is missing, e.g.
	 * "x.request.factor", then "pani.request.factor".
	 */
	private String getProperty(String key, String defaultKey) {
		String value = "";
		if (isValidConfiguration) {
			Object returnValue = config.getProperty(key);
			if (returnValue != null) {
				value = (String)returnValue;
			}
			else {
				// try for defaults
				returnValue = config.getProperty(defaultKey);
				if (returnValue != null) {
					value = (String) returnValue;
				}
			}
		}
		return value;
	}

	private void loadPartners() {
		partners = new HashMap<String, Partner>();

		if (!isValidConfiguration)
			return;

		// paniNames must not be null here; blank entries such as "a,,b" are skipped.
		String[] partnerNames = paniNames.split(",");
		for (String partnerName : partnerNames) {
			partnerName = partnerName.trim();
			if (partnerName == null || partnerName.isEmpty()) continue;

			Partner partner = new Partner(partnerName);
			partner.setHeaderName(getProperty(partnerName + ".header.name"));
			partner.setAddress(getProperty(partnerName + ".address"));
			
			String mockName = getProperty(partnerName + ".mock.address");
			if ((mockName != null) && !mockName.isEmpty()){
				partner.setMockAddress(mockName);
			}
			
			String requestFactor = getProperty(partnerName + ".request.factor", "pani.request.factor");
			if (!requestFactor.isEmpty()) {
				// A value that is not a number throws NumberFormatException out of the
				// constructor.
				partner.setRequestFactor(Double.parseDouble(requestFactor));
			}
			// Only "true", in any case, gives true; a missing key gives "" and so false.
			partner.setAdRotation(Boolean.valueOf(getProperty(partnerName + ".adrotation")));

			partners.put(partner.getName(), partner);
		}
	}

	/**
	 * countDown starts at the number of comma-separated entries; each blank entry and each entry
	 * matching a database name, ignoring case, subtracts one. E.g. "a, ,b" with only "A" in the
	 * database: 3-1-1 = 1, so it throws.
	 */
	public void testValidPani(SimpleJdbcTemplate jdbcTemplate) throws Exception {
		// validate pani names by checking them against the advertiser sources in the database
		int countDown = 0;
		List<Map<String, Object>> cmsPaniNames = jdbcTemplate.queryForList(queryStr, new Object[] {});
		String[] validPani = new String[cmsPaniNames.size()];
		for (int i = 0; i < validPani.length; i++)
			validPani[i] = String.valueOf(cmsPaniNames.get(i).get("Name")).trim();
		String names = getPaniNames();
		String[] pani = names.split(",");
		countDown = pani.length;
		for (String paniName : pani) {
			paniName = paniName.trim();
			if (paniName.isEmpty()) {
				countDown-=1;
				continue;
			}
			for (String validName : validPani) {
				if (validName.equalsIgnoreCase(paniName)) {
					countDown-=1;
					break;
				}
			}
		}	
		if (countDown != 0)
		throw new Exception ("Not all partners are supported");
	}
	
	/**
	 * Spring calls this after construction, so bean creation fails when validation throws.
	 */
	@Autowired
	public void setDataSource(DataSource dataSource) throws Exception {
		// throws exception if not all partners are supported
		jdbcHandle = new SimpleJdbcTemplate(dataSource);
		testValidPani(jdbcHandle);
	}
}

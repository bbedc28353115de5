/*
 * Writes one log line per call with the check-in ID, the transaction ID, the creatives and the
 * current time, all taken from the map's x-lpa keys. Values are ordered by the configured data
 * fields and joined with the field separator.
 */
package com.velvorix.nmg.pani.logging;

import com.velvorix.nmg.pani.util.PaniUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PaniLoggerCheckinAdTrace extends PaniLogger {
	private Logger logger;

	private PaniUtils paniUtils;
	private List<Appender> appenderList;
	private String createDateFormat;
	private Level logLevel;

	public PaniLoggerCheckinAdTrace(String loggerName, String level) {
		super(loggerName);
		this.logLevel = Level.toLevel(level, Level.INFO);
		this.logger = Logger.getLogger(PaniLoggerCheckinAdTrace.class);
		this.logger.setLevel(this.logLevel);
		// Additivity is off from construction, so lines go only to appenders added through
		// setAppenderList. The logger is shared by every instance of this class.
		this.logger.setAdditivity(false);
	}

	public PaniUtils getPaniUtils() {
		return this.paniUtils;
	}

	public void setPaniUtils(PaniUtils paniUtils) {
		this.paniUtils = paniUtils;
	}

	public List<Appender> getAppenderList() {
		return this.appenderList;
	}

	public void setAppenderList(List<Appender> appenderList) {
		this.appenderList = appenderList;
		for (Appender appender : this.appenderList) {
			this.logger.addAppender(appender);
		}

		this.logger.setAdditivity(false);
	}

	public String getCreateDateFormat() {
		return this.createDateFormat;
	}

	public void setCreateDateFormat(String createDateFormat) {
		this.createDateFormat = createDateFormat;
	}

	protected void logEntry() {
		String createDateStr;

		String checkinID = getItemValue("x-lpa-checkinid");
		String tranxID = getItemValue("x-lpa-transactionid");
		String creatives = getItemValue("x-lpa-pani");
		// PaniUtils turns the raw x-lpa-pani value into the field that is logged.
		creatives = PaniUtils.getCreativesField(creatives);

		
		Date createDate = new Date(System.currentTimeMillis());
		// An unset date pattern makes this throw; PaniLogger.logEntry(Map) catches the exception
		// and the line is dropped.
		SimpleDateFormat fmt = new SimpleDateFormat(this.createDateFormat);
		createDateStr = fmt.format(createDate);

		// Entries not filled below stay null and appear as "null" in the line; a name absent from
		// the data fields gives index -1 and aborts the call.
		String[] fields = new String[dataFieldList.size()];
		int pos = findFieldPosIndex("CheckinID");
		fields[pos] = checkinID;
		pos = findFieldPosIndex("TransactionID");
		fields[pos] = tranxID;
		pos = findFieldPosIndex("Creatives");
		fields[pos] = creatives;
		pos = findFieldPosIndex("CreateDate");
		fields[pos] = createDateStr;

		StringBuilder stb = new StringBuilder();
		// Example: four fields with SPACE as separator give four values joined by three single
		// spaces.
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				stb.append(this.fieldSeparator);
			}

			stb.append(fields[i]);
		}

		this.logger.log(this.logLevel, stb.toString());
	}
}

/*
 * Writes one log line per call with the request type, the error type and the current time. Values
 * follow the column order set by setDataFields and are joined with the field separator.
 * setAppenderList sends lines only to the given appenders by turning off additivity.
 */
package com.velvorix.nmg.pani.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PaniLoggerCheckinActionErrorTrace extends PaniLogger
{
  private String createDateFormat;
  private Level logLevel;
  private Logger logger;
  private List<Appender> appenderList;

  public PaniLoggerCheckinActionErrorTrace(String loggerName, String level)
  {
    super(loggerName);
    // Unknown or null level names fall back to INFO. The logger is looked up by class name, so all
    // instances share it and the last one built sets its level.
    logLevel = Level.toLevel(level, Level.INFO);
    logger = Logger.getLogger(PaniLoggerCheckinActionErrorTrace.class);
    logger.setLevel(logLevel);
  }

  public List<Appender> getAppenderList()
  {
    return appenderList;
  }

  public void setAppenderList(List<Appender> appenderList)
  {
    this.appenderList = appenderList;
    logger.setAdditivity(false);

    for(Appender appender : this.appenderList)
    {
      logger.addAppender(appender);
    }
  }

  public String getCreateDateFormat()
  {
    return createDateFormat;
  }

  public void setCreateDateFormat(String createDateFormat)
  {
    this.createDateFormat = createDateFormat;
  }

  protected void logEntry()
  {
    String requestType, errorType, createDateStr;
    Date createDate;
    SimpleDateFormat fmt;
    String[] fields;
    int pos;

    requestType = getItemValue("REQUEST_TYPE");
    errorType = getItemValue("ERROR_TYPE");
    
    createDate = new Date(System.currentTimeMillis());
    // Built per call from the configured pattern; an unset pattern makes this throw, which the
    // base class catches.
    fmt = new SimpleDateFormat(createDateFormat);
    createDateStr = fmt.format(createDate);

    // Listed columns not filled below stay null and print as "null". A required name missing from
    // the list gives index -1, and the line is not written.
    fields = new String[dataFieldList.size()];
    pos = findFieldPosIndex("RequestType"); fields[pos] = requestType;
    pos = findFieldPosIndex("ErrorType"); fields[pos] = errorType;
    pos = findFieldPosIndex("CreateDate"); fields[pos] = createDateStr;

    StringBuilder stb = new StringBuilder();
    for(int i = 0; i < fields.length; i++)
    {
      if(i > 0)
      {
        stb.append(fieldSeparator);
      }

      stb.append(fields[i]);
    }

    logger.log(logLevel, stb.toString());
  }
}

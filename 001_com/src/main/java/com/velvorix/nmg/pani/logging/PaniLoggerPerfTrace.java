/*
 * Writes one performance line per call with the request type, the current time and three phase
 * timings read as strings from the map. Values are ordered by the configured data fields, and
 * missing map keys log as empty values.
 */
package com.velvorix.nmg.pani.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PaniLoggerPerfTrace extends PaniLogger
{
  private String createDateFormat;
  private Level logLevel;
  private Logger logger;
  private List<Appender> appenderList;

  public PaniLoggerPerfTrace(String loggerName, String level)
  {
    super(loggerName);
    // Unknown or null level names fall back to INFO.
    logLevel = Level.toLevel(level, Level.INFO);
    logger = Logger.getLogger(PaniLoggerPerfTrace.class);
    logger.setLevel(logLevel);
  }

  public List<Appender> getAppenderList()
  {
    return appenderList;
  }

  public void setAppenderList(List<Appender> appenderList)
  {
    this.appenderList = appenderList;
    // Turning additivity off keeps these lines out of parent loggers' appenders. Repeated calls
    // add appenders on top of earlier ones.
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
    String fields[], createDateStr;
    int pos;

    String requestType = getItemValue("REQUEST_TYPE");
		
	Date createDate = new Date(System.currentTimeMillis());
    SimpleDateFormat fmt = new SimpleDateFormat(createDateFormat);
    createDateStr = fmt.format(createDate);

    // Timings are logged exactly as given; no arithmetic or formatting is applied to them.
    String timeInPaniFlow = getItemValue("TIME_IN_PANI_FLOW");
    String timeForLPAPhase = getItemValue("TIME_FOR_LPA_PHASE");
    String timeForPANPhase = getItemValue("TIME_FOR_PAN_PHASE");

    fields = new String[dataFieldList.size()];
    // All five names must be in the data fields, otherwise the -1 index throws and the line is
    // skipped.
    pos = findFieldPosIndex("RequestType"); fields[pos] = requestType;
    pos = findFieldPosIndex("CreateDate"); fields[pos] = createDateStr;
    pos = findFieldPosIndex("TimeInPaniFlow"); fields[pos] = timeInPaniFlow;
    pos = findFieldPosIndex("TimeForLPAPhase"); fields[pos] = timeForLPAPhase;
    pos = findFieldPosIndex("TimeForPANPhase"); fields[pos] = timeForPANPhase;

    StringBuilder stb = new StringBuilder();
    // Example: data fields RequestType,TimeInPaniFlow with a separator setting other than SPACE or
    // TAB give the request type, the literal <EOF>, then the flow time.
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

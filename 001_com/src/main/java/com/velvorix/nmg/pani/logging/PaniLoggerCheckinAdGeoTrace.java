/*
 * Writes one log line per call with the geo check-in ID, the geo transaction ID, the creatives and
 * the current time. Values are read from the map's x-lpa keys and laid out in the configured
 * column order.
 */
package com.velvorix.nmg.pani.logging;

import com.velvorix.nmg.pani.util.PaniUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PaniLoggerCheckinAdGeoTrace extends PaniLogger
{
  private Logger logger;
  private PaniUtils paniUtils;

  private List<Appender> appenderList;
  private String createDateFormat;
  private Level logLevel;

  public PaniLoggerCheckinAdGeoTrace(String loggerName, String level)
  {
    super(loggerName);
    // Unknown or null level names give INFO; the logger is shared by all instances of this class.
    logLevel = Level.toLevel(level, Level.INFO);
    logger = Logger.getLogger(PaniLoggerCheckinAdGeoTrace.class);
    logger.setLevel(logLevel);
  }

  public PaniUtils getPaniUtils()
  {
    return paniUtils;
  }
  
  public void setPaniUtils(PaniUtils paniUtils)
  {
    this.paniUtils = paniUtils;
  }
  
  public List<Appender> getAppenderList()
  {
    return appenderList;
  }

  public void setAppenderList(List<Appender> appenderList)
  {
    this.appenderList = appenderList;
    // Each call adds its appenders to the shared logger without removing earlier ones. Additivity
    // is turned off so lines skip parent appenders.
    for(Appender appender : this.appenderList)
    {
      logger.addAppender(appender);
    }

    logger.setAdditivity(false);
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
    String geoCheckinID, geoTranxID, creatives, createDateStr;

    geoCheckinID   = getItemValue("x-lpa-geocheckinid");
    geoTranxID     = getItemValue("x-lpa-geotransactionid");
    String creativesHeader = getItemValue("x-lpa-pani");
    // The raw x-lpa-pani value is reduced by PaniUtils to the creatives field that is logged; a
    // missing key reaches it as an empty string.
    creatives = PaniUtils.getCreativesField(creativesHeader);

    Date createDate = new Date(System.currentTimeMillis());
    SimpleDateFormat fmt = new SimpleDateFormat(createDateFormat);
    createDateStr = fmt.format(createDate);
    
    String[] fields = new String[dataFieldList.size()];
    // Each of these names must be in the data fields: a missing one gives -1, the store throws,
    // and nothing is logged for this call.
    int pos = findFieldPosIndex("GeoCheckinID"); fields[pos] = geoCheckinID;
    pos = findFieldPosIndex("GeoTransactionID"); fields[pos] = geoTranxID;
    pos = findFieldPosIndex("Creatives"); fields[pos] = creatives;
    pos = findFieldPosIndex("CreateDate"); fields[pos] = createDateStr;

    StringBuilder stb = new StringBuilder();
    // Example: data fields GeoCheckinID,CreateDate with a TAB separator give the geo check-in ID,
    // a tab, then the formatted time.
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

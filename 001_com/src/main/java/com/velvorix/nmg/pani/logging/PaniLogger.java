/*
 * Base for loggers that turn a map of values into one delimited line. setDataFields fixes the
 * column order and setFieldSeparator the delimiter. logEntry(Map) stores the map, then runs the
 * subclass's logEntry(), which reads values with getItemValue and places them with
 * findFieldPosIndex.
 */
package com.velvorix.nmg.pani.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class PaniLogger
{
  protected String     loggerName;
  protected Map        loggingMap;
  protected List<String> dataFieldList;
  protected String fieldSeparator;
  protected Logger thisLogger;
  
  public PaniLogger(String loggerName)
  {
    this.loggerName = loggerName;
    this.thisLogger = Logger.getLogger(PaniLogger.class);
  }
  
  public String getFieldSeparator()
  {
    return fieldSeparator;
  }
  
  public void setFieldSeparator(String fieldSeparator)
  {
    // Any value other than SPACE or TAB, in any case, including null or empty, leaves this literal
    // as the separator.
    String sep = "<EOF>";
    if(fieldSeparator != null && !fieldSeparator.isEmpty())
    {
      if(fieldSeparator.equalsIgnoreCase("SPACE"))
      {
        sep = " ";
      }
      else if(fieldSeparator.equalsIgnoreCase("TAB"))
      {
        sep = "\t";
      }
    }
    
    this.fieldSeparator = sep;
  }
  
  public String getLoggerName()
  {
      return loggerName;
  }
  /**
   * Synchronized because the map is kept in a field that getItemValue reads during the subclass
   * call. Any exception from that call is logged here, not thrown.
   */
  public synchronized void logEntry(Map loggingMap)
  {
      this.loggingMap = loggingMap;
      try
      {
          logEntry();
      }
      catch(Exception ex)
      {
          thisLogger.error(ex);
      }
  }

  public String getDataFields()
  {
    return "";
  }
  public void setDataFields(String dataFields)
  {
    this.dataFieldList = new ArrayList<String>();
    if(dataFields != null && !dataFields.isEmpty())
    {
      // Example: " RequestType, ,CreateDate" gives [requesttype, createdate]; blank entries are
      // dropped and names lowercased, which findFieldPosIndex tolerates by comparing without case.
      String[] cols = dataFields.split(",");
      for(String col : cols)
      {
        if(col != null)
        {
          col = col.trim();
        }

        if(col != null && !col.isEmpty())
        {
          this.dataFieldList.add(col.toLowerCase());
        }
      }
    }
  }

  protected abstract void logEntry();

  protected String getItemValue(String key)
  {
      if(key != null && !key.isEmpty())
      {
          String value = (String)this.loggingMap.get(key);
          if(value == null)
          {
            value = "";
          }
          return value;
      }

      return "";
  }

  protected int findFieldPosIndex(String colName)
  {
    for(int i = 0; i < dataFieldList.size(); i++)
    {
      if(dataFieldList.get(i).equalsIgnoreCase(colName))
      {
        return i;
      }
    }

    // Callers use this directly as an array index, so -1 raises an exception that logEntry(Map)
    // catches.
    return -1;
  }
}

/*
 * Sends each error map to every configured logger in list order.
 */
package com.velvorix.nmg.pani.logging;

import java.util.List;
import java.util.Map;

public class PaniErrorLoggingService
{
  private List<PaniLogger> paniLoggers;
  
  public List<PaniLogger> getPaniLoggers()
  {
    return paniLoggers;
  }
  
  public void setPaniLoggers(List<PaniLogger> paniLoggers)
  {
    this.paniLoggers = paniLoggers;
  }
  
  public void logError(Map<String, String> loggingMap)
  {
    try
    {
      for(PaniLogger logger : paniLoggers)
      {
        logger.logEntry(loggingMap);
      }
    }
    catch(Exception ex)
    {
      // An unset logger list, or an exception escaping one logger, ends the loop and is only
      // printed, so later loggers get nothing.
      ex.printStackTrace();
    }
  }
}

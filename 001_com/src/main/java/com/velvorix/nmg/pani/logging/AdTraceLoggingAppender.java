/*
 * Rolling log4j file appender that always appends to one file. Its directory text has
 * catalina.base replaced by that system property, or by "." when the property is unset or empty.
 */
package com.velvorix.nmg.pani.logging;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;

public class AdTraceLoggingAppender extends RollingFileAppender
{
  public String getMaxFileSize()
  {
    return "";
  }
  
  public void setMaxFileSize(String value)
  {
    super.setMaxFileSize(value);
    // Reopens the file so the new size limit applies.
    activateOptions();
  }
  
  public AdTraceLoggingAppender(Layout layout, String logDir, String fileName)
  {
    String tomcatHome = System.getProperty("catalina.base");
    if(tomcatHome == null || tomcatHome.isEmpty())
    {
      tomcatHome = ".";
    }
    
    String logFilePath = logDir.replace("catalina.base", tomcatHome) + System.getProperty("file.separator") + fileName;
    
    super.setFile(logFilePath);
    super.setLayout(layout);
    super.setAppend(true);
    super.activateOptions();
  }
}

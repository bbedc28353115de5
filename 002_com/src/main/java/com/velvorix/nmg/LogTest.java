/*
 * Wraps a log4j logger so tests can check what it logs: setupBefore attaches a Mockito mock
 * appender and sets the level to INFO, gatherAndCheckLoggingEvents verifies and returns the
 * appended events, and tearDownAfter detaches the mock.
 */
package com.velvorix.nmg;

import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

public class LogTest {

	private Appender mockAppender;
	private Logger logger;
	
	public LogTest(Class<?> loggerClass) {
		logger = Logger.getLogger(loggerClass);
	}
	
	public LogTest(String loggerName) {
		logger = Logger.getLogger(loggerName);
	}
	
	public void setupBefore() {
		mockAppender = Mockito.mock(AppenderSkeleton.class);
		logger.addAppender(mockAppender);
		// This overwrites any level set earlier through setLogLevel, so setLogLevel has to be
		// called after setupBefore.
		logger.setLevel(Level.INFO);
	}
	
	public void tearDownAfter() {
		logger.removeAppender(mockAppender);
	}
	
	public void setLogLevel(Level level)
	{
		logger.setLevel(level);
	}
	
	@SuppressWarnings("unchecked")
	public List<LoggingEvent> gatherAndCheckLoggingEvents(int numberOfEvents) throws Exception
	{
		ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
		// Verification fails unless doAppend ran exactly numberOfEvents times; the captor then
		// returns those events in call order.
		Mockito.verify(mockAppender, Mockito.times(numberOfEvents)).doAppend(loggingEventCaptor.capture());
		return loggingEventCaptor.getAllValues();
	}
}

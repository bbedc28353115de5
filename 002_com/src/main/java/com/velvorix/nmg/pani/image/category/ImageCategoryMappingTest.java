/*
 * Verifies that ImageCategoryMapping reports a mapping file it cannot load by logging one ERROR
 * event through the ImageCategoryService logger, which a mocked log4j appender captures.
 */
package com.velvorix.nmg.pani.image.category;

import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

public class ImageCategoryMappingTest
{
    @Test
    public void testNoMappings() throws Exception
    {
        Appender mockAppender = mock(AppenderSkeleton.class);
        Logger  logger = Logger.getLogger(ImageCategoryService.class);

        try
        {
            logger.addAppender(mockAppender);
            // Setting the level to ERROR keeps lower-level events away from the appender, so
            // times(1) counts only error events.
            logger.setLevel(Level.ERROR);

            new ImageCategoryMapping("buckfoo.txt");

            ArgumentCaptor<LoggingEvent> loggingEventCaptor = ArgumentCaptor.forClass(LoggingEvent.class);
            verify(mockAppender, times(1)).doAppend(loggingEventCaptor.capture());
            List<LoggingEvent> loggingEvents = loggingEventCaptor.getAllValues();
            assertEquals("Failed to load or parse mapping file buckfoo.txt", loggingEvents.get(0).getRenderedMessage());
            assertEquals(Level.ERROR, loggingEvents.get(0).getLevel());
        }
        finally
        {
            // log4j loggers are shared across the whole JVM, so the mock must be detached even
            // when an assertion fails.
            logger.removeAppender(mockAppender);
        }
    }
}

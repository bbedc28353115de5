/*
 * Supplies test cases, either one by run id or all of them for a run.
 */
package com.velvorix.nmg.hashtable.testdrivers;

import java.util.List;

public interface ITestMessageFactory {
	ITestMessage getTestMessageForTestRun(String testRunId);
	List<ITestMessage>	getAllTestMessagesForRun();
	
}

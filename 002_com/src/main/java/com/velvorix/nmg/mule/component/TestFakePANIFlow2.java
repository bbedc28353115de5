/*
 * Runs functional tests against a second branch-merge configuration, each sending the same
 * one-entry map synchronously to one of two entry points, vm.testentrypoint or vm.testentrypoint2.
 * Every test checks that the reply is non-null, carries no exception payload and is not a
 * NullPayload. It then checks which fake service names appear in the reply string: Three and Four
 * for the first entry point, One and Two for the second. Both tests share one configuration file,
 * so that file must define both entry points.
 */
package com.velvorix.nmg.mule.component;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.transport.NullPayload;

public class TestFakePANIFlow2 extends FunctionalTestCase{


	@Override
	protected String getConfigResources() {
		return "test/mule-test-branch-merge2.xml";
	}

	@Test
	public void testAdServerProxy() throws Exception
	{
		MuleClient client = new MuleClient(muleContext);
		Map<String, Object>paramMap = new HashMap<String, Object>();
		paramMap.put("param1","value1");
		// The null third argument passes no message properties; the call waits for the merged
		// reply.
		MuleMessage result = client.send("vm://vm.testentrypoint", paramMap, null);
		System.out.println("=======================================================");
		System.out.println("=======================================================");
		assertNotNull(result);
		String response = result.getPayloadAsString();
		System.out.println("TestCaseOutput:" + response);
		assertNull(result.getExceptionPayload());
		assertFalse((result.getPayload() instanceof NullPayload));
		// There should be two responses: e.g. fakeservice3 and fakeservice4 because we are using entrypoint1
		assertTrue(response.contains("FakeServiceThree"));
		assertTrue(response.contains("FakeServiceFour"));

		System.out.println("=======================================================");
		System.out.println("=======================================================");
	}

	@Test
	public void testAdServerProxy2() throws Exception
	{
		MuleClient client = new MuleClient(muleContext);
		Map<String, Object>paramMap = new HashMap<String, Object>();
		paramMap.put("param1","value1");
		// The same payload goes to the second entry point, so any difference in output comes only
		// from the path behind that endpoint.
		MuleMessage result2 = client.send("vm://vm.testentrypoint2", paramMap, null);
		System.out.println("=======================================================");
		System.out.println("=======================================================");
		assertNotNull(result2);
		String response2 = result2.getPayloadAsString();
		System.out.println("TestCaseOutput:" + response2);
		assertNull(result2.getExceptionPayload());
		assertFalse((result2.getPayload() instanceof NullPayload));
		// There should be two responses: e.g. fakeservice1 and fakeservice2 because we are using entrypoint2
		assertTrue(response2.contains("FakeServiceOne"));
		assertTrue(response2.contains("FakeServiceTwo"));

		System.out.println("=======================================================");
		System.out.println("=======================================================");
	}



}

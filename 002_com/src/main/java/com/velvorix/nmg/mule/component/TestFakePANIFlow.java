/*
 * Starts Mule with the branch-merge test configuration and sends a one-entry map to
 * vm.testentrypoint. It then checks that the reply exists, carries no exception payload and is not
 * a NullPayload, and that its string names both FakeServiceOne and FakeServiceTwo.
 */
package com.velvorix.nmg.mule.component;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.tck.FunctionalTestCase;
import org.mule.transport.NullPayload;

public class TestFakePANIFlow extends FunctionalTestCase{

		
		@Override
		protected String getConfigResources() {
			// FunctionalTestCase loads this configuration from the classpath before each test.
			return "test/mule-test-branch-merge.xml";
		}

		@Test
		public void testAdServerProxy() throws Exception
		{
			MuleClient client = new MuleClient(muleContext);
			Map<String, Object>paramMap = new HashMap<String, Object>();
			paramMap.put("param1","value1");
			// send blocks until the reply arrives; the null third argument passes no message
			// properties.
			MuleMessage result = client.send("vm://vm.testentrypoint", paramMap, null);
			System.out.println("=======================================================");
			System.out.println("=======================================================");
			assertNotNull(result);
			String response = result.getPayloadAsString();
			System.out.println("TestCaseOutput:" + response);
			assertNull(result.getExceptionPayload());
			// A NullPayload would mean the flow produced no reply body, which the string checks
			// below could not catch.
			assertFalse((result.getPayload() instanceof NullPayload));
			// There should be two responses: e.g. fakeservice1 and fakeservice2
			assertTrue(response.contains("FakeServiceOne"));
			assertTrue(response.contains("FakeServiceTwo"));
			
			System.out.println("=======================================================");
			System.out.println("=======================================================");
		}
}

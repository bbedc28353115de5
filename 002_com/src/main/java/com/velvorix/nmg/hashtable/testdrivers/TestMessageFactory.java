/*
 * Declares only a public no-argument constructor and holds no state.
 */
package com.velvorix.nmg.hashtable.testdrivers;

public class TestMessageFactory {

	public TestMessageFactory() {
	}

}

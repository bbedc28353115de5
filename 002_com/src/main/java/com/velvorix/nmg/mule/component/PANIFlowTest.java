/*
 * Checks PANIFlow.adSelected with random draws, asserting the forced cases and that a pass over 10
 * slots selects exactly the 4 needed.
 */
package com.velvorix.nmg.mule.component;

import java.util.Random;

import org.junit.Assert;
import org.junit.Test;

public class PANIFlowTest {

	PANIFlow paniFlow = new PANIFlow();

	@Test
	public void testAdSelected(){
		Random rand = new Random();
		Assert.assertTrue(paniFlow.adSelected(false, rand, 5, 4));
		Assert.assertTrue(paniFlow.adSelected(true, rand, 4, 4));

		Assert.assertTrue(paniFlow.adSelected(true, rand, 3, 4));
		int counter = 0;
		int numberNeeded = 4;
		int numberLeft = 10;

		for (int i = 0; i < numberLeft; i++){

			// Each step passes the slots still left (numberLeft-i) and the picks still needed
			// (numberNeeded-counter).
			if (paniFlow.adSelected(true, rand, numberLeft-i, numberNeeded-counter)){
				counter++;
			}
		}
		Assert.assertTrue(counter == numberNeeded);

	}

}

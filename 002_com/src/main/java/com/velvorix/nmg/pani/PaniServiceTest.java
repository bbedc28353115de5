/*
 * Checks PaniService.isHeaderDataStartsWithPanName against the name "The Dealmap": four inputs
 * that differ only in letter case must match, and three that change the spacing or drop a word
 * must not.
 */
package com.velvorix.nmg.pani;

import org.junit.Assert;
import org.junit.Test;

public class PaniServiceTest {

    public PaniServiceTest() {
    }

    @Test
    public void testIsHeaderDataStartsWithPanName() {
        String matchHeaderName = "The Dealmap";
        // Positive tests.
        String testPositive1 = "The Dealmap";
        // The positive cases vary only in upper and lower case, so the check has to compare
        // without regard to case.
        String testPositive2 = "ThE DeAlMaP";
        String testPositive3 = "the dealmap";
        String testPositive4 = "THE DEALMAP";
        // Negative tests.
        String testNegative1 = "TheDealmap";
        String testNegative2 = " The Dealmap";
        String testNegative3 = "Dealmap";
        Assert.assertTrue(PaniService.isHeaderDataStartsWithPanName(testPositive1, matchHeaderName));
        Assert.assertTrue(PaniService.isHeaderDataStartsWithPanName(testPositive2, matchHeaderName));
        Assert.assertTrue(PaniService.isHeaderDataStartsWithPanName(testPositive3, matchHeaderName));
        Assert.assertTrue(PaniService.isHeaderDataStartsWithPanName(testPositive4, matchHeaderName));
        Assert.assertFalse(PaniService.isHeaderDataStartsWithPanName(testNegative1, matchHeaderName));
        Assert.assertFalse(PaniService.isHeaderDataStartsWithPanName(testNegative2, matchHeaderName));
        Assert.assertFalse(PaniService.isHeaderDataStartsWithPanName(testNegative3, matchHeaderName));
    }
}

/*
 * Checks that CustomUrlManager keeps each title paired with its URL when pages are moved or
 * removed.
 */
package com.tv.live.deutsches.fernsehen.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class CustomUrlManagerTest {

    @Test
    public void movesAndRemovalsKeepTitlesAndUrlsPaired() {
        CustomUrlManager pages = CustomUrlManager.getInstance();
        // The manager is a singleton whose pages persist beyond a single test, so it is emptied
        // first.
        while (pages.getCount() > 0) {
            pages.remove(0);
        }
        for (String title : new String[]{"A", "B", "C", "D"}) {
            pages.add(title, "https://" + title + ".example");
        }

        // swap moves an entry rather than exchanging two. A goes from index 0 to 2 while B and C
        // shift up one place.
        pages.swap(0, 2);
        assertEquals(Arrays.asList("B", "C", "A", "D"), pages.getPageTitles());
        assertEquals("https://A.example", pages.getPageUrl(2));
        // Moving backwards works the same way: D goes from 3 to 1 and B stays first.
        pages.swap(3, 1);
        assertEquals(Arrays.asList("B", "D", "C", "A"), pages.getPageTitles());
        assertEquals("https://D.example", pages.getPageUrl(1));

        pages.remove(1);
        assertEquals("C", pages.getPageTitle(1));
        assertEquals(Arrays.asList("https://B.example", "https://C.example", "https://A.example"), pages.getPageUrls());
    }
}

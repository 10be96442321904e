/*
 * Checks two BaseUtility helpers under Robolectric: appending the app's query parameters to a URL,
 * and cutting a host name down to its domain.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilityTest {

    @Test
    public void frontEndUrlGetsEachParameterOnce() {
        String url = BaseUtility.appendQueryParamsToURL(RuntimeEnvironment.getApplication(),
                "https://front.example/app?api_token=abc");
        // The URL's own api_token query stays first, and v and vname are appended after "&".
        assertEquals("https://front.example/app?api_token=abc&v=56&vname=31.4.3", url);
    }

    @Test
    public void domainNameIsTheLastTwoLabelsOfTheHost() {
        assertEquals("example.net", BaseUtility.getDomainName("www.mine.example.net"));
        // A host with only one label comes back unchanged.
        assertEquals("localhost", BaseUtility.getDomainName("localhost"));
    }
}

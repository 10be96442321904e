/*
 * Process-wide singleton keeping custom pages as two parallel lists, so index i pairs title i with
 * URL i; add, remove and swap change both lists, and the getters hand out the live lists, not
 * copies.
 */
package com.tv.live.deutsches.fernsehen.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomUrlManager {

    private static CustomUrlManager sSoleInstance = new CustomUrlManager();
    private final List<String> mTitleList = new ArrayList<>();
    private final List<String> mUrlList = new ArrayList<String>();

    private CustomUrlManager() {
    }

    public static CustomUrlManager getInstance() {
        return sSoleInstance;
    }

    public void add(String title, String url) {
        mTitleList.add(title);
        mUrlList.add(url);
    }

    public void remove(int position) {
        mTitleList.remove(position);
        mUrlList.remove(position);
    }

    public int getCount() {
        return mTitleList.size();
    }

    public String getPageUrl(int position) {
        return mUrlList.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return mTitleList.get(position);
    }

    public List getPageTitles() {
        return mTitleList;
    }

    public List getPageUrls() {
        return mUrlList;
    }

    /**
     * Appends rather than replaces, so the pairing by index holds only if setPageUrls gets a list
     * of the same length.
     */
    public void setPageTitles(List<String> list) {
        mTitleList.addAll(list);
    }

    public void setPageUrls(List<String> list){
        mUrlList.addAll(list);
    }

    /**
     * Moves the entry at startPosition to endPosition and shifts the ones between by one, rather
     * than exchanging two entries: with [A,B,C,D], (1,3) rotates [B,C,D] left to give [A,C,D,B],
     * and (3,1) rotates it right to give [A,D,B,C]; equal positions change nothing.
     */
    public void swap(Integer startPosition, Integer endPosition) {
        if(startPosition > endPosition) {
            Collections.rotate(mTitleList.subList(endPosition, startPosition+1), 1);
            Collections.rotate(mUrlList.subList(endPosition, startPosition+1), 1);
        }
        else {
            Collections.rotate(mTitleList.subList(startPosition, endPosition+1), -1);
            Collections.rotate(mUrlList.subList(startPosition, endPosition+1), -1);
        }
    }
}

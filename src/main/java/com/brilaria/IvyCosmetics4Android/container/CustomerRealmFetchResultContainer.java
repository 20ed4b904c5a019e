/*
 * Groups customer query results into titled sections for list display, either by the initial index
 * of each customer's name or by birthday, with keyword-filtered variants of both. The constructor
 * stores the distinct results and the title list before init runs the initial-index grouping,
 * because that grouping reads both. Each ordering method clears the inherited results map and
 * refills it. The initial-index methods also rebuild kanaList as one flat list in section order.
 */
package com.brilaria.IvyCosmetics4Android.container;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerRealmFetchResultContainer extends RealmFetchResultContainer {
    private RealmResults<Customer> distinctResults;
    private List<String> hiraganaList = null;
    /**
     * Holds every customer placed by the initial-index groupings, in section order; the birthday
     * and search methods leave it unchanged.
     */
    private ArrayList<Customer> kanaList;

    public CustomerRealmFetchResultContainer(RealmResults mRealmResults, RealmResults distinctResult, List<String> hiraganaList) {
        this.distinctResults = distinctResult;
        this.hiraganaList = hiraganaList;
        kanaList = new ArrayList<>();
        init(mRealmResults);
    }

    public ArrayList<Customer> getKanaList() {
        return kanaList;
    }

    @Override
    protected void init(RealmResults mRealmResults) {
        // With null input, results and kanaList stay empty and mRealmResults stays unset.
        if (mRealmResults == null)
            return;
        this.mRealmResults = mRealmResults;
        orderByInitailKana();
    }

    public void orderByInitailKana() {
        this.results.clear();
        kanaList.clear();
        // Each customer in distinctResults yields one section, built by querying all customers
        // that share its initial index.
        for (Customer eachResult : this.distinctResults) {
            int initialIndex = eachResult.getInitialIndex();
            RealmResults<Customer> mResult = this.mRealmResults.where().equalTo("initial_index", initialIndex).findAll();
            // The query above used the raw index, and only the title lookup clamps it, so an
            // out-of-range index takes the first title. A title already present is overwritten by
            // put, while kanaList keeps the earlier customers as well.
            if (initialIndex < 0 || initialIndex >= hiraganaList.size()) {
                initialIndex = 0;
            }
            String sectionTitle = hiraganaList.get(initialIndex);
            List subMRealmResults = mResult.subList(0, mResult.size());
            for (Customer customer : (List<Customer>) subMRealmResults) {
                kanaList.add(customer);
            }
            this.results.put(sectionTitle, subMRealmResults);
        }
    }

    public void orderByBirthday() {
        this.results.clear();
        RealmResults sortedResults = this.mRealmResults.sort("birthday", Sort.ASCENDING);
        List subMRealmResults = sortedResults.subList(0, sortedResults.size());
        ArrayList<Customer> list = new ArrayList<>(subMRealmResults);
        // Orders by day of year, so the birth year is ignored: 1 March (day 60 in a common year)
        // sorts after 15 January (day 15) whatever the years. Customers with no birthday sort
        // first. Collections.sort is stable, so equal days keep the ascending full-date order from
        // the Realm sort above.
        Collections.sort(list, new Comparator<Customer>() {
            @Override
            public int compare(Customer rhs, Customer lhs) {
                int y1 = -1;
                int y2 = -1;
                Calendar rCalendar = Calendar.getInstance();
                if (rhs.getBirthday() == null) {
                    return (lhs.getBirthday() == null) ? 0 : -1;
                } else {
                    rCalendar.setTime(DateUtils.jstTimeDate(rhs.getBirthday()));
                    y1 = rCalendar.get(Calendar.DAY_OF_YEAR);
                }
                Calendar lCalendar = Calendar.getInstance();
                if (lhs.getBirthday() == null) {
                    return 1;
                } else {
                    lCalendar.setTime(DateUtils.jstTimeDate(lhs.getBirthday()));
                    y2 = lCalendar.get(Calendar.DAY_OF_YEAR);
                }
                return (y1 > y2) ? 1 : ((y1 < y2) ? -1 : 0);
            }
        });
        this.results.put("", list);
    }

    /**
     * Matches the reading against keywordOne or the name against keywordTwo, ignoring case, and
     * puts the matches, sorted by initial index, into one untitled section. When nothing matches,
     * results keep their previous sections and false is returned.
     */
    public boolean searchBykeyword(String keywordOne, String keywordTwo) {
        RealmResults<Customer> mRealmResult = this.mRealmResults.where().contains("nameRuby", keywordOne, Case.INSENSITIVE).or().contains("name", keywordTwo, Case.INSENSITIVE).findAllSorted("initial_index");
        List subMRealmResults = mRealmResult.subList(0, mRealmResult.size());
        boolean hasResult = !subMRealmResults.isEmpty();
        if (hasResult) {
            this.results.clear();
            this.results.put("", subMRealmResults);
        }
        return hasResult;
    }

    public void orderByInitailKanakeyword(String keywordOne, String keywordTwo) {
        this.results.clear();
        kanaList.clear();
        for (Customer eachResult : this.distinctResults) {
            int initialIndex = eachResult.getInitialIndex();
            // The group makes the initial-index filter apply to both keyword tests, and unlike
            // searchBykeyword these contains checks are case-sensitive.
            RealmResults<Customer> mResult = this.mRealmResults.where().equalTo("initial_index", initialIndex).beginGroup().contains("nameRuby", keywordOne).or().contains("name", keywordTwo).endGroup().findAll();
            if (initialIndex < 0 || initialIndex >= hiraganaList.size()) {
                initialIndex = 0;
            }
            String sectionTitle = hiraganaList.get(initialIndex);
            List subMRealmResults = mResult.subList(0, mResult.size());
            for (Customer customer : (List<Customer>) subMRealmResults) {
                kanaList.add(customer);
            }
            this.results.put(sectionTitle, subMRealmResults);
        }
    }

    public void orderByBirthdaykeyword(String keywordOne, String keywordTwo) {
        this.results.clear();
        // Uses the same case-sensitive keyword filter without the initial-index grouping; the
        // comparator below then reorders by day of year as orderByBirthday does.
        RealmResults<Customer> mRealmResult = this.mRealmResults.where().contains("nameRuby", keywordOne).or().contains("name", keywordTwo).findAllSorted("birthday", Sort.ASCENDING);
        List subMRealmResults = mRealmResult.subList(0, mRealmResult.size());
        ArrayList<Customer> list = new ArrayList<>(subMRealmResults);
        Collections.sort(list, new Comparator<Customer>() {
            @Override
            public int compare(Customer rhs, Customer lhs) {
                int y1 = -1;
                int y2 = -1;
                Calendar rCalendar = Calendar.getInstance();
                if (rhs.getBirthday() == null) {
                    return (lhs.getBirthday() == null) ? 0 : -1;
                } else {
                    rCalendar.setTime(DateUtils.jstTimeDate(rhs.getBirthday()));
                    y1 = rCalendar.get(Calendar.DAY_OF_YEAR);
                }
                Calendar lCalendar = Calendar.getInstance();
                if (lhs.getBirthday() == null) {
                    return 1;
                } else {
                    lCalendar.setTime(DateUtils.jstTimeDate(lhs.getBirthday()));
                    y2 = lCalendar.get(Calendar.DAY_OF_YEAR);
                }
                return (y1 > y2) ? 1 : ((y1 < y2) ? -1 : 0);
            }
        });
        this.results.put("", list);
    }

}

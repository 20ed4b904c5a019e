/*
 * Groups Dealing.Dealings entries into lists keyed by their year-month-day date string, built once
 * in the constructor. Because a LinkedHashMap keeps insertion order, dates appear in the order
 * each is first seen in the source list, and entries within a date keep their source order.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import com.brilaria.IvyCosmetics4Android.model.Dealing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 取得結果を日付ごとにまとめるアダプター
 */
public class DealingFetchResultAdapter {
    /**
     * The field and its getter return the same live map, not a copy.
     */
    public LinkedHashMap<String, List<Dealing.Dealings>> resultsController = new LinkedHashMap<>();
    public LinkedHashMap<String, List<Dealing.Dealings>> getResultsController() {
        return resultsController;
    }

    public DealingFetchResultAdapter(List<Dealing.Dealings> srcList) {
        // A null source list leaves the map empty rather than failing.
        if(srcList == null) return;

        for (Dealing.Dealings data : srcList) {
            put(data.getDateStringYMDFormat(), data);
        }

    }

    private void put(String date, Dealing.Dealings data){
        // A date not yet in the map starts a new list. For source dates A, B, A the map ends as
        // {A: [first, third], B: [second]}.
        List<Dealing.Dealings> list = resultsController.get(date);
        if(list == null) {
            list = new ArrayList<>();
        }
        list.add(data);
        resultsController.put(date, list);

    }
}

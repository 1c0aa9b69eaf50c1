// Stand-in for AMap's POI search. There is no AMap search server here: it searches the stand-in's
// place list (com.amap.api.services.core.StandInPlaces) for places whose name or address contains
// the keyword (an empty keyword matches all), within the bound's radius when a bound is set, and
// delivers the query's page on the main thread with code 1000. The place list is all one city,
// so the query's type, city and city limit are not used.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String keyword;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        final LatLonPoint center;
        final int radiusInMeters;
        final boolean distanceSort;

        /** Places within radiusInMeters of center; distanceSort orders them nearest first. */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = distanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is not used here; the AMap search needs it to reach its service.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final SearchBound searchBound = bound;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onPoiSearched(new PoiResult(query, search(searchBound)), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private ArrayList<PoiItem> search(final SearchBound searchBound) {
        List<StandInPlaces.Place> found = new ArrayList<>();
        for (StandInPlaces.Place place : StandInPlaces.matching(query.keyword)) {
            if (searchBound == null || distanceFromCenter(searchBound, place) <= searchBound.radiusInMeters) {
                found.add(place);
            }
        }
        if (searchBound != null && searchBound.distanceSort) {
            Collections.sort(found, new Comparator<StandInPlaces.Place>() {
                @Override
                public int compare(StandInPlaces.Place a, StandInPlaces.Place b) {
                    return Double.compare(distanceFromCenter(searchBound, a), distanceFromCenter(searchBound, b));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = query.pageNum * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i).toPoiItem());
        }
        return page;
    }

    private static double distanceFromCenter(SearchBound searchBound, StandInPlaces.Place place) {
        return StandInPlaces.distance(searchBound.center.getLatitude(), searchBound.center.getLongitude(),
                place.latitude, place.longitude);
    }
}

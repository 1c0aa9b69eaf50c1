// Stand-in for AMap's input tips. There is no AMap search server here: tips are the places of the
// stand-in's place list (com.amap.api.services.core.StandInPlaces) whose name or address contains
// the keyword, delivered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                List<Tip> tips = new ArrayList<>();
                for (StandInPlaces.Place place : StandInPlaces.matching(query.keyword)) {
                    tips.add(new Tip(place.name, new LatLonPoint(place.latitude, place.longitude),
                            place.address, place.district));
                }
                listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}

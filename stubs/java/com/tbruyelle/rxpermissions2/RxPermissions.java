// Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions2), which no registry here serves:
// asks for runtime permissions and emits one Boolean, true when all of them are granted. The
// system dialog is raised through a headless Fragment added to the activity, which must be a
// FragmentActivity.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true at once when every permission is already granted, else asks the user. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                if (allGranted()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                Runnable ask = new Runnable() {
                    @Override
                    public void run() {
                        requestFragment().ask(permissions, emitter);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ask.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(ask);
                }
            }

            private boolean allGranted() {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private PermissionsFragment requestFragment() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that receives the permission results and emits them. */
    public static class PermissionsFragment extends Fragment {
        private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
        private int nextRequestCode = 1;

        void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
            int requestCode = nextRequestCode;
            // Codes cycle from 1 to 255, one per pending request; the library's fragment uses one
            // fixed code and tracks results per permission.
            nextRequestCode = nextRequestCode % 0xff + 1;
            pending.put(requestCode, emitter);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Boolean> emitter = pending.get(requestCode);
            if (emitter == null) return;
            pending.remove(requestCode);
            // An empty result means the request was cancelled.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }
}

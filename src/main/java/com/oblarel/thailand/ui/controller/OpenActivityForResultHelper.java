/*
 * Lets a fragment start another screen and receive the result through a ResultListener.
 * startActivityForResult finds or adds a view-less ResultFragment tagged TAG on the fragment's
 * activity and stores the listener under the request code. It then starts the intent from that
 * ResultFragment, whose onActivityResult removes the listener and calls it. getInstance returns a
 * new stateless helper on each call.
 */
package com.oblarel.thailand.ui.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a screen for a result on behalf of a fragment and hands the result to a listener. A small
 * fragment without a view, added to the host activity, receives the result.
 */
public class OpenActivityForResultHelper {

    private static final String TAG = "OpenActivityForResultHelper";

    public interface ResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static OpenActivityForResultHelper getInstance(Context context) {
        return new OpenActivityForResultHelper();
    }

    public void startActivityForResult(Fragment fragment, int requestCode, Intent intent, ResultListener listener) {
        // The fragment must be attached, since getActivity supplies the FragmentManager.
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        ResultFragment resultFragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
            fm.beginTransaction().add(resultFragment, TAG).commit();
            // Executing the add at once attaches the ResultFragment before it starts an activity,
            // which an unattached fragment cannot do.
            fm.executePendingTransactions();
        }
        // One listener per request code: a second call with the same code replaces the first.
        resultFragment.listeners.put(requestCode, listener);
        resultFragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        final Map<Integer, ResultListener> listeners = new HashMap<Integer, ResultListener>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, so the same instance and its listener map outlive a configuration-change
            // recreation of the host.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // remove makes each listener fire once; results for unknown codes are dropped.
            ResultListener listener = listeners.remove(requestCode);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

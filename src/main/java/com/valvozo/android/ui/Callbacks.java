/*
 * Groups callback interfaces; OnCompleteListener reports that some work has finished.
 */
package com.valvozo.android.ui;

public class Callbacks {

    public interface OnCompleteListener {
        void onComplete();
    }
}

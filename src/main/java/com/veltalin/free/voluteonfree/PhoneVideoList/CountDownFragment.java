/*
 * Dialog fragment that inflates the countdown layout, sets the dialog's title and keeps a
 * reference to the layout's countdown text view.
 */
package com.veltalin.free.voluteonfree.PhoneVideoList;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltalin.free.voluteonfree.R;

public class CountDownFragment extends DialogFragment {

    private TextView text_countdown;

    public CountDownFragment(){
        // Empty constructor required for DialogFragment
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves adding the view to the dialog to the fragment
        // framework, which uses the returned view.
        View rootView = inflater.inflate(R.layout.fragment_dialog_countdown, container, false);
        // getDialog() is non-null here only while the fragment is shown as a dialog.
        getDialog().setTitle("Simple Dialog");
        text_countdown = rootView.findViewById(R.id.text_countdown);

        setCountDown();

        return rootView;
    }

    private void setCountDown(){


    }

    public void show(FragmentManager fragmentManager) {
    }
}

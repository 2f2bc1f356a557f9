/*
 * Builds the contact form for one ad unit, which is taken from an ad's main item or given
 * directly. The send button only checks that the trimmed input is non-empty. It then passes the
 * unit and value to the tracker, sets the dismissed flag and swaps the form for the thank-you
 * view. Callers poll isDismissed to learn that the form was sent.
 */
package app.media;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.ServiceLocator;

/**
 * The form where the user leaves a contact for an ad. Sending it shows the thanks and dismisses
 * the form.
 */
public class SubscriptionFragment extends Fragment {
    /**
     * May be null when the ad had no main item; the description and hint then stay as the layout
     * defines them.
     */
    private AdResponse.AdUnit unit;
    private boolean dismissed;

    public static SubscriptionFragment newInstance(AdResponse ad) {
        return newInstance(ad.getMainItem());
    }

    public static SubscriptionFragment newInstance(AdResponse.AdUnit unit) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        fragment.unit = unit;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.color_tv_layout_engagement_subscription, container, false);
        final EditText contact = root.findViewById(R.id.etEmail);
        if (unit != null) {
            ((TextView) root.findViewById(R.id.tvFormDescription)).setText(unit.getDescription());
            // SMS and phone both take a phone number, so they share the phone hint, while EMAIL
            // and NONE keep the layout's hint.
            if (unit.getContactType().isSms() || unit.getContactType().isPhone()) {
                contact.setHint(R.string.color_tv_phone_et_hint);
            }
        }
        root.findViewById(R.id.btnAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty.
                String value = contact.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    // The error appears on the field itself, and the return keeps the form open
                    // without reaching the tracker.
                    contact.setError(getString(R.string.color_tv_invalid_email_address));
                    return;
                }
                ServiceLocator.ClientFactory.getInstance().getTracker().subscribe(unit, value);
                // Only a send that passes the check sets this flag, and nothing resets it to
                // false.
                dismissed = true;
                root.findViewById(R.id.layoutForm).setVisibility(View.GONE);
                root.findViewById(R.id.layoutThankYou).setVisibility(View.VISIBLE);
            }
        });
        return root;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    // The form has one step, so back always leaves it.
    public boolean canGoBack() {
        return false;
    }

    /**
     * Does nothing, because canGoBack never reports a step to return to.
     */
    public void goBack() {
    }
}

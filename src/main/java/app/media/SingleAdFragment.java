package app.media;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.ServiceLocator;

/**
 * One ad item on the whole screen, with a close button and an action button that opens the ad.
 * Subclasses give the layout and fill it.
 */
public abstract class SingleAdFragment extends Fragment {
    protected AdResponse.AdUnit adData;
    private View.OnClickListener closeListener;
    private boolean closeEnabled = true;
    private View closeButton;

    public void setAdData(AdResponse.AdUnit adData) {
        this.adData = adData;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
        if (closeButton != null) {
            closeButton.setEnabled(closeEnabled);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void bind(View root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        closeButton = root.findViewById(R.id.ivCloseButton);
        closeButton.setEnabled(closeEnabled);
        closeButton.setOnClickListener(closeListener);
        TextView action = root.findViewById(R.id.btnFindOutMore);
        action.setText(UiUtils.getActionText(adData));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator.ClientFactory.getInstance().getNavigator().openAd(getActivity(), adData);
            }
        });
        ServiceLocator.ClientFactory.getInstance().getApiClient().reportImpression(adData);
        bind(root);
        return root;
    }

    // The close was accepted; the button stops taking clicks.
    public void onCloseClicked() {
        setCloseEnabled(false);
    }

    // Nothing in a single ad runs on its own, so there is nothing to stop.
    public void pause() {
    }

    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}

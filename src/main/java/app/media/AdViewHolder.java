/*
 * Binds an ad unit into a grid card. On top of the base title, rating and genre handling it adds a
 * background image, an app icon, a price, a count of reviews, and an action button whose icon
 * follows the contact type. The base constructor runs the initColors and initDrawables overrides
 * here before this constructor's body, so those overrides touch only colors and drawables, never
 * views. bindContent fills the base fields, then the ad fields, and ends with applyColors. Focus
 * changes then animate the button, price, count and icon alongside the base card.
 */
package app.media;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;

import java.util.Locale;

public class AdViewHolder extends ItemViewHolder<AdResponse.AdUnit> {
    private final ImageView backgroundImage;
    private final ImageView appIcon;
    private final TextView reviewCountText;
    private final ImageView reviewStarImage;
    private final TextView actionText;
    private final ImageView actionIcon;
    private final LinearLayout actionButton;
    /**
     * These drawables are assigned by initDrawables while the base constructor is still running.
     * They carry no field initializer on purpose: an initializer would run after super() and reset
     * them to null.
     */
    private Drawable reviewStarDrawable;
    /**
     * Stays null until a bind meets an email, SMS or phone contact type. The focus animations skip
     * the action icon while it is null.
     */
    private Drawable contactDrawable;
    private Drawable actionButtonBackground;
    /**
     * Resolved separately from the same resource as actionButtonBackground. The focus animations
     * tint this one, while applyIconColors tints the other and installs it as the button
     * background.
     */
    private Drawable actionButtonDrawable;
    private final TextView priceText;

    public AdViewHolder(View itemView) {
        super(itemView);

        backgroundImage = (ImageView) itemView.findViewById(R.id.ivBackground);
        appIcon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
        reviewStarImage = (ImageView) itemView.findViewById(R.id.ivReviewIcon);
        actionIcon = (ImageView) itemView.findViewById(R.id.ivActionIcon);
        actionButton = (LinearLayout) itemView.findViewById(R.id.llActionButton);
        priceText = (TextView) itemView.findViewById(R.id.tvAppPrice);
        reviewCountText = (TextView) itemView.findViewById(R.id.tvReview);
        actionText = (TextView) itemView.findViewById(R.id.tvActionText);
    }
    @Override
    protected void initColors() {
        super.initColors();
        // This is the ad card's focused color. applyFeedColors, which the adapter calls right
        // after construction, replaces it when the feed supplies a focused card color.
        highlightColor  = resolveColor(R.color.color_tv_btn_green);
    }

    @Override
    protected void initDrawables() {
        super.initDrawables();
        reviewStarDrawable = resolveDrawable(R.drawable.color_tv_icon_review_white);
        actionButtonBackground = resolveDrawable(R.drawable.color_tv_rounded_button);
        actionButtonDrawable = resolveDrawable(R.drawable.color_tv_rounded_button);
    }

    public void loadBackground(String url) {
        ImageLoader.create(backgroundImage.getContext()).loadSized(url, backgroundImage, null, 576);
    }

    public void loadAppIcon(String url) {
        // The store logo goes in first, so a recycled holder shows a placeholder rather than an
        // older icon while the new one loads.
        setStoreIcon();
        ImageLoader.create(appIcon.getContext()).loadSized(url, appIcon, null, 576);
    }

    // Shows the store logo as a placeholder until the app icon is loaded.
    private void setStoreIcon() {
        if(UiUtils.isAmazonDevice()) {
            appIcon.setImageResource(R.drawable.color_tv_icon_amazon);
        } else {
            appIcon.setImageResource(R.drawable.color_tv_icon_google_play);
        }
    }

    public void setPrice(CharSequence price) {
        // A null or empty price hides the price and the top separator; a price shows again what an
        // earlier bind hid (the separator stays as setRating, which runs first, left it).
        if(!TextUtils.isEmpty(price)) {
            priceText.setText(price);
            priceText.setVisibility(View.VISIBLE);
        } else {
            hidePrice();
        }
    }

    private void hidePrice() {
        priceText.setVisibility(View.GONE);
        // separatorTop is shared with the base rating row. Because bindContent calls setPrice
        // after setRating, a missing price hides this separator even when a rating is shown.
        separatorTop.setVisibility(View.GONE);
    }

    public void setReviewCount(int reviewCount) {
        // A negative count hides the reviews, while zero is still shown, again after an earlier
        // bind hid them. Locale.US keeps the digits ASCII.
        if (reviewCount >= 0) {
            reviewCountText.setText(String.format(Locale.US, "%d", reviewCount));
            reviewCountText.setVisibility(View.VISIBLE);
            reviewStarImage.setVisibility(View.VISIBLE);
            separatorBottom.setVisibility(View.VISIBLE);
        } else {
            hideReviews();
        }
    }

    private void hideReviews() {
        reviewCountText.setVisibility(View.GONE);
        reviewStarImage.setVisibility(View.GONE);
        separatorBottom.setVisibility(View.GONE);
    }

    public void setActionText(String actionText) {
        this.actionText.setText(actionText);
    }

    /**
     * Checks email, then SMS, then phone. A type matching none returns before touching the icon,
     * so its drawable and visibility stay as an earlier bind left them. The SMS padding and the
     * phone height are given in raw pixels.
     */
    public void setContactType(ContactType contactType) {
        if(contactType.isEmail()) {
            contactDrawable = resolveDrawable(R.drawable.color_tv_icon_mail);
        } else if(contactType.isSms()) {
            contactDrawable = resolveDrawable(R.drawable.color_tv_icon_sms);
            actionIcon.setPadding(0, 2, 0, 0);
        } else if(contactType.isPhone()) {
            contactDrawable = resolveDrawable(R.drawable.color_tv_icon_phone);
            actionIcon.getLayoutParams().height = 24;
        } else {
            return;
        }

        actionIcon.setImageDrawable(contactDrawable);
        actionIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTextColors() {
        super.applyTextColors();
        priceText.setTextColor(primaryColor);
        reviewCountText.setTextColor(primaryColor);
        actionText.setTextColor(accentColor);
    }

    @Override
    protected void applyIconColors() {
        super.applyIconColors();
        // mutate() keeps each color filter on this holder's drawable instead of on state shared
        // with other drawables from the same resource. In the unfocused state the button takes
        // highlightColor.
        reviewStarDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        actionButtonBackground.mutate().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        reviewStarImage.setImageDrawable(reviewStarDrawable);
        setBackgroundCompat(actionButton, actionButtonBackground);
    }

    @Override
    public void clearGenres() {
        super.clearGenres();
        // Besides the genre chips, the ad holder also blanks both images and both texts, so a
        // recycled card shows nothing from its previous ad. The adapter calls this from
        // recycleHolder.
        backgroundImage.setImageResource(R.color.color_tv_white);
        appIcon.setImageResource(R.color.color_tv_white);
        genresLayout.removeAllViews();
        titleText.setText("");
        descriptionText.setText("");
    }

    @Override
    public void applyFocusState() {
        super.applyFocusState();
        // The button runs against the card: the card moves from accentColor to highlightColor
        // while the button background moves from highlightColor to accentColor. The action text
        // goes from accentColor to highlightColor, and the price and count go from primaryColor to
        // accentColor.
        ViewAnimations.animateBackgroundTint(highlightColor, accentColor, actionButton, actionButtonDrawable);
        ViewAnimations.animateTextColor(primaryColor, accentColor, priceText);
        ViewAnimations.animateTextColor(primaryColor, accentColor, reviewCountText);
        ViewAnimations.animateTextColor(accentColor, highlightColor, actionText);

        ViewAnimations.animateImageTint(primaryColor, accentColor, reviewStarImage, reviewStarDrawable);
        // Skipped when no contact type has set an icon, since there is no drawable to tint.
        if(contactDrawable != null) {
            ViewAnimations.animateImageTint(accentColor, highlightColor, actionIcon, contactDrawable);
        }
    }

    @Override
    public void applyUnfocusState() {
        super.applyUnfocusState();
        // Each animation here reverses the matching one in applyFocusState, so the two methods
        // must change together or a card ends in mixed colors.
        ViewAnimations.animateBackgroundTint(accentColor, highlightColor, actionButton, actionButtonDrawable);
        ViewAnimations.animateTextColor(accentColor, primaryColor, priceText);
        ViewAnimations.animateTextColor(accentColor, primaryColor, reviewCountText);
        ViewAnimations.animateTextColor(highlightColor, accentColor, actionText);

        ViewAnimations.animateImageTint(accentColor, primaryColor, reviewStarImage, reviewStarDrawable);
        if(contactDrawable != null) {
            ViewAnimations.animateImageTint(highlightColor, accentColor, actionIcon, contactDrawable);
        }
    }

    @Override
    public void bindContent(AdResponse.AdUnit recommendation) {
        super.bindContent(recommendation);
        // Runs after the base bind, so the price can still override the top separator that
        // setRating just set.
        setReviewCount(recommendation.getReviewCount());
        setPrice(recommendation.getPrice());
        loadBackground(recommendation.getBackgroundUrl());
        setActionText(UiUtils.getActionText(recommendation));
        setContactType(recommendation.getContactType());
        loadAppIcon(recommendation.getIconUrl());
        // Comes last so that every text and icon is tinted with the holder's current colors,
        // including any set by applyFeedColors.
        applyColors();

    }
}

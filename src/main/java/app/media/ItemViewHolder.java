/*
 * Base holder for grid cards. It finds the views shared by every card kind, resolves default
 * colors and drawables, binds rating, genres, title and description, and animates colors when a
 * card gains or loses focus. Four colors drive everything: primaryColor and secondaryColor are
 * text and icon colors for the unfocused and focused states, and accentColor and highlightColor
 * are card backgrounds for the same two states. applyFeedColors can replace them. New values reach
 * views on the next applyColors or focus change, but reach genre chips only when the chips are
 * created.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;

import java.util.List;
import java.util.Locale;

public abstract class ItemViewHolder<T extends UnitsResponse.Unit> extends RecyclerView.ViewHolder {
    protected Resources resources;

    protected final TextView titleText;
    protected final TextView descriptionText;
    protected final TextView ratingText;
    protected final ImageView ratingStarImage;
    protected final LinearLayout genresLayout;
    protected final View separatorTop;
    protected final View separatorBottom;

    private Drawable ratingDrawable;
    protected int primaryColor;
    protected int secondaryColor;
    protected int accentColor;
    /**
     * The base initColors leaves this at zero, a transparent color. Only a subclass override or a
     * focused card color from the feed sets it.
     */
    protected int highlightColor;
    protected Context context;

    public ItemViewHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tvTitle);
        descriptionText = itemView.findViewById(R.id.tvDescription);
        ratingText = itemView.findViewById(R.id.tvRating);
        ratingStarImage = itemView.findViewById(R.id.ivRatingStar);
        genresLayout = itemView.findViewById(R.id.llGenres);
        separatorTop = itemView.findViewById(R.id.vContentSeparator1);
        separatorBottom = itemView.findViewById(R.id.vContentSeparator2);

        // Runs inside the constructor, so subclass overrides of initColors and initDrawables
        // execute before any subclass field initializer or constructor body.
        initResources();
    }

    protected void initResources() {
        this.resources = itemView.getResources();
        this.context = itemView.getContext();
        initColors();
        initDrawables();
    }

    protected void initColors() {
        primaryColor = resolveColor(R.color.color_tv_units_center_text_primary);
        secondaryColor = resolveColor(android.R.color.white);
        accentColor = resolveColor(android.R.color.white);
    }

    protected void initDrawables() {
        ratingDrawable = resolveDrawable(R.drawable.color_tv_icon_ratings_white);
    }

    protected int resolveColor(int color) {
        ensureContext();
        // From API 23 the theme-free Resources.getColor overload is used; older releases go
        // through ContextCompat.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(color, null) : ContextCompat.getColor(context, color);
    }

    // Subclass initializers may run before the fields are assigned.
    private void ensureContext() {
        if(resources == null) {
            resources = itemView.getResources();
        }

        if(context == null) {
            context = itemView.getContext();
        }
    }

    protected Drawable resolveDrawable(int id) {
        ensureContext();
        // Context.getDrawable exists from API 21; older releases use ContextCompat.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getDrawable(id) : ContextCompat.getDrawable(context, id);
    }

    /**
     * Text colors map focused to secondaryColor and normal to primaryColor, and card colors map
     * focused to highlightColor and normal to accentColor. A null Colors object or a null entry
     * keeps the current value; for example, a feed giving only a normal card color changes
     * accentColor alone.
     */
    public void applyFeedColors(UnitsResponse feed) {
        setTextColors(feed.getTextColors());
        setCardColors(feed.getCardColors());
    }

    private void setTextColors(UnitsResponse.Colors colors) {
        if(colors != null) {
            if (colors.getFocused() != null) {
                this.secondaryColor = colors.getFocused();
            }
            if (colors.getNormal() != null) {
                this.primaryColor = colors.getNormal();
            }
        }
    }

    private void setCardColors(UnitsResponse.Colors colors) {
        if(colors != null) {
            if (colors.getFocused() != null) {
                this.highlightColor = colors.getFocused();
            }
            if (colors.getNormal() != null) {
                this.accentColor = colors.getNormal();
            }
        }
    }


    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    /**
     * Expects a non-null value, with NaN marking a missing rating. It shows one decimal, e.g. 3.96
     * as "4.0". A rating shows again what an earlier bind of the same holder hid.
     */
    public void setRating(Double rating) {
        if(!rating.isNaN()){
            ratingText.setText(String.format(Locale.US, "%.1f", rating));
            ratingText.setVisibility(View.VISIBLE);
            ratingStarImage.setVisibility(View.VISIBLE);
            separatorTop.setVisibility(View.VISIBLE);
        } else {
            hideRating();
        }
    }

    private void hideRating() {
        ratingText.setVisibility(View.GONE);
        ratingStarImage.setVisibility(View.GONE);
        separatorTop.setVisibility(View.GONE);
    }

    /**
     * Appends one chip per genre without clearing first. Chips from an earlier bind go only
     * through clearGenres, which the adapter calls when a holder is recycled. A null list throws
     * in the loop.
     */
    public void addGenres(List<String> genres) {
        for (String genre : genres) {
            TextView textView = createGenreView(genre);
            genresLayout.addView(textView);
        }
    }

    private TextView createGenreView(String genre) {
        TextView textView = new TextView(genresLayout.getContext());
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins and padding are raw pixels, while setTextSize(5) is in scaled pixels.
        layoutParams.setMargins(5, 0, 5, 0);
        textView.setLayoutParams(layoutParams);

        textView.setText(genre.toUpperCase());
        textView.setTextSize(5);
        textView.setPadding(8, 4, 8, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        // Chip colors are fixed at creation from primaryColor, so applyFeedColors must run before bind
        // to affect them.
        textView.setTextColor(primaryColor);

        Drawable backgroundDrawable = resolveDrawable(R.drawable.color_tv_button_content_genre_normal);
        // Each chip resolves and mutates its own background, so tinting one chip leaves the others
        // alone. The focus loops later animate it through getBackground().
        backgroundDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        setBackgroundCompat(textView, backgroundDrawable);
        return textView;
    }

    protected void setBackgroundCompat(View view, Drawable backgroundDrawable) {
        // setBackground exists from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(backgroundDrawable);
        } else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

    public void clearGenres() {
        genresLayout.removeAllViews();
    }

    public void applyColors() {
        // Text colors are applied first, then icons. Subclasses extend both halves, and the icon
        // half also places the tinted drawables into their image views.
        applyTextColors();
        applyIconColors();
    }

    protected void applyTextColors() {
        descriptionText.setTextColor(primaryColor);
        ratingText.setTextColor(primaryColor);
        titleText.setTextColor(primaryColor);
    }

    protected void applyIconColors() {
        ratingDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        ratingStarImage.setImageDrawable(ratingDrawable);

        // The separators are filled with primaryColor, the value the focus animation starts from.
        separatorTop.setBackgroundColor(primaryColor);
        separatorBottom.setBackgroundColor(primaryColor);
    }

    public void applyFocusState() {
        // The card view is looked up by id on every call. The card moves from accentColor to
        // highlightColor, while text, star, separators and chips move from primaryColor to
        // secondaryColor.
        ViewAnimations.animateBackgroundColor(accentColor, highlightColor, itemView.findViewById(R.id.card));
        ViewAnimations.animateTextColor(primaryColor, secondaryColor, titleText);
        ViewAnimations.animateTextColor(primaryColor, secondaryColor, descriptionText);
        ViewAnimations.animateTextColor(primaryColor, secondaryColor, ratingText);
        ViewAnimations.animateImageTint(primaryColor, secondaryColor, ratingStarImage, ratingDrawable);

        ViewAnimations.animateBackgroundColor(primaryColor, secondaryColor, separatorTop);
        ViewAnimations.animateBackgroundColor(primaryColor, secondaryColor, separatorBottom);

        // The TextView cast relies on the genre layout holding only chips made by createGenreView.
        for (int i = 0; i < genresLayout.getChildCount(); i++) {
            TextView genreText = (TextView) genresLayout.getChildAt(i);
            ViewAnimations.animateTextColor(primaryColor, secondaryColor, genreText);
            ViewAnimations.animateBackgroundTint(primaryColor, secondaryColor, genreText, genreText.getBackground());
        }
    }

    public void applyUnfocusState() {
        // This is the exact reverse of applyFocusState. Both must list the same views and color
        // pairs, or a card ends in mixed colors.
        ViewAnimations.animateBackgroundColor(highlightColor, accentColor, itemView.findViewById(R.id.card));
        ViewAnimations.animateTextColor(secondaryColor, primaryColor, titleText);
        ViewAnimations.animateTextColor(secondaryColor, primaryColor, descriptionText);
        ViewAnimations.animateTextColor(secondaryColor, primaryColor, ratingText);
        ViewAnimations.animateImageTint(secondaryColor, primaryColor, ratingStarImage, ratingDrawable);

        ViewAnimations.animateBackgroundColor(secondaryColor, primaryColor, separatorTop);
        ViewAnimations.animateBackgroundColor(secondaryColor, primaryColor, separatorBottom);

        for (int i = 0; i < genresLayout.getChildCount(); i++) {
            TextView genreText = (TextView) genresLayout.getChildAt(i);
            ViewAnimations.animateTextColor(secondaryColor, primaryColor, genreText);
            ViewAnimations.animateBackgroundTint(secondaryColor, primaryColor, genreText, genreText.getBackground());
        }
    }

    /**
     * The rating is set first, so a subclass bind that runs afterwards can still change
     * separatorTop. The rating must be non-null, and genres are appended rather than replaced.
     */
    public void bindContent(T recommendation) {
        setRating(recommendation.getRating());
        addGenres(recommendation.getGenres());
        setTitle(recommendation.getTitle());
        setDescription(recommendation.getDescription());
    }
}

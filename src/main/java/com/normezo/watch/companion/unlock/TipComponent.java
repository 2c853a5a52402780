/*
 * Compound view that inflates a tip row with a leading icon, title, optional subtitle, optional
 * button, trailing icon and loading overlay. The constructor inflates the layout, looks up the
 * children, feeds the XML attributes through the public setters, then refreshes. Text setters
 * store a value and call refreshViews only when it changes; that shows subtitle and button only
 * while their text is non-empty. Icons become visible once one is set, and setters returning
 * ViewGroup return this for chaining.
 */
package com.normezo.watch.companion.unlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

public class TipComponent extends FrameLayout {
    private CharSequence titleText;
    private CharSequence subTitleText;
    private CharSequence buttonText;

    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView buttonView;
    private Context context;

    private ImageView endIconView;
    private ViewGroup loadingView;

    public TipComponent(Context context) {
        this(context, null);
    }

    public TipComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating into this makes the children findable. initViews must then run before
        // applyAttributes, because the setters touch those child views.
        inflate(context, R.layout.view_tip_component, this);
        initViews();
        applyAttributes(attrs);
        // Needed even when no attribute changes anything: the setters refresh only on change, so
        // without this an absent subtitle or button would keep its layout visibility.
        refreshViews();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.tip_icon);
        endIconView = (ImageView) findViewById(R.id.tip_end_icon);
        titleView = (TextView) findViewById(R.id.tip_title);
        subTitleView = (TextView) findViewById(R.id.tip_sub_title);
        buttonView = (TextView) findViewById(R.id.tip_button);
        loadingView = (ViewGroup) findViewById(R.id.loading_parent);
    }

    private void applyAttributes(AttributeSet attrs) {
        // The styleable indices are read as 2 icon, 1 end icon, 4 title, 3 subtitle, 0 button. A
        // missing drawable leaves that icon as the layout has it, and the button gets no listener
        // here.
        TypedArray ca = getContext().obtainStyledAttributes(attrs, R.styleable.tipComponent);


        Drawable icon = ca.getDrawable(2);
        setIcon(icon);


        Drawable endIcon = ca.getDrawable(1);
        setEndIcon(endIcon);

        String title = ca.getString(4);
        setTitle(title);

        String subTitle = ca.getString(3);
        setSubTitle(subTitle);

        String button = ca.getString(0);
        setButton(button, null);
        // Recycled only after every value has been read from the array.
        ca.recycle();
        Log.i("TipComponent", "title:" + title + ",subtitle:" + subTitle + ",button:" + button);
    }

    private void refreshViews() {
        // An empty title leaves the old text in place, which is why clear() blanks the title view
        // directly.
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);

        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitleText);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            buttonView.setVisibility(VISIBLE);
            buttonView.setText(buttonText);
        } else {
            buttonView.setVisibility(GONE);
        }
    }

    /**
     * Resets the texts through the setters so the stored values match. Subtitle and button are
     * hidden by refreshViews, and both icons are hidden by hand.
     */
    public void clear() {
        setTitle(null);
        titleView.setText(null);
        setSubTitle(null);
        setButton(null, null);
        iconView.setVisibility(GONE);
        endIconView.setVisibility(GONE);
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Also colors the inner root view so the inflated layout's own background doesn't cover
        // the new color.
        findViewById(R.id.root).setBackgroundColor(color);
    }

    public ViewGroup setButton(@StringRes int res, OnClickListener listener) {
        return setButton(getResources().getString(res), listener);
    }

    public ViewGroup setButton(CharSequence text, OnClickListener listener) {
        // The listener is attached only when the text changes. The same text with a new listener
        // keeps the old one, and a null listener leaves the current one in place.
        if (!TextUtils.equals(buttonText, text)) {
            buttonText = text;
            refreshViews();
            if (listener != null)
                buttonView.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * @see View#setVisibility(int)
     */
    public void setDividerVisibility(int visibility) {
        findViewById(R.id.divider).setVisibility(visibility);
    }

    /**
     * Unlike the Drawable overload, this always shows the icon, since a resource id cannot be
     * null.
     */
    public ViewGroup setEndIcon(@DrawableRes int resId) {
        if (endIconView.getVisibility() != View.VISIBLE)
            endIconView.setVisibility(View.VISIBLE);
        endIconView.setImageResource(resId);
        return this;
    }

    public void setEndIcon(Drawable drawable) {
        if (drawable != null) {
            if (endIconView.getVisibility() != View.VISIBLE)
                endIconView.setVisibility(View.VISIBLE);
            endIconView.setImageDrawable(drawable);
        }
    }

    public ViewGroup setIcon(@DrawableRes int resId) {

        if (iconView.getVisibility() != View.VISIBLE)
            iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resId);
        return this;
    }

    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            if (iconView.getVisibility() != View.VISIBLE)
                iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(drawable);
        }
    }

    public ViewGroup setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
        return this;
    }

    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    public ViewGroup setSubTitle(@StringRes int res, OnClickListener listener) {
        // The listener is set before the text and even when the text is unchanged.
        if (listener != null)
            subTitleView.setOnClickListener(listener);
        return setSubTitle(getResources().getString(res));
    }

    public ViewGroup setSubTitle(CharSequence text) {
        if (!TextUtils.equals(subTitleText, text)) {
            subTitleText = text;
            refreshViews();
        }
        return this;
    }

    public ViewGroup setTitle(@StringRes int res) {
        return setTitle(getResources().getString(res));
    }

    public ViewGroup setTitle(CharSequence text) {

        if (!TextUtils.equals(titleText, text)) {
            titleText = text;
            refreshViews();
        }
        return this;
    }

    public void setTitleTextSize(float titleTextSize) {
        // The size is read as scaled pixels (sp), so it follows the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
    }

    public void startLoading() {
        if (loadingView.getVisibility() != View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        if (loadingView.getVisibility() != View.GONE)
            loadingView.setVisibility(View.GONE);
    }
}

/*
 * Provides a password field that shows a trailing eye icon while it holds text and switches
 * between masked and visible input when that icon is tapped. Every constructor ends in
 * readAttributes, which loads the two icon resources from styled attributes, sets masked input and
 * registers the view as its own TextWatcher. onTextChanged adds or removes the end drawable
 * according to text length, and onTouchEvent flips passwordVisible and reapplies the input type.
 * The shared passwordVisible flag picks both the input type and which icon gets loaded.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.normezo.watch.hmwatchmanager.R;

public class PasswordEditText extends EditText implements TextWatcher{

    /**
     * Starts false so the field opens masked, matching the input type that readAttributes sets.
     */
    private boolean passwordVisible = false;
    /**
     * These defaults stay in place when no attributes are given or an attribute is absent, since
     * getResourceId falls back to them.
     */
    private int showIconResId = R.drawable.pwd_show_on_icon;
    private int hideIconResId = R.drawable.pwd_show_off_icon;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs,defStyle);
    }
    
    private void updateInputType(){
        if(passwordVisible){
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    private void readAttributes(AttributeSet attrs,int defStyle) {
        if(attrs != null){
            // Resolved through the theme with defStyle as the default style attribute, so a
            // theme-wide style can also supply the icons.
            TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText, defStyle, 0);
            try {
                // index 1: icon while visible, index 0: icon while hidden
                showIconResId = arr.getResourceId(1, showIconResId);
                hideIconResId = arr.getResourceId(0, hideIconResId);
            } catch ( final Exception e ) {
                e.printStackTrace();
            } finally {
                // Recycled in finally so the array is returned even if a read throws.
                arr.recycle();
            }
        }
        // Runs whether or not attrs is null, so the one-argument constructor also starts masked.
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Registering itself is what makes onTextChanged below drive the icon.
        this.addTextChangedListener(this);
    }

    private void updateEndDrawable(boolean visible) {
        if (visible) {
            Drawable endDrawable = null;
            if (passwordVisible) {
                endDrawable =  ContextCompat.getDrawable(getContext(), showIconResId);
            } else {
                endDrawable =  ContextCompat.getDrawable(getContext(), hideIconResId);
            }
            // Slot 2 is the right-hand drawable that onTouchEvent inspects; intrinsic bounds size
            // it to the drawable's own dimensions.
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, endDrawable, null);

        } else {
            // Clearing every slot makes getCompoundDrawables()[2] null, so touches on an empty
            // field never toggle visibility.
            this.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            updateEndDrawable(true);
        }else{
            updateEndDrawable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( event.getAction() == MotionEvent.ACTION_UP ) {
            Drawable drawable = getCompoundDrawables()[2];
            if (drawable != null) {
                // The hit zone lies between the drawable's left edge and the right padding: with
                // width 300, paddingRight 10 and a 24px icon with no drawable padding,
                // totalPaddingRight is 34 and x must fall between 266 and 290.
                boolean onClicked = event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight();
                if (onClicked) {
                    this.passwordVisible = !passwordVisible;
                    updateInputType();
                }
            }
        }
        // Always forwarded, so EditText still handles focus and cursor placement for every touch,
        // including icon taps.
        return super.onTouchEvent(event);
    }
}

/*
 * Shows a dialog fragment whose layout, title and button row depend on an integer style code, plus
 * a loading variant with an animated spinner. A caller configures it through the static factories
 * (arguments Bundle) or the setters before it is shown. onCreate merges the arguments into the
 * fields, onCreateView inflates the standard or loading layout, and initViews binds text and
 * listeners once. onStart then docks non-loading dialogs full-width at the bottom. Text and
 * listener setters must run before onCreateView, and the update methods only work after it,
 * because views read the fields only when they are built.
 */
package com.normezo.watch.hmwatchmanager.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import android.widget.TextView;

import com.normezo.watch.companion.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These are argument keys read in onCreate. Each one replaces the matching field only when the
     * key is present.
     */
    public static final String ARG_MSG = "ARG_MSG";
    public static final String ARG_CANCEL_TXT = "ARG_CANCEL_TXT";
    public static final String ARG_CONFIRM_TXT = "ARG_CONFIRM_TXT";
    public static final String ARG_NEUTRAL_TXT = "ARG_NEUTRAL_TXT";
    public static final String STYLE = "STYLE";

    /**
     * Style codes choose the title, button row and layout. STYLE_LOADING, like any value not
     * listed in onCreateView, gets the loading layout.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_SINGLE_BUTTON = 1;
    public static final int STYLE_LOADING = 2;
    public static final int STYLE_NORMAL_WITH_TITLE = 3;
    public static final int STYLE_SINGLE_BUTTON_WITH_TITLE = 4;

    public static final int STYLE_CONTENT_WITH_TITLE = 5;
    public static final int STYLE_CONTENT_WITH_SINGLE_BUTTON = 6;
    public static final int STYLE_CONTENT_WITHOUT_TITLE = 7;
    public static final int STYLE_CONTENT_WITHOUT_BUTTON = 8;
    private int style;

    private String message;
    private String title;
    private String cancelText;
    private String confirmText;
    private String neutralText;
    /**
     * Read by the dim-area click handler together with isCancelable. It defaults to true.
     */
    private boolean canceledOnTouchOutside = true;

    private OnClickListener cancelListener;
    private OnClickListener confirmListener;
    private OnClickListener neutralListener;

    private View rootView;
    private View normalButtonContainer;
    private View singleButtonContainer;
    private TextView loadingMessageView;
    private TextView messageView;
    private TextView titleView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView neutralButton;

    /**
     * Added as a child fragment into the dialog_content_msg container during onAttach, so it has
     * to be set before the fragment attaches.
     */
    private Fragment contentFragment;

    private Callback callback;


    /**
     * Without arguments, onCreate leaves every field untouched, so the style and texts come only
     * from the setters.
     */
    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public static AlertDialogFragment newInstance(int style) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertDialogFragment newInstance(int style, Bundle arg) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // The caller's Bundle is cloned so that adding STYLE leaves it unchanged. A null Bundle is
        // replaced by a fresh one.
        Bundle args = arg != null ? (Bundle)arg.clone() : new Bundle();
        args.putInt(STYLE, style);
        fragment.setArguments(args);
        return fragment;
    }

    public TextView getMessageTextView(){
        return messageView;
    }

    /**
     * Spinner made of a background bitmap and two hands rotating about the view centre. Each draw
     * advances the hands and requests another frame, so it animates for as long as it is drawn.
     */
    public static class LoadingView extends View{
        private Paint paint;
        private int hourAngle;
        private int minuteAngle;
        private Context context;
        private Bitmap hourBitmap;
        private Bitmap minuteBitmap;
        private Bitmap backgroundBitmap;

        public LoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);

            this.context = context;
            paint = new Paint();
            paint.setFilterBitmap(true);
            hourAngle = 0;
            minuteAngle = 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Resources res = context.getResources();

            // Bitmaps are decoded lazily on the first draw and reused on every later frame.
            if(backgroundBitmap == null){
                backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_dialog_loading_bg);
            }

            if(hourBitmap == null){
                hourBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_dialog_loading_hour);
            }

            if(minuteBitmap == null){
                minuteBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_dialog_loading_minute);
            }

            int centerX = canvas.getWidth()/2;
            int centerY = canvas.getHeight()/2;

            // Each bitmap is offset by half its width and height so that its centre sits on the
            // canvas centre.
            canvas.drawBitmap(backgroundBitmap, centerX - (backgroundBitmap.getWidth() / 2), centerY - (backgroundBitmap.getHeight() / 2), paint);

            // save and restore confine each rotation to one hand, so the hour angle does not carry
            // into the minute hand.
            canvas.save();
            canvas.rotate(hourAngle, centerX, centerY);
            canvas.drawBitmap(hourBitmap, centerX - (hourBitmap.getWidth() / 2), centerY - (hourBitmap.getHeight() / 2), paint);
            canvas.restore();

            canvas.save();
            canvas.rotate(minuteAngle, centerX, centerY);
            canvas.drawBitmap(minuteBitmap, centerX - (minuteBitmap.getWidth() / 2), centerY - (minuteBitmap.getHeight() / 2), paint);
            canvas.restore();


            // The minute hand turns 12 degrees per frame and the hour hand 1. The minute hand
            // therefore completes a turn every 30 frames, while the hour hand needs 360.
            hourAngle++;
            minuteAngle += 12;

            if(hourAngle >= 360){
                hourAngle = 0;
            }

            // Because 360 is a multiple of 12, minuteAngle lands exactly on 360 and restarts at 0
            // with no drift.
            if(minuteAngle >= 360){
                minuteAngle = 0;
            }


            // Schedules the next onDraw for the following animation frame, which is what drives
            // the loop.
            postInvalidateOnAnimation();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fixed size of 94 by 94 pixels (47 shifted left by one), whatever the parent's
            // measure specs are.
            int size = 47 << 1;
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Shows the two-button row, the single-button row or neither. Unlisted styles leave both
     * containers as inflated.
     */
    private void updateButtonVisibility() {
        switch (style){
            case STYLE_NORMAL:
            case STYLE_NORMAL_WITH_TITLE:
            case STYLE_CONTENT_WITH_TITLE:
            case STYLE_CONTENT_WITHOUT_TITLE:
                normalButtonContainer.setVisibility(View.VISIBLE);
                singleButtonContainer.setVisibility(View.GONE);
                break;
            case STYLE_SINGLE_BUTTON:
            case STYLE_SINGLE_BUTTON_WITH_TITLE:
            case STYLE_CONTENT_WITH_SINGLE_BUTTON:
                normalButtonContainer.setVisibility(View.GONE);
                singleButtonContainer.setVisibility(View.VISIBLE);
                break;
            case STYLE_CONTENT_WITHOUT_BUTTON:
                normalButtonContainer.setVisibility(View.GONE);
                singleButtonContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The loading layout binds only the message text; it wires no buttons.
     */
    private void initLoadingView(View rootView){
        loadingMessageView = (TextView) rootView.findViewById(R.id.loading_msg);
        loadingMessageView.setText(message);
    }

    private void initViews(View rootView) {

        normalButtonContainer = rootView.findViewById(R.id.dialog_normal_button);
        singleButtonContainer = rootView.findViewById(R.id.dialog_single_button);
        // The title view is looked up only for the styles whose title container onCreateView made
        // visible. In other styles titleView stays null and setTitle changes only the field.
        if (style == STYLE_SINGLE_BUTTON_WITH_TITLE || style == STYLE_NORMAL_WITH_TITLE || style == STYLE_CONTENT_WITH_TITLE || style == STYLE_CONTENT_WITHOUT_BUTTON) {
            titleView = (TextView) rootView.findViewById(R.id.title);
            titleView.setText(title);
        }

        if (style != STYLE_CONTENT_WITH_TITLE || style != STYLE_CONTENT_WITHOUT_BUTTON) {
            messageView = (TextView)rootView.findViewById(R.id.dialog_msg);
            messageView.setText(message);
            // A single-line message longer than 14 characters is left-aligned. For example, a
            // 20-character message aligns left, but the same text containing a newline keeps the
            // layout's gravity.
            if(null != message && message.length() > 14 && !message.contains("\n")) {
                messageView.setGravity(Gravity.LEFT);
            }
        }

            cancelButton = (TextView) rootView.findViewById(R.id.dialog_btn_cancel);
        // The cancel button does not call cancelListener itself. It cancels the dialog, which
        // reaches onCancel and from there the listener, the same path any other cancel takes.
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(getDialog() != null){
                    getDialog().cancel();
                }
            }
        });
        cancelButton.setText(cancelText);

        confirmButton = (TextView) rootView.findViewById(R.id.dialog_btn_confirm);
        // The confirm and neutral buttons get the supplied listeners directly. Nothing here
        // dismisses the dialog for them.
        confirmButton.setOnClickListener(confirmListener);
        confirmButton.setText(confirmText);

        neutralButton = (TextView) rootView.findViewById(R.id.dialog_btn_neutral);
        neutralButton.setOnClickListener(neutralListener);
        neutralButton.setText(neutralText);

        // The dim area acts as the outside touch. It cancels only when the dialog is cancelable
        // and canceledOnTouchOutside is set.
        rootView.findViewById(R.id.dim_part).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isCancelable() && canceledOnTouchOutside){
                    if(getDialog() != null){
                        getDialog().cancel();
                    }
                }
            }
        });

        // Runs last so that both containers have already been found when their visibility is set.
        updateButtonVisibility();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null View is passed because no button is involved, so cancel listeners must not use
        // the argument.
        if(cancelListener != null){
            cancelListener.onClick(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // When arguments exist, style is taken from them and falls back to 0 (STYLE_NORMAL) if
            // STYLE is missing, replacing any earlier setStyle value.
            style = args.getInt(STYLE);
            Log.d("AlertDialogFragment", "onCreate mStyle : " + style);
            // The current field values act as defaults, so text given through the setters survives
            // unless the same key is in the arguments.
            cancelText = args.getString(ARG_CANCEL_TXT, cancelText);
            confirmText = args.getString(ARG_CONFIRM_TXT, confirmText);
            neutralText = args.getString(ARG_NEUTRAL_TXT, neutralText);
            Log.d("AlertDialogFragment", "mNeutralStr  : " + neutralText);
            message = args.getString(ARG_MSG, message);
        }
    }

    public void onAttach(Activity ac) {
        super.onAttach(ac);
        // A content fragment set after attach is never added.
        if (contentFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.dialog_content_msg, contentFragment);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window title is removed before any content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        if(style == STYLE_NORMAL || style == STYLE_SINGLE_BUTTON || style == STYLE_CONTENT_WITH_SINGLE_BUTTON || style == STYLE_CONTENT_WITHOUT_TITLE){
            rootView = inflater.inflate(R.layout.fragment_alert_dialog, container, true);
            initViews(rootView);
        }else if(style == STYLE_NORMAL_WITH_TITLE || style == STYLE_SINGLE_BUTTON_WITH_TITLE || style == STYLE_CONTENT_WITH_TITLE || style == STYLE_CONTENT_WITHOUT_BUTTON){
            rootView = inflater.inflate(R.layout.fragment_alert_dialog, container, true);
            // Title styles reuse the same layout and only reveal its title container before the
            // views are bound.
            View titleLl = rootView.findViewById(R.id.dialog_title);
            titleLl.setVisibility(View.VISIBLE);
            initViews(rootView);
        }else{
            // The loading style gets a transparent window background so that only the spinner
            // layout shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rootView = inflater.inflate(R.layout.fragment_alert_dialog_loading, container, false);
            initLoadingView(rootView);
        }

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The outside-touch flag is pushed to the dialog only when it is cancelable. Otherwise the
        // dialog keeps its own setting.
        if(this.isCancelable()) {
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        // The callback fires after the views are bound, so getMessageTextView already returns the
        // bound view.
        if (callback != null) {
            callback.onCreateView();
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Non-loading dialogs are stretched to full width, keep their current height and dock to
        // the bottom of the screen.
        if(style != STYLE_LOADING){
            try {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, getDialog().getWindow().getAttributes().height);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
                lp.gravity = Gravity.BOTTOM;
                getDialog().getWindow().setAttributes(lp);
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }

        }
    }

    @Override
    public int getTheme() {
        // The dim panel theme applies to every style except loading.
        if(style != STYLE_LOADING){
            return R.style.DimPanel;
        }else{
            return super.getTheme();
        }
    }

    public void setCancel(String cancelTxt, OnClickListener clickListener){
        cancelText = cancelTxt;
        cancelListener = clickListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setContent(Fragment fragment) {
        contentFragment = fragment;
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        // Enabling outside-touch cancel also makes the dialog cancelable, because the dim-area
        // handler needs both.
        if (cancel && !this.isCancelable()) {
            this.setCancelable(true);
        }
        canceledOnTouchOutside = cancel;
    }

    public void setConfirm(String confirmTxt, OnClickListener clickListener){
        confirmText = confirmTxt;
        confirmListener = clickListener;
    }

    public void setMessage(String msg){
        message = msg;
    }

    public void setNeutral(String neutralTxt, OnClickListener clickListener){
        neutralListener = clickListener;
        neutralText = neutralTxt;
    }

    public void setStyle(int cStyle){
        style = cStyle;
    }

    public void setTitle(String title) {
        this.title = title;
        // The shown title updates immediately only when the title view was bound. Otherwise the
        // value waits for initViews.
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    public void updateLoadingMsg(String msg){
        // Each update method checks one exact style, so it does nothing for related styles. For
        // example, updateNormalData ignores STYLE_NORMAL_WITH_TITLE, and the views must already
        // exist.
        if(style == STYLE_LOADING){
            loadingMessageView.setText(msg);
        }
    }

    public void updateNormalData(String msg, String cancelTxt, String confirmTxt){
        if(style == STYLE_NORMAL){
            messageView.setText(msg);
            cancelButton.setText(cancelTxt);
            confirmButton.setText(confirmTxt);
        }
    }

    public void updateSingleData(String msg, String neutralTxt){
        if(style == STYLE_SINGLE_BUTTON){
            messageView.setText(msg);
            neutralButton.setText(neutralTxt);
        }
    }

    /**
     * Notified once, at the end of onCreateView.
     */
    public interface Callback {
        void onCreateView();
    }
}

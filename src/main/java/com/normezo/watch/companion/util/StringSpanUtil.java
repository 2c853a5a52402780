package com.normezo.watch.companion.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.normezo.watch.hmwatchmanager.R;

/**
 * Texts with a tappable part that opens the user agreement and privacy policy page.
 */
public class StringSpanUtil {

    /** The login screen's note: agreeing to the user agreement by logging in. */
    public static CharSequence getAgreementSpan(Context context) {
        return linked(context, R.string.login_agreement_tip, R.string.about_agreement_privacy);
    }

    /** The oversea agreement dialog's text. */
    public static CharSequence getOverseaAgreementSpan(Context context) {
        return linked(context, R.string.user_agreement_oversea_tip, R.string.about_agreement_privacy);
    }

    /** The oversea "help improve" dialog's text. */
    public static CharSequence getOverseaImproveSpan(Context context) {
        return linked(context, R.string.user_agreement_improve_tip, R.string.about_agreement_privacy);
    }

    /** The text of textId (with %s for the link) where the link, the text of linkId, opens the page. */
    private static CharSequence linked(final Context context, int textId, int linkId) {
        String link = context.getString(linkId);
        String text = context.getString(textId, link);
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(link);
        if (start >= 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    HelpUtil.toHelpPage(widget.getContext(), HelpUtil.HELP_AGREEMENT);
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}

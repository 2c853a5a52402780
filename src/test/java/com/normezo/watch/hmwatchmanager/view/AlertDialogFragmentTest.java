package com.normezo.watch.hmwatchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.normezo.watch.companion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View show(AlertDialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "dialog");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTextsOfItsArgumentsAndReportsTheButtonPressed() {
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARG_MSG, "Unbind the watch?");
        args.putString(AlertDialogFragment.ARG_CANCEL_TXT, "Cancel");
        args.putString(AlertDialogFragment.ARG_CONFIRM_TXT, "Unbind");
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_NORMAL, args);
        final List<String> pressed = new ArrayList<>();
        dialog.setConfirm("ignored", v -> pressed.add("confirm"));
        dialog.setCancel("ignored", v -> pressed.add("cancel"));
        View root = show(dialog);

        assertEquals("Unbind the watch?", text(root, R.id.dialog_msg));
        assertEquals("Cancel", text(root, R.id.dialog_btn_cancel));
        assertEquals("Unbind", text(root, R.id.dialog_btn_confirm));
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_normal_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.dialog_single_button).getVisibility());
        root.findViewById(R.id.dialog_btn_confirm).performClick();
        root.findViewById(R.id.dialog_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm, cancel]", pressed.toString());
    }

    @Test
    public void eachStylePicksItsLayoutTitleAndButtonRow() {
        int[][] rows = { // style, title shown, normal row, single row
                {AlertDialogFragment.STYLE_SINGLE_BUTTON, 0, View.GONE, View.VISIBLE},
                {AlertDialogFragment.STYLE_NORMAL_WITH_TITLE, 1, View.VISIBLE, View.GONE},
                {AlertDialogFragment.STYLE_SINGLE_BUTTON_WITH_TITLE, 1, View.GONE, View.VISIBLE},
                {AlertDialogFragment.STYLE_CONTENT_WITHOUT_BUTTON, 1, View.GONE, View.GONE}};
        for (int[] row : rows) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(row[0]);
            dialog.setTitle("Title");
            dialog.setNeutral("OK", null);
            View root = show(dialog);
            assertEquals(row[1] == 1 ? View.VISIBLE : View.GONE, root.findViewById(R.id.dialog_title).getVisibility());
            assertEquals(row[1] == 1 ? "Title" : "", text(root, R.id.title));
            assertEquals(row[2], root.findViewById(R.id.dialog_normal_button).getVisibility());
            assertEquals(row[3], root.findViewById(R.id.dialog_single_button).getVisibility());
            assertEquals("OK", text(root, R.id.dialog_btn_neutral));
            dialog.dismiss();
        }

        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARG_MSG, "Syncing…");
        AlertDialogFragment loading = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_LOADING, args);
        View root = show(loading);
        assertNull(root.findViewById(R.id.dialog_msg));
        assertEquals("Syncing…", text(root, R.id.loading_msg));
        loading.updateLoadingMsg("Done");
        assertEquals("Done", text(root, R.id.loading_msg));
    }

    @Test
    public void aTapOnTheDimmedAreaCancelsOnlyWhenAllowed() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_NORMAL);
        final List<String> pressed = new ArrayList<>();
        dialog.setCancel("Cancel", v -> pressed.add("cancel"));
        dialog.setCanceledOnTouchOutside(false);
        View root = show(dialog);
        root.findViewById(R.id.dim_part).performClick();
        assertTrue(pressed.isEmpty());
        assertTrue(dialog.getDialog().isShowing());

        dialog.setCanceledOnTouchOutside(true);
        root.findViewById(R.id.dim_part).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", pressed.toString());
        assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}

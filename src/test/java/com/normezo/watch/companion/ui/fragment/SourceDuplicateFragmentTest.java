package com.normezo.watch.companion.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourceDuplicateFragmentTest {

    /** A dialog that holds the question, as the watch face screen shows it. */
    public static class QuestionDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getActivity());
            frame.setId(View.generateViewId());
            return frame;
        }
    }

    @Test
    public void theChoiceIsReportedAndTheDialogClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> choices = new ArrayList<>();
        for (int choice : new int[]{R.id.watch_face_cover_bg, R.id.watch_face_as_new_bg}) {
            QuestionDialog dialog = new QuestionDialog();
            dialog.show(activity.getFragmentManager(), "dialog");
            activity.getFragmentManager().executePendingTransactions();
            SourceDuplicateFragment question = new SourceDuplicateFragment();
            question.setOnItemClickLister(new SourceDuplicateFragment.onItemClickLister() {
                @Override
                public void cover() {
                    choices.add("cover");
                }

                @Override
                public void asNew() {
                    choices.add("new");
                }
            });
            dialog.getChildFragmentManager().beginTransaction().add(dialog.getView().getId(), question).commitNow();

            question.getView().findViewById(choice).performClick();
            activity.getFragmentManager().executePendingTransactions();
            assertFalse(dialog.isAdded());
        }
        assertEquals("[cover, new]", choices.toString());
    }
}

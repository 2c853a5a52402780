package com.normezo.watch.companion.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Orders apps by their labels alphabetically, Chinese labels by their pinyin (the Chinese
 * collation). Each app's label is loaded once and kept.
 */
public class AlphaPinYinComparator implements Comparator<ApplicationInfo> {
    private final PackageManager mPackageManager;
    private final Collator mCollator = Collator.getInstance(Locale.CHINA);
    private final Map<String, String> mLabels = new ConcurrentHashMap<>();

    public AlphaPinYinComparator(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    private String label(ApplicationInfo info) {
        String label = mLabels.get(info.packageName);
        if (label == null) {
            CharSequence loaded = info.loadLabel(mPackageManager);
            label = loaded != null ? loaded.toString() : info.packageName;
            mLabels.put(info.packageName, label);
        }
        return label;
    }

    @Override
    public int compare(ApplicationInfo a, ApplicationInfo b) {
        return mCollator.compare(label(a), label(b));
    }
}

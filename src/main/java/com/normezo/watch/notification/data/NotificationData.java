/*
 * Converts posted Android notifications, and messages flagged isIOS that carry a package, uid,
 * title and text, into a flat Parcelable model. NotificationData.from reads title, text, icons,
 * style, actions and wearable extensions out of a Notification's extras. It hands that work to
 * StyleData, ActionData and WearableExtrasData, and WearableExtrasData calls NotificationData.from
 * again for each wearable page. Each class writes its fields in writeToParcel in the same order
 * its Parcel constructor reads them. The back-links that are not written (action owner, index,
 * wearable flag, remote-input owner) are rebuilt by attachActions after reading. Handlers are
 * created on first use and cached per object, and bitmaps are released through recycleBitmap
 * according to per-bitmap recyclable flags.
 */
package com.normezo.watch.notification.data;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.normezo.watch.notification.NotificationHandler;
import com.normezo.watch.util.Config;
import com.normezo.watch.util.Log;

import java.util.Arrays;
import java.util.List;

public class NotificationData implements Parcelable {

    public static final String TAG = "Noti-Data";
    public static final String EXTRA_NORMEZO_SMALL_ICON = "normezo.icon";
    public static final String EXTRA_NORMEZO_ACTION_ICON = "normezo.action.icon";

    /**
     * Key of the nested Bundle inside the notification extras; from passes it to
     * WearableExtrasData.from only when it exists and has at least one entry.
     */
    public static final String EXTRA_WEARABLE_EXTENSIONS = "android.wearable.EXTENSIONS";

    /**
     * Values stored in StyleData.style; a template that matches none of the three leaves style at
     * 0.
     */
    public static final int STYLE_INBOX = 1;
    public static final int STYLE_BIG_TEXT = 2;
    public static final int STYLE_BIG_PICTURE = 3;

    public static final boolean DEBUG = Config.isDebug();

    public boolean isLocal;
    public Bitmap smallIcon;
    /**
     * Stays true unless icon retrieval reports canRecycle false; recycleBitmap recycles smallIcon
     * only while this is true.
     */
    private boolean smallIconRecyclable = true;
    public Bitmap largeIcon;
    public String title;
    public String text;
    public String contentInfo;
    public long when;

    public StyleData style;
    public ActionData[] actions;
    public WearableExtrasData wearableExtras;

    public int flags;
    public int priority;

    /**
     * Written to a parcel only when isLocal is true; for other data the parceled copy reads back
     * null.
     */
    public Notification originalNotification;
    /**
     * Not parceled, so an instance rebuilt from a Parcel has a null key; handler() passes it to
     * prepareHandler for data not flagged isIOS.
     */
    public NotificationKeyData key;

    public boolean isIOS;
    public String iOSPkg;
    public byte[] iOSUid;

    /**
     * Built on the first handler() call and reused afterwards; it is not parceled, so a copy read
     * from a Parcel builds its own.
     */
    private NotificationHandler.Handler cachedHandler;

    /**
     * Leaves every field at its default; the factories empty, from and fromIOS use it and then set
     * fields directly.
     */
    private NotificationData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later read. attachActions runs after each action array is read because
     * ActionData parceling drops the owner, index and wearable fields.
     */
    public NotificationData(Parcel source) {
        smallIconRecyclable = true;
        smallIcon = Utils.readBmp(source);
        largeIcon = Utils.readBmp(source);
        title = source.readString();
        text = source.readString();
        contentInfo = source.readString();

        style = source.readParcelable(StyleData.class.getClassLoader());
        actions = Utils.readParcelableArray(source, ActionData[].class);
        attachActions(actions, this, false);
        wearableExtras = source.readParcelable(WearableExtrasData.class.getClassLoader());
        if (wearableExtras != null) {
            attachActions(wearableExtras.actions, this, true);
        }

        priority = source.readInt();
        flags = source.readInt();
        when = source.readLong();
        if (DEBUG) {
            Log.d(TAG, "Read When : " + when);
        }
        originalNotification = source.readParcelable(Notification.class.getClassLoader());
        iOSPkg = source.readString();
        iOSUid = source.createByteArray();
        isIOS = source.readInt() != 0;
    }

    /**
     * Restores the links that ActionData and RemoteInputData parceling does not carry. Each action
     * gets owner, its array position as index and the caller's wearable flag, and each of its
     * remote inputs gets the action as owner. A null or empty array is left alone; for example,
     * wearable actions [a, b] get index 0 and 1 with wearable true.
     */
    private static void attachActions(ActionData[] actions, NotificationData owner, boolean wearable) {
        if (actions != null && actions.length > 0) {
            int i = 0 ;
            for (ActionData action : actions) {
                action.owner = owner;
                action.index = i;
                action.wearable = wearable;
                if (action.remoteInputs != null && action.remoteInputs.length > 0) {
                    for (RemoteInputData input : action.remoteInputs) {
                        input.owner = action;
                    }
                }
                i++;
            }
        }
    }

    /**
     * Returns an instance with every field at its default: null key, isIOS false, and no icons,
     * text or actions.
     */
    public static NotificationData empty() {
        return new NotificationData();
    }

    /**
     * Text fields come from the notification's extras, and the small icon comes from one of three
     * sources picked by local and the package. Style, actions and wearable extensions are parsed
     * by the nested classes, which receive the new object as owner. keyData must be non-null
     * because its pkg is read on every icon path.
     */
    public static NotificationData from(Context context, NotificationKeyData keyData,
                                        Notification notification, boolean local) {
        if (DEBUG) {
            Log.d(TAG, "" + notification);
        }
        NotificationData notificationData = new NotificationData();

        notificationData.isLocal = local;
        notificationData.originalNotification = notification;
        notificationData.key = keyData;

        Bundle extras = NotificationCompat.getExtras(notification);
        notificationData.title = Utils.toString(extras.getCharSequence(Notification.EXTRA_TITLE));
        notificationData.text = Utils.toString(extras.getCharSequence(Notification.EXTRA_TEXT));
        // Text falls back through big text, info text, sub text and summary text, stopping at the
        // first non-empty value; if all are empty, text keeps the result of the summary-text
        // lookup. For example, a notification with only EXTRA_SUB_TEXT set logs three warnings and
        // ends with text equal to that sub text.
        if (TextUtils.isEmpty(notificationData.text)) {
            Log.w(TAG, "Extra Text is Null!!");
            notificationData.text = Utils.toString(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            if (TextUtils.isEmpty(notificationData.text)) {
                Log.w(TAG, "Extra Big Text is Null!!");
                notificationData.text = Utils.toString(extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
                if (TextUtils.isEmpty(notificationData.text)) {
                    Log.w(TAG, "Extra Info Text is Null!!");
                    notificationData.text = Utils.toString(extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
                    if (TextUtils.isEmpty(notificationData.text)) {
                        Log.w(TAG, "Extra Sub Text is Null!!");
                        notificationData.text = Utils.toString(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
                        if (TextUtils.isEmpty(notificationData.text)) {
                            Log.w(TAG, "Extra Summary Text is Null!!");
                        }
                    }
                }
            }
        }
        // contentInfo is always read from EXTRA_INFO_TEXT, so when text fell back to info text
        // both fields hold the same value.
        notificationData.contentInfo = Utils.toString(extras.getCharSequence(Notification.EXTRA_INFO_TEXT));
        // For local notifications the icon is loaded from the resource id in EXTRA_SMALL_ICON
        // within the posting package. For packages that MiPushSupport.isFromMiPush accepts, the
        // icon is taken from the notification itself, and otherwise the package's app icon is
        // used. A null result leaves smallIcon null and the recyclable flag at its default true.
        if (local) {
            Utils.BitmapExtender bitmapExtender = Utils.retrieveBitmap(context,
                    keyData.pkg, extras.getInt(Notification.EXTRA_SMALL_ICON));
            if (bitmapExtender != null) {
                notificationData.smallIcon = bitmapExtender.bitmap;
                notificationData.smallIconRecyclable = bitmapExtender.canRecycle;

            }
        } else if (MiPushSupport.isFromMiPush(keyData.pkg)) {
            Utils.BitmapExtender miBitmapExtender = MiPushSupport.retrieveAppIcon(context, notification);
            if (miBitmapExtender != null) {
                notificationData.smallIcon = miBitmapExtender.bitmap;
                // This path sets the flag to true rather than taking canRecycle from the result.
                notificationData.smallIconRecyclable = true;
            }
        } else {
            Utils.BitmapExtender bitmapExtender = Utils.retrieveAppIcon(context, keyData.pkg);
            if (bitmapExtender != null) {
                notificationData.smallIcon = bitmapExtender.bitmap;
                notificationData.smallIconRecyclable = bitmapExtender.canRecycle;
            }
        }
        // The template string names the style class; StyleData is created only when the template
        // is non-empty, so style stays null for notifications without one.
        String template = extras.getString(Notification.EXTRA_TEMPLATE);
        if (!TextUtils.isEmpty(template)) {
            notificationData.style = StyleData.from(template, extras);
        }

        // Notification.actions is read only on API 19 and above, so below that actions stays null.
        // Each ActionData keeps its array position as index, and its wearable flag is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Notification.Action[] actions = notification.actions;
            if (actions != null && actions.length > 0) {
                int length = actions.length;
                if (DEBUG) {
                    Log.d(TAG, "Actions : " + length);
                }
                notificationData.actions = new ActionData[length];
                for (int i = 0; i < length; i++) {
                    Notification.Action action = actions[i];
                    if (DEBUG) {
                        Log.d(TAG, "Action : " + action);
                    }
                    notificationData.actions[i] = ActionData.from(context, notificationData, action, i, false);
                }
            }
        }

        // A missing or empty wearable bundle leaves wearableExtras null.
        Bundle wExtras = extras.getBundle(EXTRA_WEARABLE_EXTENSIONS);
        if (wExtras != null && wExtras.size() > 0) {
            notificationData.wearableExtras = WearableExtrasData.from(context, notificationData, wExtras);
        }

        notificationData.priority = notification.priority;
        notificationData.flags = notification.flags;
        notificationData.when = notification.when;
        return notificationData;
    }

    /**
     * Builds data for a message flagged isIOS, with no key, Notification or actions. The icon is
     * decoded from a PNG named after pkg in a fixed directory; for example, pkg "p" gives
     * "/sdcard/.ble/icon/p.png". BitmapFactory.decodeFile returns null when the file is missing or
     * cannot be decoded, which leaves smallIcon null.
     */
    public static NotificationData fromIOS(String pkg, byte[] uid, String title, String msg, long time) {
        NotificationData data = new NotificationData();
        data.iOSPkg = pkg;
        data.iOSUid = uid;
        data.title = title;
        data.text = msg;
        data.when = time;
        data.isIOS = true;
        data.smallIcon = BitmapFactory.decodeFile("/sdcard/.ble/icon/" + pkg + ".png");
        data.smallIconRecyclable = true;
        return data;
    }

    /**
     * Creates the handler once: data flagged isIOS is handled by package and uid, and all other
     * data by key, this object and isLocal.
     */
    public NotificationHandler.Handler handler() {
        if (cachedHandler == null) {
            if (!isIOS) {
                cachedHandler = NotificationHandler.prepareHandler(key, this, isLocal);
            } else {
                cachedHandler = NotificationHandler.prepareIOSHandler(iOSPkg, iOSUid);
            }
        }
        return cachedHandler;
    }

    /**
     * Recycles smallIcon only when it is non-null and flagged recyclable; a bitmap whose retrieval
     * marked it non-recyclable is left untouched.
     */
    public void recycleBitmap() {
        Log.d(TAG, "NotificationData recycle bitmap : " + smallIconRecyclable);
        if (smallIconRecyclable && smallIcon != null) {
            smallIcon.recycle();
            smallIconRecyclable = true;
        }
    }

    /**
     * Controls whether a later recycleBitmap call recycles smallIcon.
     */
    public void setSmallIconRecyclable(boolean smallIconRecyclable) {
        this.smallIconRecyclable = smallIconRecyclable;
    }

    public boolean getSmallIconRecyclable() {
        return smallIconRecyclable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads. key, isLocal and cachedHandler are not
     * written, and originalNotification is replaced by null unless isLocal is true. The parameter
     * named flags is the parcel flag, so the field is written as this.flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeBmp(dest, smallIcon);
        Utils.writeBmp(dest, largeIcon);

        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(contentInfo);

        dest.writeParcelable(style, 0);
        dest.writeParcelableArray(actions, 0);

        dest.writeParcelable(wearableExtras, 0);

        dest.writeInt(priority);
        dest.writeInt(this.flags);

        dest.writeLong(when);
        dest.writeParcelable(isLocal ? originalNotification : null, 0);
        dest.writeString(iOSPkg);
        dest.writeByteArray(iOSUid);
        dest.writeInt(isIOS ? 1 : 0);
    }

    /**
     * Rebuilds instances through the Parcel constructor; Android's Parcel uses it for
     * NotificationData values, including the wearable pages nested in WearableExtrasData.
     */
    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        
        @Override
        public NotificationData createFromParcel(Parcel source) {
            return new NotificationData(source);
        }
        
        @Override
        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    /**
     * Holds one notification action: its title, optional icon and remote inputs. It also links
     * back to the owning NotificationData, its position and whether it came from the wearable
     * extensions. Those links and originalAction are not parceled, so they are set either by from
     * or, after reading, by attachActions.
     */
    public static class ActionData implements Parcelable {

        NotificationData owner;
        int index;
        public Bitmap icon;
        public String title;
        public RemoteInputData[] remoteInputs;
        boolean wearable;
        /**
         * Follows the same rule as the owner's smallIcon flag: true by default, false when
         * retrieval reports the icon cannot be recycled.
         */
        private boolean iconRecyclable = true;

        public Notification.Action originalAction;

        private ActionData(){

        }

        /**
         * Reads icon, title and remote inputs in writeToParcel order; owner, index, wearable and
         * originalAction stay unset until attachActions runs.
         */
        public ActionData(Parcel source) {
            iconRecyclable = true;
            icon = Utils.readBmp(source);
            title = source.readString();
            remoteInputs = Utils.readParcelableArray(source,
                    RemoteInputData[].class);
        }

        /**
         * On API 20 and above the action's remote inputs are passed on. On API 19 both input
         * arrays are passed as null, so the action ends with no remote inputs.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public static ActionData from(Context context, NotificationData owner, Notification.Action action, int index, boolean wearable) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return from(context, owner, action.icon, Utils.toString(action.title),
                        action.getRemoteInputs(), null, action, index, wearable);
            }
            return from(context, owner, action.icon, Utils.toString(action.title), null, null, action, index, wearable);
        }

        /**
         * Exactly one of remoteInputs and remoteInputKitkats is read, chosen by the running API
         * level: API 20 and above use remoteInputs, lower levels use remoteInputKitkats, and the
         * other argument is ignored. The icon resource is loaded only when owner.isLocal, from
         * owner.key.pkg. So owner must be non-null and, for local data, must have a key.
         */
        public static ActionData from(Context context, NotificationData owner, int icon, String title,
                                      RemoteInput[] remoteInputs, RemoteInputKitkat[] remoteInputKitkats,
                                      Notification.Action originalAction,
                                      int index, boolean wearable) {
            ActionData actionData = new ActionData();
            actionData.originalAction = originalAction;
            actionData.owner = owner;
            actionData.index = index;
            actionData.wearable = wearable;
            if (owner.isLocal) {
                Utils.BitmapExtender bitmapExtender = Utils.retrieveBitmap(context, owner.key.pkg, icon);
                if (bitmapExtender != null) {
                    actionData.icon = bitmapExtender.bitmap;
                    actionData.iconRecyclable = bitmapExtender.canRecycle;
                }
            }
            actionData.title = title;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (remoteInputs != null && remoteInputs.length > 0) {
                    actionData.remoteInputs = new RemoteInputData[remoteInputs.length];
                    for (int i = 0; i < remoteInputs.length; i++) {
                        RemoteInput input = remoteInputs[i];
                        actionData.remoteInputs[i] = RemoteInputData.from(actionData, input);
                    }
                }
            } else {
                if (remoteInputKitkats != null && remoteInputKitkats.length > 0) {
                    actionData.remoteInputs = new RemoteInputData[remoteInputKitkats.length];
                    for (int i = 0; i < remoteInputKitkats.length; i++) {
                        final RemoteInputKitkat input = remoteInputKitkats[i];
                        actionData.remoteInputs[i] = RemoteInputData.from(actionData, input.resultKey,
                                input.label, input.choices);
                    }
                }
            }
            return actionData;
        }

        /**
         * Builds the action handler once. owner is null for an action read from a Parcel and never
         * attached; in that case the key is null and the content is treated as non-local.
         */
        public NotificationHandler.Handler handler() {
            if (cachedHandler == null) {
                NotificationKeyData key = owner != null ? owner.key : null;
                final boolean contentLocal = (owner != null && owner.isLocal);
                cachedHandler = NotificationHandler.prepareActionHandler(key, this, index, wearable, contentLocal);
            }
            return cachedHandler;
        }

        private NotificationHandler.Handler cachedHandler;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Utils.writeBmp(dest, icon);
            dest.writeString(title);
            dest.writeParcelableArray(remoteInputs, 0);
        }

        public static final Creator<ActionData> CREATOR = new Creator<ActionData>() {

            @Override
            public ActionData createFromParcel(Parcel source) {
                return new ActionData(source);
            }

            @Override
            public ActionData[] newArray(int size) {
                return new ActionData[size];
            }
        };

        /**
         * Recycles icon only when it is present and flagged recyclable.
         */
        public void recycleBitmap() {
            Log.d("Noti-Data.Action", "ActionData recycle bitmap : " + iconRecyclable);
            if (iconRecyclable && icon != null) {
                icon.recycle();
                iconRecyclable = true;
            }
        }

        public void setIconRecyclable(boolean iconRecyclable) {
            this.iconRecyclable = iconRecyclable;
        }

        public boolean getIconRecyclable() {
            return iconRecyclable;
        }
    }

    /**
     * Holds a remote input read from an API 19 wearable action Bundle; it is passed to
     * ActionData.from in place of RemoteInput objects.
     */
    public static class RemoteInputKitkat {
        public String resultKey;
        public String label;
        public String[] choices;
    }
    
    /**
     * Style details read from the notification's extras; style holds one of the STYLE_ constants
     * or 0, and styleName is the simple class name taken from the template.
     */
    public static class StyleData implements Parcelable {
        public int style;
        public String styleName;
        public String[] textLines;
        public String bigContentTitle;
        public String bigText;
        public String summaryText;
        public Bitmap bigPicture;
        
        private StyleData() {
            
        }
        
        /**
         * Reads in the same order writeToParcel writes, with bigPicture last on both sides.
         */
        private StyleData(Parcel source) {
            style = source.readInt();
            styleName = source.readString();
            textLines = source.createStringArray();
            bigContentTitle = source.readString();
            bigText = source.readString();
            summaryText = source.readString();
            bigPicture = Utils.readBmp(source);
            if (DEBUG) {
                Log.d(TAG, "Read Style : " + style);
                Log.d(TAG, "Read StyleName : " + styleName);
            }
        }
        
        /**
         * The template is the binary class name of the style, in which a nested class is joined to
         * its outer class by '$'. Splitting on '$' and keeping the last token gives styleName:
         * "android.app.Notification$BigTextStyle" yields "BigTextStyle". The full template is then
         * compared with each style class's getName to set style and its specific fields.
         */
        public static StyleData from(String template, Bundle extras) {
            StyleData styleData = new StyleData();
            if (DEBUG) {
                Log.d(TAG, "Template : " + template);
            }
            
            String[] tokens = template.split("\\$");
            // A template made only of '$' characters splits to an empty array, which leaves every
            // field unset.
            if (tokens.length > 0) {
                styleData.styleName = tokens[tokens.length - 1];
                if (DEBUG) {
                    Log.d(TAG, "StyleName : " + styleData.styleName);
                }
                if (Notification.InboxStyle.class.getName().equals(template)) {
                    styleData.style = STYLE_INBOX;
                    styleData.textLines = Utils.toStringArray(extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
                } else if (Notification.BigTextStyle.class.getName().equals(template)) {
                    styleData.style = STYLE_BIG_TEXT;
                    styleData.bigText = Utils.toString(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
                } else if (Notification.BigPictureStyle.class.getName().equals(template)) {
                    styleData.style = STYLE_BIG_PICTURE;
                }

                // Big content title and summary text are read for every template, including
                // unrecognised ones whose style stays 0.
                styleData.bigContentTitle = Utils.toString(extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
                styleData.summaryText = Utils.toString(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
            }
            return styleData;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(style);
            dest.writeString(styleName);
            dest.writeStringArray(textLines);
            dest.writeString(bigContentTitle);
            dest.writeString(bigText);
            dest.writeString(summaryText);
            Utils.writeBmp(dest, bigPicture);
        }
        
        public static final Creator<StyleData> CREATOR = new Creator<StyleData>() {
            
            @Override
            public StyleData createFromParcel(Parcel source) {
                return new StyleData(source);
            }
            
            @Override
            public StyleData[] newArray(int size) {
                return new StyleData[size];
            }
        };
    }

    /**
     * Content from the wearable extensions bundle: extra pages, each a full NotificationData, and
     * wearable-only actions. Pages are written as nested NotificationData parcels, so each page's
     * Parcel constructor reattaches its own actions.
     */
    public static class WearableExtrasData implements Parcelable {
        
        public static final String KEY_PAGES = "pages";
        public static final String KEY_ACTIONS = "actions";

        public Bitmap background;
        public NotificationData[] pages;
        public ActionData[] actions;

        private WearableExtrasData() {

        }

        /**
         * Reads background, pages and actions in writeToParcel order. The actions read here get
         * their owner links from the attachActions call in the enclosing NotificationData
         * constructor, not from this constructor.
         */
        public WearableExtrasData(Parcel source) {
            background = Utils.readBmp(source);
            pages = Utils.readParcelableArray(source, NotificationData[].class);
            actions = Utils.readParcelableArray(source, ActionData[].class);
            if (DEBUG) {
                if (background != null) {
                    Log.d("Noti-Data.WExtras", "Read Background : " + background);
                }
                if (pages != null && pages.length > 0) {
                    Log.d("Noti-Data.WExtras", "Read Pages : " + Arrays.toString(pages));
                }
                if (actions != null && actions.length > 0) {
                    Log.d("Noti-Data.WExtras", "Read Action : " + Arrays.toString(actions));
                }
            }
        }
        
        /**
         * Each entry of the "pages" array is cast to Notification, so a non-Notification entry
         * throws ClassCastException. Each page is converted by NotificationData.from with the
         * owner's key and isLocal.
         */
        public static WearableExtrasData from(Context context, NotificationData owner, Bundle extras) {
            WearableExtrasData wearableExtras = new WearableExtrasData();
            
            if (DEBUG && wearableExtras.background != null) {
                Log.d("Noti-Data.WExtras", "Background : " + wearableExtras.background);
            }
            
            Parcelable[] pages = extras.getParcelableArray(KEY_PAGES);
            if (pages != null && pages.length > 0) {
                if (DEBUG) {
                    Log.d("Noti-Data.WExtras", "Pages : " + pages.length);
                }
                wearableExtras.pages  = new NotificationData[pages.length];
                for (int i = 0; i < pages.length; i++) {
                    if (DEBUG) {
                        Log.d("Noti-Data.WExtras", "Page : " + pages[i]);
                    }
                    wearableExtras.pages[i] = NotificationData.from(context, owner.key, (Notification) pages[i], owner.isLocal);
                }
            }
            
            // On API 20 and above "actions" holds Notification.Action objects. Lower levels hold
            // Bundles with "icon", "title" and "remoteInputs" keys, whose remote inputs are
            // Bundles with "resultKey", "label" and "choices". Either way each ActionData keeps
            // its list position and has wearable set to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                List<Notification.Action> actions = extras.getParcelableArrayList(KEY_ACTIONS);
                if (actions != null && actions.size() > 0) {
                    if (DEBUG) {
                        Log.d("Noti-Data.WExtras", "Actions : " + actions.size());
                    }
                    
                    wearableExtras.actions = new ActionData[actions.size()];
                    for (int i = 0; i < actions.size(); i++) {
                        Notification.Action action = actions.get(i);
                        wearableExtras.actions[i] = ActionData.from(context, owner, action, i, true);
                    }
                }
            } else {
                if (DEBUG) {
                    Log.d("Noti-Data.WExtras", "Wearable extras for 4.4!!");
                }
                List<Bundle> actions = extras.getParcelableArrayList(KEY_ACTIONS);
                if (actions != null && actions.size() > 0) {
                    if (DEBUG) {
                        Log.d("Noti-Data.WExtras", "Actions : " + actions.size());
                    }
                    wearableExtras.actions = new ActionData[actions.size()];
                    for (int i = 0; i < actions.size(); i++) {
                        Bundle action = actions.get(i);
                        // Bundle.getInt returns 0 when "icon" is absent; the id is resolved to a
                        // bitmap only when the owner is local.
                        int iconResId = action.getInt("icon");
                        String title = action.getString("title");

                        Parcelable[] remotes = action.getParcelableArray("remoteInputs");
                        if (remotes != null && remotes.length > 0) {
                            RemoteInputKitkat[] remoteInputKitkats =
                                    new RemoteInputKitkat[remotes.length];
                            for (int j = 0; j < remotes.length; j++) {
                                Bundle remoteInputBundle = (Bundle) remotes[j];
                                RemoteInputKitkat remoteInputKitkat = new RemoteInputKitkat();
                                remoteInputKitkats[j] = remoteInputKitkat;

                                remoteInputKitkat.resultKey = remoteInputBundle.getString("resultKey");
                                remoteInputKitkat.label = remoteInputBundle.getString("label");
                                remoteInputKitkat.choices = remoteInputBundle.getStringArray("choices");
                            }
                            wearableExtras.actions[i] = ActionData.from(context, owner, iconResId, title,
                                    null, remoteInputKitkats, null, i, true);
                        } else {
                            // Without remote inputs the action is built with both input arrays
                            // null, so its remoteInputs stays null.
                            wearableExtras.actions[i] = ActionData.from(context, owner, iconResId, title,
                                    null, null, null, i, true);
                        }
                    }
                }
            }
            return wearableExtras;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * Must mirror the Parcel constructor's read order: background, pages, actions.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Utils.writeBmp(dest, background);
            dest.writeParcelableArray(pages, 0);
            dest.writeParcelableArray(actions, 0);
        }
        
        public static final Creator<WearableExtrasData> CREATOR = new Creator<WearableExtrasData>() {
            
            @Override
            public WearableExtrasData createFromParcel(Parcel source) {
                return new WearableExtrasData(source);
            }
            
            @Override
            public WearableExtrasData[] newArray(int size) {
                return new WearableExtrasData[size];
            }
        };
        
    }
}

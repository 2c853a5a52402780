package com.normezo.watch.notification.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private NotificationKeyData key() {
        NotificationKeyData key = new NotificationKeyData();
        key.pkg = context.getPackageName();
        return key;
    }

    private Notification.Builder builder() {
        return new Notification.Builder(context, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setWhen(1500000000000L);
    }

    @Test
    public void aPostedNotificationIsRecordedAndReadBackFromAParcel() {
        PendingIntent reply = PendingIntent.getBroadcast(context, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        Notification notification = builder().setContentTitle("Alice").setContentText("See you at 8")
                .setSubText("Chat")
                .setStyle(new Notification.BigTextStyle().bigText("See you at 8 by the gate"))
                .addAction(new Notification.Action.Builder(Icon.createWithResource(context,
                        android.R.drawable.ic_menu_send), "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("text").setLabel("Message")
                                .setChoices(new String[]{"OK", "Later"}).build()).build())
                .build();

        NotificationData data = NotificationData.from(context, key(), notification, false);
        assertNotNull(data.smallIcon);
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NotificationData read = NotificationData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        for (NotificationData d : new NotificationData[]{data, read}) {
            assertEquals("Alice", d.title);
            assertEquals("See you at 8", d.text);
            assertEquals(1500000000000L, d.when);
            assertEquals(NotificationData.STYLE_BIG_TEXT, d.style.style);
            assertEquals("BigTextStyle", d.style.styleName);
            assertEquals("See you at 8 by the gate", d.style.bigText);
            assertEquals("Reply", d.actions[0].title);
            assertEquals(0, d.actions[0].index);
            assertSame(d, d.actions[0].owner);
            RemoteInputData input = d.actions[0].remoteInputs[0];
            assertEquals("text", input.resultKey);
            assertEquals("Message", input.label);
            assertArrayEquals(new String[]{"OK", "Later"}, input.choices);
            assertSame(d.actions[0], input.owner);
        }
        assertEquals(data.smallIcon.getWidth(), read.smallIcon.getWidth());
        assertNull(read.originalNotification);
    }

    @Test
    public void anEmptyTextFallsBackToTheNextExtra() {
        Notification bigText = builder().setContentTitle("A")
                .setStyle(new Notification.BigTextStyle().bigText("long")).build();
        assertEquals("long", NotificationData.from(context, key(), bigText, true).text);
        Notification sub = builder().setContentTitle("A").setSubText("sub").build();
        assertEquals("sub", NotificationData.from(context, key(), sub, true).text);
        assertNull(NotificationData.from(context, key(), builder().build(), true).text);
    }
}

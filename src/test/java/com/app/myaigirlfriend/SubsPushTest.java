/*
 * Tests the subscription screen and the push service end to end against the server data held in
 * data. Each subscription test signs in vk7, starts the app and taps MainActivity's VIP row to
 * reach SubsActivity, then checks what the screen shows and which payment reports reach
 * data.payments. A test changes how payments behave by swapping the private purchases field of
 * SubsActivity's static billing client through reflection: paid() saves the old value in unpaid,
 * and the @After method puts it back, so later tests again get purchases that end in
 * ERROR_NOT_PAID. Pushes are built as Firebase bundles and handed straight to _fb_push_service,
 * and the resulting notifications are read back from Robolectric's shadow NotificationManager.
 */
package com.app.myaigirlfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.core.tasks.Task;
import standin.Data;

/** SubsActivity with the RuStore stand-in, the server's side of a payment, and pushes through _fb_push_service. */
public class SubsPushTest extends AppTestBase {

    /**
     * The PurchasesUseCase that was in the billing client before paid() replaced it; it stays null
     * when a test never calls paid(), and then unpaidAgain() leaves the client alone.
     */
    private PurchasesUseCase unpaid;

    @After
    public void unpaidAgain() throws Exception {
        if (unpaid != null) purchasesField().set(billingClient(), unpaid);
    }

    @Test
    public void subscriptionScreenShowsPopularGirlfriendsAndPlans() {
        // The third girlfriend is made with false as the last argument, and the list checked below
        // must hold only the first two.
        data.addGirlfriend("vk1", "Mia", 23, "Flirty", "Rome", "dancing", true);
        data.addGirlfriend("vk2", "Lena Marie Stone", 25, "Shy", "Riga", "books", true);
        data.addGirlfriend("vk3", "Hidden", 30, "Shy", "Riga", "books", false);
        SubsActivity subs = openSubs();
        assertEquals("One year", this.<Button>view(subs, R.id.button_sub_year).getText().toString());
        assertEquals("One month", this.<Button>view(subs, R.id.button_sub_mounth).getText().toString());
        RecyclerView list = view(subs, R.id.recyclerview_sub_girlfriends);
        // Waits until the screen has saved the reply under that settings key, then idles 250 ms so
        // the RecyclerView has laid out its rows before getChildAt reads them.
        waitUntil(() -> settings().contains("sub_girlfriends"));
        idleFor(250);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Mia", ((TextView) list.getChildAt(0).findViewById(R.id.txt_my_girlfriend_name)).getText().toString());
        // "Lena Marie Stone" is shown as "Lena", so each row shows only the first word of the
        // name.
        assertEquals("Lena", ((TextView) list.getChildAt(1).findViewById(R.id.txt_my_girlfriend_name)).getText().toString());
    }

    @Test
    public void unpaidPurchaseIsReportedAsFailureAndShowsNothing() {
        // Registers the package ru.vk.store so that RuStoreUtils.isRuStoreInstalled reports true;
        // without it a buy button only opens the not-installed dialog, as
        // buyingWithoutRuStoreOrOfflineSendsNothing checks.
        installRuStore();
        SubsActivity subs = openSubs();
        view(subs, R.id.button_sub_mounth).performClick();
        waitUntil(() -> payments().size() == 1);
        Map<String, String> p = payments().get(0);
        assertEquals("pay_vip_activate", p.get("action"));
        assertEquals("vip_month", p.get("product_id"));
        // The default purchaseProduct returns PaymentResult.Failure with ERROR_NOT_PAID, and the
        // app sends that code as the status; the purchase id is the console application id
        // 1234567890, a dash and a random UUID.
        assertEquals(String.valueOf(PurchasesUseCase.ERROR_NOT_PAID), p.get("status"));
        assertTrue(p.get("purchase_id").startsWith("1234567890-"));
        assertEquals("", p.get("vip_date"));
        assertEquals("vk7", p.get("user_id"));
        assertEquals("ann@example.org", p.get("email"));
        // Idles after the report so any dialog or finish() the refusal might cause would already
        // have happened.
        idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(subs.isFinishing());
    }

    @Test
    public void restoreFindsNoPurchasesInTheStandIn() {
        // Opening the screen starts a restore; the default getPurchases yields an empty list, so
        // after 2 s nothing is reported and reload_user_info is never written.
        SubsActivity subs = openSubs();
        idleFor(2000);
        assertTrue(payments().isEmpty());
        assertFalse(subs.isFinishing());
        assertFalse(settings().contains("reload_user_info"));
    }

    /** The server's side: a paid report is kept once per purchase id, and no user becomes VIP by it. */
    @Test
    public void paidReportIsRecordedOnceAndRefused() throws Exception {
        installRuStore();
        // One id per purchase: ids.remove(0) hands out rs-1, rs-1, then rs-2, so the repeated year
        // click reuses rs-1 and a fourth purchase would throw IndexOutOfBoundsException.
        List<String> ids = new ArrayList<>(Arrays.asList("rs-1", "rs-1", "rs-2"));
        paid(new PurchasesUseCase("1234567890") {
            @Override
            public Task<PaymentResult> purchaseProduct(String productId, String orderId, Integer quantity, String payload) {
                return Task.success(new PaymentResult.Success(ids.remove(0), "order-" + payload, "inv-1"));
            }
        });
        SubsActivity subs = openSubs();
        Button year = view(subs, R.id.button_sub_year);
        year.performClick();
        // The button is disabled at once on a click and enabled again about 2 s later, as checked
        // after idleFor(2000).
        assertFalse(year.isEnabled());
        waitUntil(() -> payments().size() == 1);
        Map<String, String> p = payments().get(0);
        assertEquals("SUCCESS", p.get("status"));
        assertEquals("vip_year", p.get("product_id"));
        // The order id is "order-" plus the developer payload, so order-vk7 shows that the app
        // passes the user id as the payload.
        assertEquals("order-vk7", p.get("order_id"));
        idleFor(2000);
        assertTrue(year.isEnabled());
        year.performClick();
        view(subs, R.id.button_sub_mounth).performClick();
        // The repeated rs-1 report is dropped because Api.pay keeps each purchase id once; idling
        // another 500 ms and still counting two proves it was refused, not merely late.
        waitUntil(() -> payments().size() == 2);
        idleFor(500);
        assertEquals(2, payments().size());
        assertEquals("rs-2", payments().get(1).get("purchase_id"));
        // Api.pay always answers error_purchase_not_confirmed, so even a reported success leaves
        // vk7 without VIP.
        assertFalse(data.user("vk7").vip);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(subs.isFinishing());
    }

    @Test
    public void restoreReportsOnlyConfirmedSubscriptionsAndStaysWhenRefused() throws Exception {
        // A fixed instant, so the expected vip_date can be formatted from the same value below.
        Date time = new Date(1700000000000L);
        // Of the four purchases only rs-9 is a confirmed subscription with a real time; rs-8 is
        // cancelled, rs-7 is not a subscription and rs-6 has purchase time 0, so a single report
        // shows the app skips each of those cases.
        paid(new PurchasesUseCase("1234567890") {
            @Override
            public Task<List<Purchase>> getPurchases() {
                return Task.success(Arrays.asList(
                        held("rs-9", Purchase.ProductType.SUBSCRIPTION, Purchase.PurchaseState.CONFIRMED, time),
                        held("rs-8", Purchase.ProductType.SUBSCRIPTION, Purchase.PurchaseState.CANCELLED, time),
                        held("rs-7", Purchase.ProductType.NON_CONSUMABLE, Purchase.PurchaseState.CONFIRMED, time),
                        held("rs-6", Purchase.ProductType.SUBSCRIPTION, Purchase.PurchaseState.CONFIRMED, new Date(0))));
            }
        });
        SubsActivity subs = openSubs();
        waitUntil(() -> payments().size() == 1);
        idleFor(1000);
        Map<String, String> p = payments().get(0);
        assertEquals(1, payments().size());
        assertEquals("rs-9", p.get("purchase_id"));
        assertEquals("vip_year", p.get("product_id"));
        assertEquals("CONFIRMED", p.get("status"));
        // The app writes vip_date as dd.MM.yy in the default locale, so the expected text is
        // formatted the same way instead of being written out.
        assertEquals(new SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(time), p.get("vip_date"));
        assertFalse(subs.isFinishing());
        assertFalse(settings().contains("reload_user_info"));
    }

    @Test
    public void buyingWithoutRuStoreOrOfflineSendsNothing() {
        SubsActivity subs = openSubs();
        Button year = view(subs, R.id.button_sub_year);
        year.performClick();
        // Without the ru.vk.store package the click opens the info dialog with
        // subs_rustore_not_installed, and the button is still disabled for about 2 s.
        assertEquals(subs.getString(R.string.subs_rustore_not_installed), dialogText());
        assertFalse(year.isEnabled());
        idleFor(2000);
        assertTrue(year.isEnabled());
        // A null active network makes the app see no connection, so the month click only shows the
        // error_internet_conn toast; the last check proves neither click reached the server.
        shadowOf((ConnectivityManager) subs.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        view(subs, R.id.button_sub_mounth).performClick();
        assertEquals(subs.getString(R.string.error_internet_conn), lastToast());
        idleFor(500);
        assertTrue(payments().isEmpty());
    }

    @Test
    public void emptyGirlfriendListHidesTheStrip() {
        SubsActivity subs = openSubs();
        RecyclerView list = view(subs, R.id.recyclerview_sub_girlfriends);
        // With no public girlfriends the reply is an empty list, so the strip is hidden and
        // nothing is saved under sub_girlfriends.
        waitUntil(() -> list.getVisibility() == View.GONE);
        assertFalse(settings().contains("sub_girlfriends"));
    }

    @Test
    public void pushShowsNotificationThatOpensSplash() {
        Data.Girlfriend g = data.addGirlfriend("vk1", "Mia", 23, "Flirty", "Rome", "dancing", true);
        follow(startApp(), AuthActivity.class);
        // The icon URL names this girlfriend's image, which the service loads as the large icon;
        // the extra click_action pair is another data key.
        push("Mia", "Are you there?", "icon", data.site + "img/g" + g.id + ".png", "click_action", "chat_message");
        ShadowNotificationManager nm = notifications();
        assertEquals(1, nm.size());
        // The service posts its notification under id 1.
        Notification n = nm.getNotification(1);
        assertEquals("Mia", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you there?", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app().getString(R.string.default_notification_channel_id), n.getChannelId());
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
        assertNotNull(n.getLargeIcon());
        try {
            // Sending the content intent must start SplashActivity; the checked exception from
            // send() is rethrown unchecked so it fails the test.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent tap = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pushWithoutDataShowsNothingAndABrokenIconIsLeftOut() {
        // Only notification keys and no data keys: the service posts nothing.
        push("Mia", "Hello");
        assertEquals(0, notifications().size());
        push("Mia", "Hello again", "icon", data.site + "img/g404.png");
        assertEquals(1, notifications().size());
        // img/g404.png names no girlfriend, the icon cannot be loaded, and the notification is
        // still posted without a large icon.
        assertNull(notifications().getNotification(1).getLargeIcon());
    }

    // ---- helpers ----

    /** A signed-in user without VIP opens the subscription screen from MainActivity's VIP row, in a fresh process. */
    private SubsActivity openSubs() {
        // check_sub is a static field of SubsActivity, so it is set back to false before every
        // opening rather than keeping the value an earlier test left.
        try {
            Field check = SubsActivity.class.getDeclaredField("check_sub");
            check.setAccessible(true);
            check.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        signedIn("vk7");
        MainActivity main = follow(startApp(), MainActivity.class);
        // Waits for the profile to show vk7, that is for the user info reply, before tapping the
        // VIP row.
        waitUntil(() -> this.<TextView>view(main, R.id.txt_main_profile_user_account).getText().toString().equals("vk7"));
        view(main, R.id.img_main_profile_user_vip).performClick();
        return follow(main, SubsActivity.class);
    }

    private <T extends View> T view(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    private List<Map<String, String>> payments() {
        // Copies the list while holding data's lock, so callers get a snapshot instead of reading
        // the live list.
        synchronized (data) {
            return new ArrayList<>(data.payments);
        }
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null when no dialog was shown, so a missing dialog fails here with
        // a NullPointerException.
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.txt_dialog_info)).getText().toString();
    }

    private static void installRuStore() {
        PackageInfo info = new PackageInfo();
        // The same package name RuStoreUtils.isRuStoreInstalled looks up.
        info.packageName = "ru.vk.store";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    private static RuStoreBillingClient billingClient() throws Exception {
        Field f = SubsActivity.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        // The field is static, hence get(null).
        return (RuStoreBillingClient) f.get(null);
    }

    private static Field purchasesField() throws Exception {
        // purchases is a private final instance field; setAccessible(true) lets the test both read
        // and replace it.
        Field f = RuStoreBillingClient.class.getDeclaredField("purchases");
        f.setAccessible(true);
        return f;
    }

    /** Sets the RuStore stand-in to paid for this test only; unpaidAgain() puts it back. */
    private void paid(PurchasesUseCase purchases) throws Exception {
        // Call at most once per test: a second call would save the first replacement, and
        // unpaidAgain() would restore that instead of the default.
        unpaid = (PurchasesUseCase) purchasesField().get(billingClient());
        purchasesField().set(billingClient(), purchases);
    }

    private static Purchase held(String id, Purchase.ProductType type, Purchase.PurchaseState state, Date time) {
        // Each purchase is for vip_year, with order and invoice ids built from its id: "rs-9"
        // gives order-rs-9 and inv-rs-9.
        return new Purchase(id, "vip_year", "order-" + id, "inv-" + id, type, state, time);
    }

    /** Hands the service a message as Firebase delivers it: notification keys plus data keys. */
    private static void push(String title, String body, String... data) {
        Bundle b = new Bundle();
        b.putString("from", "1234567890");
        b.putString("google.message_id", "0:" + System.nanoTime());
        // "gcm.n.e" set to "1" marks the bundle as carrying a notification, so
        // RemoteMessage.getNotification() returns the title and body; nanoTime keeps each message
        // id distinct.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.notification.title", title);
        b.putString("gcm.notification.body", body);
        // The varargs are read as key, value pairs: "icon", url gives one data key, and an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        // setupService creates the service and runs onCreate; the message is then delivered
        // directly on the test thread.
        Robolectric.setupService(_fb_push_service.class).onMessageReceived(new RemoteMessage(b));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}

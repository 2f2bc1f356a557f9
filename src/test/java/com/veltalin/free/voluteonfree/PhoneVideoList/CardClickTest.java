package com.veltalin.free.voluteonfree.PhoneVideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.veltalin.free.voluteonfree.Premium;
import com.veltalin.free.voluteonfree.R;
import com.veltalin.free.voluteonfree.ReproductorActivity;
import com.veltalin.free.voluteonfree.TestServer;
import com.veltalin.free.voluteonfree.util.IabHelper;
import com.veltalin.free.voluteonfree.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CardClickTest {

    static {
        TestServer.base();
    }

    @After
    public void unpaid() {
        IabHelper.store = IabHelper.UNPAID;
        Phone.account = "buyer@example.com";
    }

    /**
     * A free video asks to install YouTube without the app and opens it with the app; a bought
     * premium item opens the player; an unbought one opens the buy dialog, which the billing
     * stand-in answers unpaid, so no purchase is posted.
     */
    @Test
    public void aCardOpensYouTubeTheInstallDialogThePlayerOrTheBuyDialog() throws Exception {
        TestServer.buy(Phone.account, 203);
        VideoList list = Phone.videoList(2, 6);   // channel 2 shows no ads

        Phone.card(Phone.row(list, 0), 0).performClick();
        assertEquals(list.getString(R.string.install_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Phone.installYouTube(list);
        Phone.card(Phone.row(list, 0), 0).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals("com.google.android.youtube", play.getPackage());
        assertTrue(play.getDataString().startsWith("vnd.youtube:dos"));

        Phone.card(Phone.row(list, 2), 2).performClick();   // "Comprado 2", bought above
        Intent player = Phone.started(list, ReproductorActivity.class);
        assertEquals("Comprado 2", ((Premium) player.getSerializableExtra("VIDEO")).getName());

        TestServer.requests(true);
        Phone.card(Phone.row(list, 2), 1).performClick();   // "De pago 2"
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.buy), shadowOf(buy).getTitle());
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(TestServer.requests(false).contains("purchase/"));
    }

    /**
     * With billing paid, the purchase record is posted for the signed-in account and the item opens.
     * (Another account: the stand-in server keeps the purchase for the rest of the run.)
     */
    @Test
    public void aPaidPurchaseIsPostedAndOpensTheItem() throws Exception {
        Phone.account = "payer@example.com";
        VideoList list = Phone.videoList(2, 6);
        IabHelper.store = (sku, payload) -> new Purchase(list.getPackageName(), sku, "token-1", "order-1", payload);
        TestServer.requests(true);

        Phone.card(Phone.row(list, 2), 1).performClick();   // "De pago 2"
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent player = Phone.started(list, ReproductorActivity.class);
        Premium bought = (Premium) player.getSerializableExtra("VIDEO");
        assertEquals("De pago 2", bought.getName());
        assertTrue(bought.isAdquirido());
        String posted = TestServer.requests(false);
        assertTrue(posted, posted.contains("payer@example.com") && posted.contains("202") && posted.contains("token-1"));
    }
}

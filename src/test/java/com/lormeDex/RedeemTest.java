/*
 * Drives the customer card's redeem popup end to end under Robolectric, with the back end set up
 * by Run.server before each test. The helpers build on each other. open switches the card to a
 * tab, taps a row's redeem area and lets pending work settle. scan then taps the popup's QR link,
 * puts a generated QR frame in front of the camera, runs the scanner until it finishes and hands
 * its result back to the app by hand. Each test then presses OK and checks the row's redeem
 * layout, the toasts, the progress dialog and the values the back end stored.
 */
package com.lormeDex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import devTools.appHelpers;
import devices.Camera;

/** Job 27: redeeming a customer's reward or coupon with a typed or a scanned code. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    @Before
    public void setUp() {
        // Runs before every test, so the stored-value checks below start from the state Run.server
        // leaves, such as the card with code 7702 still reading 0.
        Run.server();
    }

    /** A QR code of the text, as the camera would see it. */
    static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 200 by 200 matrix, so its size matches the bitmap filled below one
        // pixel per cell.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Copies the matrix cell by cell into the bitmap, set modules black and the rest white,
        // giving the camera an ordinary dark-on-light code to decode.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return b;
    }

    /** Taps a row's redeem area in a tab of the card; the popup opens. */
    static View open(MyApp app, CustomerFragment card, int tab, int list, String row) {
        Admin.tab(card, tab);
        View r = Admin.row(card.view.findViewById(list), row);
        // The click goes to the row's redeemWrapper, not to the row. settle lets the popup appear
        // before callers look up R.id.textBox on the app.
        r.findViewById(R.id.redeemWrapper).performClick();
        Run.settle();
        return r;
    }

    /** The scanner started from the popup's QR link, run with the frame in front of the camera. */
    static ScannerActivity scan(MyApp app, Bitmap frame) {
        app.findViewById(R.id.qr).performClick();
        // Peeks rather than takes the started request, so it stays queued for Run.next. The intent
        // is kept to pair with the result delivered at the end.
        Intent asked = shadowOf(app).peekNextStartedActivityForResult().intent;
        // The frame is set before the scanner activity is created, so the camera already has it
        // when scanning begins.
        Camera.setFrame(frame);
        ScannerActivity scanner = (ScannerActivity) Run.next(app);
        // The scanner finishes by itself once it has read the frame. Only then are its result code
        // and data final.
        Run.until(scanner::isFinishing);
        // Robolectric does not send a finished activity's result back to its caller. The result is
        // passed by hand against the peeked request, and settle lets the app fill the code box.
        shadowOf(app).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Run.settle();
        return scanner;
    }

    @Test
    public void typedCodeRedeemsARewardAndAScannedOneACoupon() throws Exception {
        MyApp app = Admin.start();
        CustomerFragment dana = Admin.card(app, "Dana Levi");
        View birthday = open(app, dana, 1, R.id.listRewards, "Birthday dessert");
        ((EditText) app.findViewById(R.id.textBox)).setText("7702");
        Admin.ok(app);
        // The row's redeem layout turning visible is the sign the back end accepted the typed
        // code. Only after that are the toast and stored flag checked.
        Run.until(() -> birthday.findViewById(R.id.redeemLayout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.redeemed_successfully), Run.toast().trim());
        // The card whose customer_card_code is 7702 now has customer_card_redeemed set to 1 in the
        // back end's cards table.
        assertEquals("1", CustomerCardTest.stored("cards", "customer_card_code", "7702", "customer_card_redeemed"));

        View dessert = open(app, dana, 3, R.id.listCoupons, "Free dessert");
        // Camera permission is granted before scanning, so the scanner reads the frame instead of
        // asking. The second test covers the denied path.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(app, qr("1123456789"));
        // The scanned text lands in the same code box as a typed code. It is sent only when OK is
        // pressed.
        assertEquals("1123456789", ((EditText) app.findViewById(R.id.textBox)).getText().toString());
        Admin.ok(app);
        Run.until(() -> dessert.findViewById(R.id.redeemLayout).getVisibility() == View.VISIBLE);
        // A coupon claim counts as redeemed by a non-empty redeem_date, not by a flag.
        assertNotEquals("", CustomerCardTest.stored("claims", "redeem_code", "1123456789", "redeem_date"));
    }

    @Test
    public void blankWrongAndUnreadCodesAreRefused() {
        MyApp app = Admin.start();
        CustomerFragment dana = Admin.card(app, "Dana Levi");
        View birthday = open(app, dana, 1, R.id.listRewards, "Birthday dessert");
        EditText code = app.findViewById(R.id.textBox);
        String wrong = app.getString(R.string.wrong_code);
        // blank: refused here, nothing is sent (no progress shows)
        code.setText("  ");
        // Whitespace-only text counts as blank. The wrong-code toast shows at once, and Run.dialog
        // stays null because no progress dialog was made.
        Admin.ok(app);
        assertEquals(wrong, Run.toast().trim());
        assertNull(Run.dialog());

        // wrong: the back end refuses and names the message
        int toasts = ShadowToast.shownToastCount();
        // The toast count taken just before is the baseline. Waiting for it to grow makes sure the
        // toast checked is the new one, since the previous toast has the same text.
        code.setText("0000");
        Admin.ok(app);
        Run.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(wrong, Run.toast().trim());
        // This time a progress dialog was made, and it has closed again after the refusal.
        assertFalse(Run.dialog().isShowing());
        assertEquals(View.GONE, birthday.findViewById(R.id.redeemLayout).getVisibility());
        assertEquals("0", CustomerCardTest.stored("cards", "customer_card_code", "7702", "customer_card_redeemed"));

        // the camera refused
        app.findViewById(R.id.qr).performClick();
        // The scanner is launched without granting camera permission. Its permission callback is
        // then called directly.
        Intent asked = shadowOf(app).peekNextStartedActivityForResult().intent;
        ScannerActivity scanner = (ScannerActivity) Run.next(app);
        // A denial for request code 1 makes the scanner finish at once, as the next assertion
        // checks.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        // The result is delivered the same way as in scan, and the app answers it with the
        // grant-camera-permission toast.
        shadowOf(app).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(app.getString(R.string.grant_camera_permission), Run.toast().trim());

        // the back end out of reach: the progress closes and the communication error shows
        String url = appHelpers.getSession("paptapUrl", app);
        // Points the back end URL at a loopback port, so the request cannot complete. The saved
        // URL is put back right after the check.
        appHelpers.setSession("paptapUrl", "http://127.0.0.1:9", app);
        code.setText("7702");
        Admin.ok(app);
        // The progress dialog also closes on the failure path, so its closing marks the end of the
        // request.
        Run.until(() -> !Run.dialog().isShowing());
        assertEquals(app.getString(R.string.comunication_error), Run.toast().trim());
        appHelpers.setSession("paptapUrl", url, app);

        // Offline, OK is refused before any request is sent. The toast is checked with no waiting,
        // and the card still reads 0.
        Run.offline();
        Admin.ok(app);
        assertEquals(app.getString(R.string.no_internet), Run.toast().trim());
        assertEquals("0", CustomerCardTest.stored("cards", "customer_card_code", "7702", "customer_card_redeemed"));
    }
}

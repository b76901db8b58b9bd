/*
 * Drives the gold shop and the city's silver exchange through the app's screens, checking what the
 * test server receives and what the screens show afterwards. The gold-shop tests start in the shop
 * through atGoldShop. Whether a purchase is paid is decided by the billing client's static store,
 * and unpaidAgain puts the unpaid answer back after every test so a paying store cannot carry into
 * the next one.
 */
package de.talvorio.vermeer_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @After
    public void unpaidAgain() {
        BillingClient.store = sku -> null;
    }

    static Device atGoldShop() throws Exception {
        Device device = StartTest.signedIn(1).launch();
        device.tap("LLGoldShop");
        return device;
    }

    @Test
    public void exchangesGoldForSilver() throws Exception {
        Device device = CityTest.arrivedAt(5);
        device.server.give(StartTest.global(device).getString("AppPrefsWorldUserId", ""), 1, 0, 1);
        device.tap("LLCity");
        device.tap("tVSilver");
        device.tap("LinLayBuyButton");
        assertEquals("EXCHANGEDO", RegisterTest.sent(device, "EXCHANGEDO").getString("fun"));
        device.waitMs(6000);
        assertEquals(ActivityPlantage.class, device.top().getClass());
        assertEquals("20.0k", device.text("tVSilver").replace("+", ""));
    }

    @Test
    public void aPurchaseTheStoreLeavesUnpaidBringsNoGold() throws Exception {
        Device device = atGoldShop();
        device.tap("linLayBuy6");
        // The default store answers unpaid, so the tap must send no purchase to the server.
        assertEquals(null, RegisterTest.sent(device, "GOLDSHOPPURCHASE"));
    }

    @Test
    public void aPaidPurchaseReachesTheServerAndBringsItsGold() throws Exception {
        Device device = atGoldShop();
        // From here on every product asked for pays with one purchase of that SKU, so the tap
        // reaches the app's purchase listener with OK.
        BillingClient.store = sku -> Collections.singletonList(purchase(sku));
        device.tap("linLayBuy6");
        device.waitMs(3000);
        assertEquals("6gold;", RegisterTest.sent(device, "GOLDSHOPPURCHASE").getString("item"));
        device.back();
        // After going back, the hub shows the 6 gold the purchase booked.
        assertEquals("6", device.text("tVGold"));
    }

    static Purchase purchase(String sku) {
        try {
            // Builds the purchase the store returns, with purchaseState 1 and a token made from
            // the SKU, so each product's purchase carries its own token.
            return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":1,\"purchaseToken\":\"token-" + sku + "\",\"orderId\":\"order-1\"}", "");
        } catch (Exception e) {
            // Rethrown unchecked because the store lambda that calls this declares no exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void watchesAVideoForGold() throws Exception {
        Device device = atGoldShop();
        device.tap("LinLayBuyButton");
        device.waitMs(3000);
        assertTrue(RegisterTest.sent(device, "GOLDSHOPREWARD") != null);
        device.back();
        // One watched video brings one gold.
        assertEquals("1", device.text("tVGold"));
    }
}

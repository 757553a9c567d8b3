/*
 * Hosts a Huawei IAP resolution, such as a purchase screen, inside a short-lived activity and
 * hands the outcome back to MRGSHuaweiBilling. launchBilling starts this activity with a
 * ParcelableStatus extra. On first creation, onCreate starts that resolution for result with
 * request code 100. onActivityResult then parses the response code and purchase info from the
 * returned intent, passes them to onPurchasesUpdated and finishes. The resolution is kept in the
 * saved state, so a recreated activity restores it instead of starting the flow a second time.
 */
package ru.pelraro.mrgservice.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;

import ru.pelraro.mrgservice.MRGSHuaweiBilling;
import ru.pelraro.mrgservice.MRGSLog;

public class HuaweiBillingProxyActivity extends Activity {

    private static final String TAG = "ProxyBillingActivity";
    private static final String KEY_RESOLUTION = "resolution";

    private static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;
    private static final int RESPONSE_CODE_OK = 0;

    /**
     * Saved in onSaveInstanceState and restored in onCreate when the activity is recreated.
     */
    private ParcelableStatus resolution;

    /**
     * The resolution travels as a Parcelable extra, so ParcelableStatus must stay parcelable with
     * matching write and read order.
     */
    public static void launchBilling(Context context, ParcelableStatus resolution) {
        Intent intent = new Intent(context, HuaweiBillingProxyActivity.class);
        intent.putExtra(KEY_RESOLUTION, resolution);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 100 are forwarded; any other code is logged and the
        // activity still finishes.
        if (requestCode == REQUEST_CODE_LAUNCH_ACTIVITY) {
            int responseCode = IapClientHelper.parseRespCodeFromIntent(data);
            // A non-OK result is only logged here; the response code and parsed info are still
            // forwarded, so onPurchasesUpdated decides how to treat failures.
            if (resultCode != Activity.RESULT_OK || responseCode != RESPONSE_CODE_OK) {
                MRGSLog.vp(TAG + " Activity finished with resultCode " + resultCode
                        + " and billing's responseCode: " + responseCode);
            }
            PurchaseResultInfo result = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            MRGSHuaweiBilling.instance().onPurchasesUpdated(responseCode, result);
        } else {
            MRGSLog.vp(TAG + " Got onActivityResult with wrong requestCode: " + requestCode
                    + "; skipping...");
        }
        // We need to finish
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch; after recreation the purchase screen was already
        // started, so only the resolution is read back.
        if(savedInstanceState == null) {
            MRGSLog.vp(TAG + " Launching Huawei Store billing flow");
            resolution = getIntent().getParcelableExtra(KEY_RESOLUTION);
            try {
                resolution.startResolutionForResult(this, REQUEST_CODE_LAUNCH_ACTIVITY);
            } catch (IntentSender.SendIntentException e) {
                MRGSLog.vp(TAG + " Got exception while trying to start a purchase flow: " + e);
                // A failed start is reported as response code -1 with no purchase info, and the
                // activity finishes at once.
                MRGSHuaweiBilling.instance().onPurchasesUpdated(-1, null);
                finish();
                return;
            }
        } else {
            MRGSLog.vp(TAG + " Launching Play Store billing flow from savedInstanceState");
            resolution = savedInstanceState.getParcelable(KEY_RESOLUTION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_RESOLUTION, resolution);
    }
}

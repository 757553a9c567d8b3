/* Stand-in for the Samsung in-app purchase library: where a payment's result goes. */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {
    /** purchase is null unless the payment was made. */
    void onPayment(ErrorVo errorVo, PurchaseVo purchase);
}

/* Stand-in for the Samsung in-app purchase library: where a consume's result goes. */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo errorVo);
}

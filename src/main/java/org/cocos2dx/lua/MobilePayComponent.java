/*
 * Starts a Xiaomi payment from a JSON order and reports the outcome through the pay callbacks
 * keyed by the listener string. The price is checked first. A valid order becomes a MiBuyInfo with
 * the order id, the user id as CP user info, and a bundle with the role id and name. miUniPay is
 * then launched, and its result code is mapped to success or failure.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.pritatia.game.sdk.SdkManager;
import com.pritatia.game.sdk.SdkPayComponent;

import org.json.JSONObject;

public class MobilePayComponent extends SdkPayComponent {
    @Override
    public void openPay(JSONObject data) {
        String orderId = data.optString("orderId");
        String productId = data.optString("sdkProductId");
        String payVerifyCallback = data.optString("listener");
        // Starts at -1 so a missing or empty price falls to the failure branch below.
        int price = -1;

        String _price = data.optString("price");
        if(!_price.isEmpty()) {
            price = Integer.parseInt(_price);
        }

        // E.g. "0" or "-5" fails at once with false, without opening the SDK.
        if(price <= 0) {
            onPayFail(payVerifyCallback, false);
            return ;
        }

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderId);
        miBuyInfo.setCpUserInfo(data.optString("userId"));
        miBuyInfo.setAmount(price);

        Bundle mBundle = new Bundle();
        mBundle.putString("roleId", data.optString("userId")/*user*/);
        mBundle.putString("roleName", data.optString("userName")/*role name*/);
        miBuyInfo.setExtraInfo(mBundle); //设置用户信息

        MiCommplatform.getInstance().miUniPay(SdkManager.getContext(), miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        onPaySuccess(payVerifyCallback);
                        break;
                    case -18004:
                        onPayFail(payVerifyCallback, true);
                        break;
                    case -18003:
                        onPayFail(payVerifyCallback, code == -12);
                        break;
                    // Any other result code triggers neither callback.
                    default:
                        break;
                }
            }
        });
    }
}

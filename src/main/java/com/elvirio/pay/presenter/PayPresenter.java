/*
 * Forwards each payment call to PayModel, passing the current view's activity and a fixed tag
 * equal to the method name. The presenter registers itself as the result callback. Every method
 * first reads the view reference and issues a request only while a view is attached.
 */
package com.elvirio.pay.presenter;

import android.app.Activity;

import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.pay.model.PayModel;

public class PayPresenter extends BasePresenter<IBaseView> {
    /**
     * One PayModel per presenter, created in the constructor. The model keeps no state between
     * calls.
     */
    private PayModel model;

    public PayPresenter() {
        model = new PayModel();
    }

    /**
     * 验证订单
     */
    public void orderCheck(String data, boolean isShowDialog) {
        // When viewReference.get() returns null, the request is dropped and no callback ever fires.
        if (viewReference.get() != null) {
            Activity mActivity = viewReference.get().getMyActivity();
            // This presenter is handed to the model as the ResultCallBack, so the result comes
            // back through it together with the posted data.
            model.orderCheck("orderCheck", data, mActivity, isShowDialog, this);
        }
    }

    /**
     * boost订单确认
     */
    public void boostOrderCheck(String data, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity mActivity = viewReference.get().getMyActivity();
            model.boostOrderCheck("boostOrderCheck", data, mActivity, isShowDialog, this);
        }
    }

    /**
     * 获取金币订单确认
     */
    public void coinsOrderCheck(String data, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity mActivity = viewReference.get().getMyActivity();
            model.coinsOrderCheck("coinsOrderCheck", data, mActivity, isShowDialog, this);
        }
    }


    /**
     * 查询产品信息列表
     */
    public void findProductInfos() {
        if (viewReference.get() != null) {
            Activity mActivity = viewReference.get().getMyActivity();
            model.findProductInfos("findProductInfos", mActivity, this);
        }
    }

    /**
     * Unlike the order checks, this passes only a productId, which the model wraps in a JSON
     * object.
     */
    public void findFreeProduct(String productId, boolean isShowDialog) {
        if (viewReference.get() != null) {
            Activity mActivity = viewReference.get().getMyActivity();
            model.findFreeProduct("findFreeProduct", productId, isShowDialog, mActivity, this);
        }
    }

}

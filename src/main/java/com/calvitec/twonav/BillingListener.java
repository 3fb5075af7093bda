package com.calvitec.twonav;

import android.util.Log;

import c.a.a.c0;
import c.a.a.d0;
import com.calvitec.billing.result.a_2;
import com.calvitec.billing.result.b_2;
import com.calvitec.billing.result.c_2;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.List;

class BillingListener implements d0 {
    final ProductBilling owner;

    BillingListener(ProductBilling owner){
        this.owner = owner;
    }


    /**
     * Each fetched product is added to owner.products. The store-end command then runs once after
     * the loop, even for an empty list.
     */
    @Override
    public void a(List products) {
        for (Object product1 : products) {
            c_2 product = (c_2) product1;
            String productId = product.b();

            if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Product fetched:  " + productId);
            owner.products.add(product);
        }

        if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "DNP onBillingInitialized2.2");
        new TwoNavCommand(this.owner.activity, "compeEngine_endInAppStore", "").execute();
    }

    @Override
    public void b(c0 connector, a_2 failure) {
        // Failures whose type ordinal is 1 are only logged. All others are reported through
        // onPurchaseResponse with the response code and "-1".
        boolean shouldRecover = (int) failure.a().ordinal() != 1;
        // This log line is written whether or not debug is on.
        Log.i("TwoNav Billing", "Error type: " + failure.a() + " Response code: " + failure.c() + " Message: " + failure.b());
        if(shouldRecover) {
            owner.onPurchaseResponse("",failure.c(), "-1", "", "");
        }

    }

    /**
     * Each new purchase is reported with response code 0 before the whole list is added to
     * owner.purchases.
     */
    @Override
    public void c(List purchaseList) {
        for (Object purchase1 : purchaseList) {
            b_2 purchase = (b_2) purchase1;
            String purchaseInfo = purchase.b();

            if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "onProductPurchased " + purchaseInfo);
            owner.onPurchaseResponse(purchaseInfo, 0, purchase.a().a(), purchase.a().b(), purchase.a().d());
        }

        owner.purchases.addAll(purchaseList);



    }

    /**
     * Already-owned purchases are only stored and not reported through onPurchaseResponse.
     */
    @Override
    public void d(List purchaseList) {
        for (Object purchase1 : purchaseList) {
            b_2 purchase = (b_2) purchase1;
            String purchaseInfo = purchase.b();
            if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Purchased product fetched: " + purchaseInfo);
        }

        owner.purchases.addAll(purchaseList);

    }

    /**
     * Acknowledge and consume confirmations are only logged.
     */
    @Override
    public void e(b_2 purchaseInfo) {
        String status = purchaseInfo.b();
        if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Acknowledge:" + status);

    }

    @Override
    public void f(b_2 purchaseInfo) {
        String status = purchaseInfo.b();
        if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Consumed: " + status);

    }
}

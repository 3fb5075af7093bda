/*
 * Passes billing results to its ProductBilling owner. Products from a go into owner.products,
 * after which a compeEngine_endInAppStore command runs on the owner's activity. Purchases from c
 * are reported through owner.onPurchaseResponse and, like those from d, appended to
 * owner.purchases. Failures from b are reported with "-1" as third argument, and e and f only log.
 */
package com.calvitec.twonav;

import android.util.Log;

import c.a.a.c0;
import c.a.a.d0;
import com.calvitec.billing.result.BillingFailure;
import com.calvitec.billing.result.PurchaseResult;
import com.calvitec.billing.result.QueryResult;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.List;

class BillingListener implements d0 {
    final ProductBilling owner;

    BillingListener(ProductBilling owner){
        this.owner = owner;
    }


    @Override
    public void a(List products) {
        // Every item must be a QueryResult or the cast throws; the command runs after the loop,
        // even for an empty list.
        for (Object product1 : products) {
            QueryResult product = (QueryResult) product1;
            String productId = product.getMessage();

            if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Product fetched:  " + productId);
            owner.products.add(product);
        }

        if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "DNP onBillingInitialized2.2");
        new TwoNavCommand(this.owner.activity, "compeEngine_endInAppStore", "").execute();
    }

    @Override
    public void b(c0 connector, BillingFailure failure) {
        // Every error kind except the one with ordinal 1 is passed on with empty strings and its
        // response code; ordinal 1 is only logged.
        boolean shouldRecover = (int) failure.getError().ordinal() != 1;
        Log.i("TwoNav Billing", "Error type: " + failure.getError() + " Response code: " + failure.getResponseCode() + " Message: " + failure.getMessage());
        if(shouldRecover) {
            owner.onPurchaseResponse("",failure.getResponseCode(), "-1", "", "");
        }

    }

    @Override
    public void c(List purchaseList) {
        for (Object purchase1 : purchaseList) {
            PurchaseResult purchase = (PurchaseResult) purchase1;
            String purchaseInfo = purchase.getMessage();

            if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "onProductPurchased " + purchaseInfo);
            // Each purchase is reported with response code 0; the list is appended to
            // owner.purchases only after all are reported.
            owner.onPurchaseResponse(purchaseInfo, 0, purchase.getPurchase().a(), purchase.getPurchase().b(), purchase.getPurchase().d());
        }

        owner.purchases.addAll(purchaseList);



    }

    @Override
    public void d(List purchaseList) {
        // Unlike c, these purchases are only logged and stored, not passed to onPurchaseResponse.
        for (Object purchase1 : purchaseList) {
            PurchaseResult purchase = (PurchaseResult) purchase1;
            String purchaseInfo = purchase.getMessage();
            if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Purchased product fetched: " + purchaseInfo);
        }

        owner.purchases.addAll(purchaseList);

    }

    @Override
    public void e(PurchaseResult purchaseInfo) {
        String status = purchaseInfo.getMessage();
        if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Acknowledge:" + status);

    }

    @Override
    public void f(PurchaseResult purchaseInfo) {
        String status = purchaseInfo.getMessage();
        if(TwoNavActivity.appConfig.debug) Log.i("TwoNav Billing", "Consumed: " + status);

    }
}

/*
 * Builds the in-app product catalogue from a pipe-separated id string, checks ownership, and turns
 * purchase outcomes into engine commands. The constructor sorts the ids into consumable and
 * non-consumable lists, expanding each tile id into twenty quantity variants. It then hands both
 * lists to the billing object and attaches a BillingListener. purchase, consume and isOwned rely
 * on the purchases and products lists, which this class never fills itself.
 */
package com.calvitec.twonav;

import android.util.Log;

import c.a.a.c0;
import com.calvitec.billing.result.PurchaseResult;
import com.calvitec.billing.result.QueryResult;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Maneja la administración de Productos/Tienda/Billing
 */
public class ProductBilling {
    /**
     * Looked up by comparing getMessage() to a product id.
     */
    final List<PurchaseResult> purchases = new ArrayList<PurchaseResult>();
    final List<QueryResult> products = new ArrayList<QueryResult>(); // est va a ser una lita con product details
    private c0 billing;
    TwoNavActivity activity;
    
    public ProductBilling(TwoNavActivity act, final String base64EncodedPublicKey, String prodVioletas) {
        activity=act;
        
		if(prodVioletas!=null && TwoNavActivity.appConfig.debug)
			Log.i("XYZ TwoNav Billing", "XYZ Products Billing2 <"+prodVioletas+">");

		List<String> prodConsumibles = new ArrayList<>();
		List<String> prodNoConsumibles = new ArrayList<>();
		// The '|' is escaped because split takes a regex; for example, "a.tile|b.pro" yields
		// "a.tile" and "b.pro".
		for(String prod: prodVioletas.split("\\|")){
			if(TwoNavActivity.appConfig.debug)
				Log.i("twonav Billing", "XYZ prodTOT <"+prod+">");
			if (isConsumable(prod)) {
                if (prod.contains(".tile")) {
                    // Each tile id becomes twenty ids with a two-digit suffix: "x.tile" gives
                    // "x.tile.quantity01" through "x.tile.quantity20".
                    for(int i = 1; i <= 20; i++){
                        String prodWithQuantity = String.format(prod + ".quantity%02d",i);
                        Log.i("twonav Billing", "XYZ prodTOT - Tile <"+prodWithQuantity+">");
						prodConsumibles.add(prodWithQuantity);
                    }
                } else {
					prodConsumibles.add(prod);
                }

            } else {
				prodNoConsumibles.add(prod);
			}
		}

		billing = new c0(this.activity, base64EncodedPublicKey);
		billing.T(prodConsumibles);
		billing.U(prodNoConsumibles);
		billing.j();
		billing.k();
		billing.o();
		billing.m();
		

		billing.S(new BillingListener(this));
	}

	/**
	 * These are plain substring checks, so any id containing ".tile" anywhere counts as
	 * consumable, for example "map.tile".
	 */
	private boolean isConsumable(String prod) {
		return prod.contains(".tile") ||
                prod.contains(".geoportail.") ||
				prod.contains(".credits.");
	}

    public boolean isBillingReady() {
    	return billing.s();
    }

	public void purchase( String prod ) {
		boolean consumable = isConsumable(prod);
		// An owned non-consumable is not bought again. The stored purchase with the same id is
		// replayed to onPurchaseResponse with code 0, as a fresh success would be. If no stored
		// purchase matches, nothing happens.
		if (isOwned(prod) && !consumable ) {
			Log.i( "XYZ Billing", "XYZ Billing Compra: ya es OWNED "+prod );
			for (PurchaseResult purchaseResult: purchases){
				if (purchaseResult.getMessage().equals(prod)){
					onPurchaseResponse(
							prod,
							0,
							purchaseResult.getPurchase().a(),
							purchaseResult.getPurchase().b(),
							purchaseResult.getPurchase().d()
					);
					return;
				}
			}
		} else {
			billing.R(activity,prod);
		}
	}

	public void consume(String prod){
		if(TwoNavActivity.appConfig.debug)
			Log.i("TwoNav Billing", (isConsumable(prod) ? "XYZ Billing Consumiendo Producto consumable (TILE)" : "XYZ Billing Consumiendo Producto NO consumable"));
        // Only when isOwned returns false is the first purchase with a matching id passed to
        // billing.n.
        if (!isOwned(prod)) {
            Log.i("XYZ Billing", "XYZ Billing Consume: NO es OWNED " + prod);
            for (PurchaseResult purchaseResult: purchases) {
                if (purchaseResult.getMessage().equals(prod)){
                    billing
                    .n(purchaseResult);
                    break;
                }
            }
        }
	}
	
    public boolean isOwned(String prodId) {
        // Only the first product result with a matching name is checked. An id not in products, or
        // a status outside 1 to 4, yields false.
        Optional<QueryResult> product = products.stream().filter(new NameMatchPredicate(prodId)).findFirst();
        boolean ownsItem = false;
        if (product.isPresent()) {
            QueryResult queryResult = product.get();
            switch (billing.r(queryResult)) {
                case 3: // purchased
                    ownsItem = true;
                    Log.i("TwoNav Billing", "The SKU: " + queryResult.getMessage() + " is purchased");
                    break;
                case 4: // not purchased
                    Log.i("TwoNav Billing", "The SKU: " + queryResult.getMessage() + " is not purchased");
                    break;
                case 1: // client not ready
                    Log.i("TwoNav Billing", "Cannot check:  " + queryResult.getMessage() + " because client is not ready");
                    break;
                case 2: // purchases not fetched yet
                    Log.i("TwoNav Billing", "Cannot check:  " + queryResult.getMessage() + " because purchased products are not fetched yet");
                    break;
            }
        }
        return ownsItem;
    }
	
	public void onPurchaseResponse(String sku, int paramInt, String requestID, String data, String signature) {
    	if(TwoNavActivity.appConfig.debug) {
    		Log.i("Twonav Billing", "----- [billing] onRequestPurchaseResponse "+sku+" "+ paramInt+" requestID "+requestID+" data <"+data+"> sig <"+signature+">");
    	}
    		
    	String skuUP = sku+"";
    	String paramIntSTR = paramInt+"";
    	TwoNavCommand neuron;
    	// Code 0 is sent as compeEngine_compra and any other code as compeEngine_responseCompra.
    	// The payload joins sku, code, request id, data and signature with '|', for example
    	// "x.pro|0|r1|d|s".
    	if(paramInt == 0){
    		neuron = new TwoNavCommand( this.activity, "compeEngine_compra", skuUP+"|"+paramIntSTR+"|"+requestID+"|"+data+"|"+signature);
    	}else{
        	neuron = new TwoNavCommand( this.activity, "compeEngine_responseCompra", skuUP+"|"+paramIntSTR+"|"+requestID+"|"+data+"|"+signature);
    	}
		// execute blocks until the command has run on the UI thread.
		neuron.execute();
	}
}

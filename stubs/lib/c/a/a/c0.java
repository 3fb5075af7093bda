// Stand-in for the in-app billing connector, with a store that answers unpaid: every configured id
// is offered, nothing is owned and every purchase fails. Only a test marks a product bought.
package c.a.a;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.k;
import com.android.billingclient.api.p;
import com.android.billingclient.api.t;
import com.calvitec.billing.error.BillingError;
import com.calvitec.billing.result.BillingFailure;
import com.calvitec.billing.result.PurchaseResult;
import com.calvitec.billing.result.QueryResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class c0 {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> productIds = new ArrayList<String>();
	private final Set<String> purchased = new LinkedHashSet<String>();
	private d0 listener;
	private boolean connected;
	private boolean logging;

	/**
	 * The context and key are ignored, and no connection to Google Play Billing is ever made,
	 * unlike the real connector.
	 */
	public c0(Context context, String base64EncodedPublicKey) {
	}

	/** Consumable ids. */
	public void T(List<String> ids) {
		productIds.addAll(ids);
	}

	/** Non-consumable ids. */
	public void U(List<String> ids) {
		productIds.addAll(ids);
	}

	/** Auto-acknowledge: no purchase completes in this store, so there is nothing to acknowledge. */
	public void j() {
	}

	/** Auto-consume: no purchase completes in this store, so there is nothing to consume. */
	public void k() {
	}

	/** Logging on. */
	public void o() {
		logging = true;
	}

	public void S(d0 listener) {
		this.listener = listener;
	}

	/** Connect: once connected, every configured id is reported fetched, with the owned purchases. */
	public void m() {
		// Unlike a real store query, every configured id comes back as fetched without any check
		// that it exists, and owned purchases come only from markPurchased.
		handler.post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				if (logging)
					Log.i("twonav", "billing connected, products " + productIds + ", owned " + purchased);
				if (listener == null)
					return;
				List<QueryResult> products = new ArrayList<QueryResult>();
				for (String id : productIds)
					products.add(new QueryResult(0, new t(id)));
				listener.a(products);
				List<PurchaseResult> owned = new ArrayList<PurchaseResult>();
				for (String id : purchased)
					owned.add(purchaseOf(id));
				listener.d(owned);
			}
		});
	}

	public boolean s() {
		return connected;
	}

	/** Purchase: the store takes no payment, so it ends in a failure report. */
	public void R(Activity activity, final String productId) {
		final BillingFailure failure = connected
				? new BillingFailure(BillingError.BILLING_ERROR, new k(3, "billing unavailable: " + productId))
				: new BillingFailure(BillingError.CLIENT_NOT_READY, new k(-1, "client not ready"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.b(c0.this, failure);
			}
		});
	}

	/** Consume: an owned product is consumed (no longer owned); any other is a consume error. */
	public void n(final PurchaseResult purchase) {
		final boolean owned = purchased.remove(purchase.getMessage());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (owned)
					listener.f(purchase);
				else
					listener.b(c0.this, new BillingFailure(BillingError.CONSUME_ERROR, new k(8, "item not owned")));
			}
		});
	}

	/** Owned state: 1 not ready, 3 purchased, 4 not purchased (products are fetched on connect). */
	public int r(QueryResult product) {
		if (!connected)
			return 1;
		return purchased.contains(product.getMessage()) ? 3 : 4;
	}

	/** For tests only, as the store would after a paid purchase; main code never calls it. */
	public void markPurchased(String productId) {
		purchased.add(productId);
	}

	private static PurchaseResult purchaseOf(String productId) {
		return new PurchaseResult(new QueryResult(0, new t(productId)),
				new p("stand-in." + productId, "{\"productId\":\"" + productId + "\",\"purchaseState\":0}", ""));
	}
}

// Stand-in for the in-app billing connector's listener.
package c.a.a;

import com.calvitec.billing.result.BillingFailure;
import com.calvitec.billing.result.PurchaseResult;

import java.util.List;

public interface d0 {
	/** Products fetched (QueryResult each). */
	void a(List products);

	/** Error. */
	void b(c0 connector, BillingFailure failure);

	/** Products purchased (PurchaseResult each). */
	void c(List purchases);

	/** Owned purchases fetched (PurchaseResult each). */
	void d(List purchases);

	/** Purchase acknowledged. */
	void e(PurchaseResult purchase);

	/** Purchase consumed. */
	void f(PurchaseResult purchase);
}

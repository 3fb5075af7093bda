/*
 * Tests ProductBilling through the activity's billing callbacks, each run from a thread of its
 * own, and reads the engine commands it posts. These are recorded as PDAUIEnginePostMessageString
 * calls, with the command name and value as the second and third arguments. open() leaves the
 * connection and fetches queued on the main looper, so each test decides when idle() lets them
 * run. Purchases marked before that first idle are in the state that gets fetched. The private
 * billing field is read by reflection, and in one test replaced.
 */
package com.calvitec.twonav;

import android.os.Looper;

import c.a.a.c0;
import com.android.billingclient.api.t;
import com.calvitec.billing.error.BillingError;
import com.calvitec.billing.result.BillingFailure;
import com.calvitec.billing.result.QueryResult;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The store: the engine's JNI_InitBilling / JNI_Compra / JNI_Consume / JNI_BillingOK on the running
// app, against the billing stand-in (it answers unpaid; markPurchased stands for a paid purchase).
@RunWith(RobolectricTestRunner.class)
public class ProductBillingTest {

	TwoNavActivity activity;

	@Before
	public void start() throws Exception {
		activity = TwoNavStart.launch();
	}

	// as the engine calls: from a thread of its own
	private void engine(Runnable call) throws Exception {
		Thread thread = new Thread(call);
		thread.start();
		// Waits at most ten seconds and does not run the main looper, so whatever the call posts
		// there runs only at the test's next idle.
		thread.join(10000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Field billingField() throws Exception {
		Field f = ProductBilling.class.getDeclaredField("billing");
		f.setAccessible(true);
		return f;
	}

	// JNI_InitBilling; the UI thread creates ProductBilling; the owned ones are bought before the store connects
	private ProductBilling open(final String ids, String... owned) throws Exception {
		engine(() -> activity.jni.JNI_InitBilling(ids));
		// Runs one task at a time and stops once statusHelper is set, so the connection work still
		// queued waits for the test's own idle and JNI_BillingOK can be seen false first.
		for (int i = 0; activity.statusHelper == null && i < 100; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		for (String id : owned)
			((c0) billingField().get(activity.statusHelper)).markPurchased(id);
		return activity.statusHelper;
	}

	// the values of the engine commands of that name
	private static List<String> commands(String name) {
		List<String> values = new ArrayList<String>();
		for (ShadowTwoNavActivity.Call call : ShadowTwoNavActivity.calls("PDAUIEnginePostMessageString"))
			if (call.args[1].equals(name)) values.add((String) call.args[2]);
		return values;
	}

	private static QueryResult product(String id) {
		// The key passed to r in these tests: a QueryResult with code 0 around t(id).
		return new QueryResult(0, new t(id));
	}

	@Test
	public void initBillingSplitsProductsAndEndsStore() throws Exception {
		ProductBilling billing = open("map.pro|x.tile|y.geoportail.fr|z.credits.10|w.premium");
		assertFalse(activity.jni.JNI_BillingOK());
		idle();
		assertTrue(activity.jni.JNI_BillingOK());
		assertEquals(Arrays.asList(""), commands("compeEngine_endInAppStore"));
		// consumables (T) come before non-consumables (U) in what the store fetched
		List<String> expected = new ArrayList<String>();
		// x.tile becomes twenty ids, x.tile.quantity01 to x.tile.quantity20. Those ids,
		// y.geoportail.fr and z.credits.10 come before map.pro and w.premium, and each group keeps
		// its input order.
		for (int i = 1; i <= 20; i++) expected.add(String.format("x.tile.quantity%02d", i));
		expected.addAll(Arrays.asList("y.geoportail.fr", "z.credits.10", "map.pro", "w.premium"));
		List<String> fetched = new ArrayList<String>();
		for (QueryResult q : billing.products) fetched.add(q.getMessage());
		assertEquals(expected, fetched);
	}

	@Test
	public void purchaseReportsStoreAnswer() throws Exception {
		open("map.pro|w.premium", "map.pro");
		idle();
		engine(() -> activity.jni.JNI_Compra("w.premium"));
		idle();
		// The unowned w.premium gets only a response. The owned map.pro is reported as a compra
		// carrying its purchase data, and adds no further response.
		assertEquals(Arrays.asList("|3|-1||"), commands("compeEngine_responseCompra"));
		engine(() -> activity.jni.JNI_Compra("map.pro"));
		idle();
		assertEquals(Arrays.asList("map.pro|0|stand-in.map.pro|{\"productId\":\"map.pro\",\"purchaseState\":0}|"),
				commands("compeEngine_compra"));
		assertEquals(1, commands("compeEngine_responseCompra").size());
	}

	@Test
	public void purchaseBranches() throws Exception {
		// asked before the store is ready: its -1 is reported
		engine(() -> {
			activity.jni.JNI_InitBilling("map.pro|z.credits.10|w.premium");
			activity.jni.JNI_Compra("map.pro");
		});
		idle();
		// The purchase asked in the same thread as the init gets -1, because the store has had no
		// chance to connect.
		assertEquals(Arrays.asList("|-1|-1||"), commands("compeEngine_responseCompra"));
		ProductBilling billing = activity.statusHelper;
		c0 store = (c0) billingField().get(billing);
		// an owned consumable is bought again; an owned one with no stored purchase is not reported
		store.markPurchased("z.credits.10");
		store.markPurchased("w.premium");
		billing.purchase("z.credits.10");
		billing.purchase("w.premium");
		idle();
		// The two purchases together add exactly one response, |3|-1||, and no compra.
		assertEquals(Arrays.asList("|-1|-1||", "|3|-1||"), commands("compeEngine_responseCompra"));
		assertTrue(commands("compeEngine_compra").isEmpty());
		// a disconnected client is only logged
		new BillingListener(billing).b(store, new BillingFailure(BillingError.CLIENT_DISCONNECTED, "lost", 2));
		idle();
		assertEquals(2, commands("compeEngine_responseCompra").size());
	}

	@Test
	public void consumeTakesStoredPurchaseNotOwned() throws Exception {
		// old.map was bought but is no longer offered, so it is not owned by isOwned's rule
		c0 store = (c0) billingField().get(open("map.pro", "map.pro", "old.map"));
		idle();
		engine(() -> activity.jni.JNI_Consume("old.map"));
		idle();
		// After the consume, r answers 4 for old.map, while the kept map.pro answers 3.
		assertEquals(4, store.r(product("old.map")));
		// an owned one is kept; one with no stored purchase asks the store nothing (no consume error)
		engine(() -> {
			activity.jni.JNI_Consume("map.pro");
			activity.jni.JNI_Consume("w.none");
		});
		idle();
		assertEquals(3, store.r(product("map.pro")));
		assertTrue(commands("compeEngine_responseCompra").isEmpty());
	}

	@Test
	public void ownedAnswersByStoreState() throws Exception {
		ProductBilling billing = open("map.pro|w.premium", "map.pro");
		idle();
		assertTrue(billing.isOwned("map.pro"));
		assertFalse(billing.isOwned("w.premium"));
		assertFalse(billing.isOwned("other"));
		// client not ready (1), purchases not fetched yet (2)
		final int[] state = new int[1];
		// The one-element array lets the loop change what this subclass's r answers without
		// setting the field again.
		billingField().set(billing, new c0(activity, "") {
			@Override
			public int r(QueryResult product) {
				return state[0];
			}
		});
		for (int s : new int[] {1, 2}) {
			state[0] = s;
			assertFalse(billing.isOwned("map.pro"));
		}
	}
}

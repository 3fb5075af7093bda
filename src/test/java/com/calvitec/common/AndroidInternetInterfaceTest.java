/*
 * Exercises AndroidInternetInterface's download, upload, post, head, delete, cancel and
 * connectivity calls against a loopback HttpServer. Its single handler chooses a response by path
 * and records the method, Range, Content-Type and body of the last request. Each test launches the
 * app through TwoNavStart, takes the interface from ShadowTwoNavActivity, and reads progress
 * reports back from ShadowTwoNavActivity.calls. Two latches let a test hold the /slow and /cut
 * handlers mid-response until it has acted, and tearDown releases them so no handler stays blocked
 * after the test.
 */
package com.calvitec.common;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calvitec.twonav.TwoNavStart;
import com.calvitec.twonav.engine.ShadowTwoNavActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The engine's HTTP calls, against a real HTTP server on the loopback.
// JNI_HTTPDownloadCallBack's arguments as HttpTransfer.download reads them: url, to a file (>0),
// target, file name, content type, user agent, (size, unused), monitor id, connect timeout in s.
@RunWith(RobolectricTestRunner.class)
public class AndroidInternetInterfaceTest {

	/**
	 * 20,000 ASCII characters, so byte length equals char length and a Range offset can index the
	 * string directly.
	 */
	static final String BODY = "tile-data;".repeat(2000);

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	HttpServer server;
	/**
	 * A cached pool gives each request its own thread, so a handler blocked on release cannot
	 * stall the next request.
	 */
	ExecutorService executor = Executors.newCachedThreadPool();
	AndroidInternetInterface internet;
	/**
	 * volatile because the handler writes these on a server thread and the test thread reads them
	 * after the call returns.
	 */
	volatile String method, range, type, body;
	/**
	 * arrived fires once /slow is entered; release counts down only once, after which /slow and
	 * /cut no longer wait.
	 */
	final CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		TwoNavStart.launch();
		internet = ShadowTwoNavActivity.internet;
		// Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
		// the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.setExecutor(executor);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			range = ex.getRequestHeaders().getFirst("Range");
			type = ex.getRequestHeaders().getFirst("Content-Type");
			// The body is read before any branch, so every request leaves body set, empty when
			// nothing was sent.
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath(), answer = "";
			int status = 200;
			if (path.equals("/slow")) {
				arrived.countDown();
				// No response is sent until release or 10 s pass; the cancel test acts while the
				// handler waits here.
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			} else if (path.equals("/cut")) {
				// 100,000 bytes of a 300,000-byte file, 2,000 more once released, then the line closes
				ex.sendResponseHeaders(200, 300000);
				ex.getResponseBody().write(new byte[100000]);
				ex.getResponseBody().flush();
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				ex.getResponseBody().write(new byte[2000]);
				ex.getResponseBody().flush();
				ex.close();
				// Returns early so the shared sendResponseHeaders at the end is not called a
				// second time on this exchange.
				return;
			} else if (path.equals("/file")) {
				answer = BODY;
				if (range != null) {
					// Strips every non-digit, so "bytes=1000-" gives 1000 and the 206 answer is
					// BODY from character 1000 on, 19,000 characters.
					answer = BODY.substring(Integer.parseInt(range.replaceAll("\\D", "")));
					status = 206;
				}
			} else if (path.equals("/head")) {
				// No answer text, so the length -1 below sends headers only.
				ex.getResponseHeaders().add("X-Tile", "42");
			} else if (path.equals("/tile")) {
				status = 204;
			} else if (path.equals("/upload") || path.equals("/post") || path.equals("/chunked")) {
				answer = "stored";
			} else {
				status = 404;
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			// -1 means no body, 0 means chunked with unknown length, and anything else is the
			// exact Content-Length; /chunked therefore answers without a length.
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : path.equals("/chunked") ? 0 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		// Releasing first lets blocked handlers finish before stop(0) closes the server at once
		// and the pool threads are interrupted.
		release.countDown();
		server.stop(0);
		executor.shutdownNow();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void downloadToFileAndMemoryWithProgressAndResume() throws Exception {
		File target = new File(dir.getRoot(), "map.bin");
		// Download to file (1) at target with monitor 7 and a 5 s timeout; a file download answers
		// the empty string.
		assertEquals("", internet.JNI_HTTPDownloadCallBack(url("/file"), 1, target.getPath(), "", "", "", 0, 7, 5));
		assertEquals(BODY, new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		// A 20,000-byte body brings more than one report, and the last shows done and total both
		// 20,000, file name map.bin and monitor 7; the message argument is not checked.
		List<ShadowTwoNavActivity.Call> progress = ShadowTwoNavActivity.calls("UpdateMonitor");
		assertTrue(progress.size() > 1);
		Object[] last = progress.get(progress.size() - 1).args;
		assertEquals(Arrays.asList(BODY.length(), BODY.length(), "map.bin", 7), Arrays.asList(last[0], last[1], last[3], last[4]));
		// The same URL fetched to memory (0) returns the body itself as the result.
		assertEquals(BODY, internet.JNI_HTTPDownloadCallBack(url("/file"), 0, "", "", "", "", 0, 8, 5));

		// an interrupted download left its first bytes in the .part file: only the rest is asked for
		File part = new File(target.getPath() + ".part");
		Files.write(part.toPath(), BODY.substring(0, 1000).getBytes(StandardCharsets.UTF_8));
		assertEquals("", internet.JNI_HTTPDownloadCallBack(url("/file"), 1, target.getPath(), "", "", "", 0, 9, 5));
		// The request asked from byte 1000, and the 206 answer of the remaining 19,000 was
		// appended, so the target equals BODY and the .part is gone.
		assertEquals("bytes=1000-", range);
		assertEquals(BODY, new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		assertFalse(part.exists());
	}

	@Test
	public void uploadSendsTheFileAsMultipartWithItsParameters() throws Exception {
		File track = dir.newFile("track.gpx");
		Files.write(track.toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
		// The parameter string splits on '&' and then at the first '=', so key keeps the value
		// "a=b" with its own '='.
		assertEquals("stored", internet.JNI_HTTPFileUploadCallBack(url("/upload"), track.getPath(), "user=ana&key=a=b", "file", 11));
		// The boundary is fixed; the body opens with CRLF, each part starts with --boundary, and
		// the file part ends with --boundary--.
		assertEquals("multipart/form-data; boundary=MULTI-PARTS-FORM-DATA-BOUNDARY", type);
		String b = "--MULTI-PARTS-FORM-DATA-BOUNDARY\r\n";
		assertEquals("\r\n" + b + "Content-Disposition: form-data; name=\"user\"\r\n\r\nana\r\n"
				+ b + "Content-Disposition: form-data; name=\"key\"\r\n\r\na=b\r\n"
				+ b + "Content-Disposition: form-data; name=\"file\"; filename=\"track.gpx\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n<gpx/>\r\n--MULTI-PARTS-FORM-DATA-BOUNDARY--\r\n", body);
		// an answer of unknown length (chunked) is read to its end
		assertEquals("stored", internet.JNI_HTTPFileUploadCallBack(url("/chunked"), track.getPath(), "", "file", 11));
	}

	@Test
	public void postSendsTheFormString() {
		// The form string travels as the raw POST body, with %20 left undecoded.
		assertEquals("stored", internet.JNI_PostHTTPStrCallBack(url("/post"), "a=1&b=%20", 12));
		assertEquals("POST a=1&b=%20", method + " " + body);
	}

	@Test
	public void headAnswersTheHeadersAndDeleteTheResult() {
		// Each header is expected as name:value with no space and a CRLF; the server added X-Tile,
		// and the expected X-tile follows the JDK server's normalized key.
		assertTrue(internet.JNI_HTTPHeadCallBack(url("/head"), 13).contains("X-tile:42\r\n"));
		assertEquals("HEAD", method);
		// A 204 from /tile leads to the fixed text Successfully removed, and the request went out
		// as DELETE.
		assertEquals("Successfully removed", internet.JNI_HTTPDeleteCallBack(url("/tile"), 14));
		assertEquals("DELETE", method);
	}

	@Test
	public void cancelStopsTheRunningTransferFromAnotherThread() throws Exception {
		// Runs on its own thread because the call blocks until cancelled; monitor id 15 is the id
		// JNI_HTTPCancel names.
		FutureTask<String> transfer = new FutureTask<>(() -> internet.JNI_HTTPDownloadCallBack(url("/slow"), 0, "", "", "", "", 0, 15, 5));
		new Thread(transfer).start();
		// Waits until the handler is inside /slow, so the cancel hits a request already in flight.
		assertTrue(arrived.await(10, TimeUnit.SECONDS));
		internet.JNI_HTTPCancel(15);
		// A cancelled transfer answers COMERROR={K35} with no status, the same text as a refused
		// connection below.
		assertEquals("COMERROR={K35}", transfer.get(5, TimeUnit.SECONDS));

		// cancelled while its body arrives: the read after the disconnect may report the body's end,
		// yet the download fails and keeps its .part, with the bytes received, for a resume
		File target = new File(dir.getRoot(), "alps-copy.img"), part = new File(target.getPath() + ".part");
		FutureTask<String> cut = new FutureTask<>(() -> internet.JNI_HTTPDownloadCallBack(url("/cut"), 1, target.getPath(), "", "", "", 0, 16, 5));
		new Thread(cut).start();
		while (!cut.isDone() && ShadowTwoNavActivity.calls("UpdateMonitor").stream().noneMatch(c -> c.args[0].equals(100000))) Thread.sleep(10);
		// Cancel is issued from a separate thread while the download waits on the stalled body.
		new Thread(() -> internet.JNI_HTTPCancel(16)).start();
		// Gives the cancel 300 ms to take effect before the last 2,000 bytes and the close are let
		// through.
		Thread.sleep(300);
		release.countDown();
		assertEquals("COMERROR={K35}", cut.get(5, TimeUnit.SECONDS));
		// No finished file, and the .part holds 102,000 bytes: the first 100,000 plus the 2,000
		// that arrived after the cancel.
		assertEquals(Arrays.asList(false, 102000L), Arrays.asList(target.exists(), part.length()));
	}

	@Test
	public void errorsAnswerComerror() throws Exception {
		int closed;
		// Binding port 0 and closing the socket at once yields a port that most likely has no
		// listener, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		// A refused connection gives COMERROR={K35} with nothing after it.
		assertEquals("COMERROR={K35}", internet.JNI_HTTPDownloadCallBack("http://127.0.0.1:" + closed + "/file", 0, "", "", "", "", 0, 17, 5));
		// A failed download appends only the status code, while the post below appends code and
		// reason phrase.
		assertEquals("COMERROR={K35} 404", internet.JNI_HTTPDownloadCallBack(url("/missing"), 0, "", "", "", "", 0, 17, 5));
		assertEquals("COMERROR={K35} 404 Not Found", internet.JNI_PostHTTPStrCallBack(url("/missing"), "a=1", 17));
		// the engine's false answer to the progress stops the transfer
		ShadowTwoNavActivity.monitorAnswer = false;
		// With monitorAnswer false, the first progress report stops the download with
		// COMERROR={M8}, and exactly one UpdateMonitor call is recorded.
		assertEquals("COMERROR={M8}", internet.JNI_HTTPDownloadCallBack(url("/file"), 0, "", "", "", "", 0, 17, 5));
		assertEquals(1, ShadowTwoNavActivity.calls("UpdateMonitor").size());
		// stopped while writing a file: its .part stays for a resume and no finished file appears
		File target = new File(dir.getRoot(), "map.bin"), part = new File(target.getPath() + ".part");
		// monitorAnswer is still false here, so this file download also stops on its first report.
		assertEquals("COMERROR={M8}", internet.JNI_HTTPDownloadCallBack(url("/file"), 1, target.getPath(), "", "", "", 0, 17, 5));
		assertEquals(Arrays.asList(false, true), Arrays.asList(target.exists(), part.exists()));
	}

	@Test
	public void onlineCheckAnswersTheConnectivity() {
		// true with Robolectric's default active network; clearing the active network info makes
		// it false.
		assertTrue(internet.JNI_IsInternetAvailable());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(internet.JNI_IsInternetAvailable());
	}
}

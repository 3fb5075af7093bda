/*
 * Gives native callers HTTP delete, download, upload, HEAD, form post and a connectivity check,
 * plus a way to open a URL in a viewer. Each JNI_ transfer method builds a fresh HttpTransfer from
 * the shared activity and settings and adds it to the transfers vector. It runs the one operation
 * and returns the result string, then removes the transfer again. Registering the transfer for the
 * length of the call lets a concurrent JNI_HTTPCancel find it by monitorId and cancel it. The
 * monitor passed at construction goes only to download, upload and post.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvitec.twonav.app.TransferMonitor;

import java.util.Enumeration;
import java.util.Vector;

public class AndroidInternetInterface {
    private Activity activity = null;
    private TransferMonitor monitor = null;
    private TransferSettings settings = null;
    /**
     * Transfers now in progress. Each JNI_ call adds its HttpTransfer before starting and removes
     * it once the call returns.
     */
    private Vector transfers = null;

    public AndroidInternetInterface(Activity activity, TransferMonitor monitor, TransferSettings settings) {
        this.activity = activity;
        this.monitor = monitor;
        this.settings = settings;
        this.transfers = new Vector();
    }

    /**
     * Cancels every registered transfer whose monitorId equals the argument. Several may match,
     * and nothing happens if none do.
     */
    public void JNI_HTTPCancel(int monitorId) {
        Enumeration elements = this.transfers.elements();
        while (elements.hasMoreElements()) {
            HttpTransfer httpTransfer = (HttpTransfer) elements.nextElement();
            if (httpTransfer.monitorId == monitorId) {
                httpTransfer.cancel();
            }
        }
    }

    public String JNI_HTTPDeleteCallBack(String url, int id) {
        HttpTransfer httpTransfer = new HttpTransfer(this.activity, this.settings);
        this.transfers.add(httpTransfer);
        String deleteResource = httpTransfer.deleteResource(url, id);
        this.transfers.remove(httpTransfer);
        return deleteResource;
    }

    /**
     * Passes the shared monitor, monitorId and timeout to HttpTransfer.download, so this transfer
     * is the one JNI_HTTPCancel(monitorId) can reach.
     */
    public String JNI_HTTPDownloadCallBack(String url, int toFile, String target, String fileName, String contentType, String userAgent, long size, int monitorId, int timeout) {
        HttpTransfer httpTransfer = new HttpTransfer(this.activity, this.settings);
        this.transfers.add(httpTransfer);
        String download = httpTransfer.download(this.monitor, url, toFile, target, fileName, contentType, userAgent, monitorId, timeout);
        this.transfers.remove(httpTransfer);
        return download;
    }

    public String JNI_HTTPFileUploadCallBack(String url, String filePath, String params, String fileParamName, int monitorId) {
        HttpTransfer httpTransfer = new HttpTransfer(this.activity, this.settings);
        this.transfers.add(httpTransfer);
        String upload = httpTransfer.upload(this.monitor, url, filePath, params, fileParamName, monitorId);
        this.transfers.remove(httpTransfer);
        return upload;
    }

    public String JNI_HTTPHeadCallBack(String url, int id) {
        HttpTransfer httpTransfer = new HttpTransfer(this.activity, this.settings);
        this.transfers.add(httpTransfer);
        String fetchHeaders = httpTransfer.fetchHeaders(url, id);
        this.transfers.remove(httpTransfer);
        return fetchHeaders;
    }

    /**
     * Even this check goes through a temporary, registered HttpTransfer, using the same settings
     * as real transfers.
     */
    public boolean JNI_IsInternetAvailable() {
        HttpTransfer httpTransfer = new HttpTransfer(this.activity, this.settings);
        this.transfers.add(httpTransfer);
        boolean isNetworkConnected = httpTransfer.isNetworkConnected();
        this.transfers.remove(httpTransfer);
        return isNetworkConnected;
    }

    public String JNI_PostHTTPStrCallBack(String url, String body, int id) {
        HttpTransfer httpTransfer = new HttpTransfer(this.activity, this.settings);
        this.transfers.add(httpTransfer);
        String postForm = httpTransfer.postForm(this.monitor, url, body, id);
        this.transfers.remove(httpTransfer);
        return postForm;
    }

    /**
     * Lets the system choose a handler for the URL. startActivity throws ActivityNotFoundException
     * if no app can view it.
     */
    public void JNI_StartWebNavigator(String str) {
        this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
    }
}

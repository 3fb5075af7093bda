/*
 * Runs blocking HTTP requests and returns each outcome as a String. The outcome is a response
 * body, a header listing, a fixed message, "" for a finished file download, or an error string
 * starting with "COMERROR=". Each request method opens a new HttpURLConnection into the connection
 * field and records the caller's monitor id. Its finally block disconnects the connection and sets
 * the field back to null, so cancel() can disconnect whichever transfer is in progress. download,
 * upload and postForm report each chunk through TransferMonitor.onProgress, and a false return
 * stops the loop and makes the method return "COMERROR={M8}". With settings.debug on, error
 * strings carry extra codes and the steps are logged.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calvitec.twonav.app.TransferMonitor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTTP transfers (download, upload, form post, HEAD and DELETE) over a single shared connection,
 * so an instance runs one transfer at a time.
 */
public class HttpTransfer {

	/**
	 * Id passed by the caller of the latest request, forwarded to every onProgress call and
	 * written into the download log lines.
	 */
	public int monitorId;
	/**
	 * URL of the latest request, set before its connection is opened and not cleared afterwards.
	 */
	public URL url;
	/**
	 * Non-null only while a request method runs, because each finally block resets it, so cancel()
	 * does nothing between transfers.
	 */
	private HttpURLConnection connection;
	
	
	/**
	 * Path of the ".part" file the current download writes when settings.usePartFile is on; it is
	 * renamed to the final name after a complete read.
	 */
	private String partFileName;
	/**
	 * Count of bytes already on disk: first taken from the .part file's length to build the Range
	 * header, then from the channel position once the file is opened.
	 */
	private long resumeOffset;
	/**
	 * Set by cancel() before it disconnects; download checks it after its read loop, so a
	 * disconnect that ends the stream still counts as a failure.
	 */
	private volatile boolean cancelled;
	/**
	 * Supplies the debug flag read by every method and the usePartFile switch used by download, so
	 * it must not be null.
	 */
	private TransferSettings settings = null;
	/**
	 * Used only by isNetworkConnected to reach the system connectivity service.
	 */
	private Activity activity;

	
	/**
	 * Stores the activity and settings and starts with no connection; nothing is opened until a
	 * request method runs.
	 */
	public HttpTransfer(Activity act,TransferSettings settings) {
		this.activity = act;
		this.settings= settings;

		this.connection = null;
		this.url = null;
		this.monitorId = 0;
		this.resumeOffset = 0;
		this.partFileName ="";
	}
	
	
	/**
	 * Disconnects whatever transfer is currently using the shared connection. The method running
	 * it then fails on its next stream operation and returns an error string. A download's read
	 * may instead report the end of its body; cancelled, set first, fails the download then too.
	 */
	public void cancel(){
		if (this.settings.debug) Log.v("twonav","_________________HTTPCancel() { "+ this.monitorId);
		try{
			if (this.connection!=null){
				// cancelled must be set before disconnect(), because the download thread may see
				// the end of the stream at once and then checks this flag.
				this.cancelled = true;
				this.connection.disconnect();
			}
		}catch(Throwable e){
			if (this.settings.debug) Log.v("twonav","_________________HTTPCancel() exception ");
		}
		
		if (this.settings.debug) Log.v("twonav","_________________HTTPCancel() }");
	}

	/**
	 * Sends a DELETE request and returns "Successfully removed" only for status 204. For any other
	 * status the error stream body is appended to the error prefix. For example, a 200 with body
	 * "gone" returns "COMERROR={K35}gone" when debug is off. Exceptions leave the prefix alone, or
	 * replace it with a coded string in debug mode.
	 */
	public String deleteResource(String urlStr,int monitorId){		
		String response = "COMERROR={K35}";
		// A process-wide property read by HttpURLConnection; false stops connections from being
		// pooled and reused, so each request closes its socket.
		System.setProperty("http.keepAlive", "false");
		if (this.settings.debug) response=response+" D1";
		try{
			this.url = new URL(urlStr);
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.monitorId = monitorId;
			if (this.connection!=null) {
				this.connection.setRequestMethod("DELETE");
				// getResponseCode sends the request and blocks until the status line arrives; it
				// throws IOException on network failure, which the catches below turn into error
				// strings.
				int responseCode = this.connection.getResponseCode();
				if (responseCode==HttpURLConnection.HTTP_NO_CONTENT){
					response="Successfully removed";

				}else{
					BufferedInputStream in =  new BufferedInputStream(this.connection.getErrorStream());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8196];
					int bytesRead = 1;
					// read returns -1 at the end of the body, which ends the loop; a read of 0
					// bytes adds nothing and reads again.
					while (bytesRead >= 0) {
						bytesRead = in.read(buffer, 0,buffer.length);
						if (bytesRead > 0) out.write(buffer, 0, bytesRead);
					}
					response+= out.toString();
				}

			}
		}catch (MalformedURLException e) {        			
			if (this.settings.debug) response="COMERROR={K35}D4 ";
		}catch (java.net.ProtocolException e){      			
			if (this.settings.debug) response="COMERROR={K35}D5 ";                        
		}catch (IOException e) {                      			
			if (this.settings.debug) response="COMERROR={K35} D6 ";
		}catch(Throwable e){	
			if (this.settings.debug) response="COMERROR={K35}  D8 "+e;
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, so the connection is always released and the field
			// cleared for the next request or cancel().
			try {
				if (this.connection!=null) {
					this.connection.disconnect();
				}
			} catch (Throwable e) {
				response+=" **** ERROR en el finally (disconnect)";
			}
			this.connection = null;

		}
		return response;       	 
	}

	
	/**
	 * Sends a GET to urlStr and accepts status 200 or 206. If afile > 0 the body goes to the file
	 * nom, through nom+".part" when settings.usePartFile is on, and "" is returned. Otherwise the
	 * body is collected and returned as a string. timeout is in seconds and applies only to
	 * connecting. Progress goes to tm after each chunk, and a false return from onProgress makes
	 * the result "COMERROR={M8}".
	 */
	public String download(TransferMonitor tm,String urlStr,int afile,String nom,String fileName,String contentType,String userAgent,int monitorId,int timeout){        	
		String response = "COMERROR={K35}";
		System.setProperty("http.keepAlive", "false");

		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() urlString: "+urlStr);
		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() afile: "+afile);
		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() nom: "+nom);
		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() fileName: "+fileName);
		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() contentType: "+contentType);
		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() userAgent: "+userAgent);

		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() monitor: "+monitorId);
		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() segs_timeout: "+timeout);


		if (this.settings.debug) response=response+" D1";        	 
		boolean response_ok = true;
		String mnom = "";
		FileOutputStream fout = null;
		if (afile>0){
			// Display name for the monitor, the last path segment of nom: "/sd/maps/a.map" gives
			// "a.map", and a name without '/' is kept whole because lastIndexOf returns -1.
			mnom =nom.substring(nom.lastIndexOf('/')+1);                	
		}
		try{
			this.url = new URL(urlStr);
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.monitorId = monitorId;

			if (this.connection!=null) {

				this.connection.setUseCaches(false);
				this.connection.setDoInput(true);                		
				this.connection.setRequestProperty("connection", "close");                		
				if (userAgent.length()>0) this.connection.setRequestProperty("User-Agent", userAgent);

				// Seconds to milliseconds, e.g. 30 gives 30000; no read timeout is set, so a
				// stalled body read waits on the platform default.
				this.connection.setConnectTimeout(timeout*1000);
				// A resumed download asks, before connecting, for the bytes after those already in
				// the .part file.
				if (afile>0 && this.settings.usePartFile){
					// File.length() returns 0 for a missing file, so no Range header is sent then;
					// 4096 bytes on disk gives "bytes=4096-".
					this.resumeOffset = new File(nom+".part").length();
					if (this.resumeOffset>0) this.connection.setRequestProperty("Range","bytes="+this.resumeOffset+"-");
				}
				this.connection.connect();
				// -1 when the server sends no length; for a 206 it is the length of the remaining
				// part, not of the whole file.
				int totalSize = this.connection.getContentLength();
				int status = this.connection.getResponseCode();


				// Any other status, e.g. 404, returns "COMERROR={K35} 404" (with " D2" in debug
				// mode) and reads no body.
				if (status!=HttpURLConnection.HTTP_OK && status!=HttpURLConnection.HTTP_PARTIAL) {
					response = (this.settings.debug?"COMERROR={K35} D2 ":"COMERROR={K35} ") +status;                        			
				}else {


					byte[] buffer = new byte[8196];
					int len1 = 1;
					int bytesReaded = 0;
					String progressMessage = "";
					BufferedInputStream  in;
					ByteArrayOutputStream out ;

					if (afile>0){
						if (this.settings.usePartFile){
							File f = new File(nom);
							// Clears the final path before writing the .part file, so the later
							// rename does not find an old file under that name.
							if (f.exists()) f.delete();
							
							this.partFileName = nom+".part";
							// Opening in append mode keeps the bytes already in the .part file when
							// the server sends only the rest (206); a full answer (200) starts it
							// again. The channel position is their count.
							fout = new FileOutputStream(this.partFileName,status==HttpURLConnection.HTTP_PARTIAL);
							this.resumeOffset = fout.getChannel().position();
							if (this.resumeOffset>0){
								
								if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() Range: "+this.resumeOffset);
							}
						}else{ 
							// Without a part file the body is written straight to nom, truncating
							// anything already there.
							fout = new FileOutputStream(nom);
						}
						in= new BufferedInputStream(this.connection.getInputStream());        		    		    
						// Ends at the end of the stream or as soon as the monitor returns false.
						while (len1 >=0 && response_ok) {                			
                			len1 = in.read(buffer, 0,buffer.length);
                			if (len1>0) {
                				bytesReaded+=len1;
                				fout.write(buffer, 0, len1);
                				// the monitor gets the message built after the previous chunk
                				response_ok = tm.onProgress(bytesReaded,totalSize,progressMessage,mnom,this.monitorId);                                                 
                				// Kilobytes by integer division: 10000 of 50000 bytes gives "9 /
                				// 48 kb.".
                				if (totalSize>0){
                					progressMessage = (bytesReaded/1024)+" / "+(totalSize/1024)+" kb.";
                				}else{
                					progressMessage = (bytesReaded/1024)+" kb.";
                				}
                			}                                                                            
						}                        		
						// Throwing here sends control to the IOException catch, so a cut-off
						// stream is neither renamed nor reported as success.
						if (this.cancelled) throw new IOException();
						in.close();
						fout.flush();
						fout.close();
						// The .part file becomes the final file only when the monitor never
						// stopped the read; a stopped download leaves it on disk, and the next
						// call resumes from its length.
						if (this.settings.usePartFile && response_ok){
							File partFile = new File(this.partFileName);
							File newFile = new File(nom);
							partFile.renameTo(newFile);
							if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() File "+this.partFileName+" .Renamed to:"+nom);
						}

						// An empty string marks a finished file download; it is replaced by
						// "COMERROR={M8}" below if the monitor stopped the read.
						response = "";

					}else{                        			
						in =  new BufferedInputStream(this.connection.getInputStream());
						out = new ByteArrayOutputStream();        		    	

						while (len1 >= 0 && response_ok) {
							len1 = in.read(buffer, 0, buffer.length);
							if (len1 > 0) {
								bytesReaded+=len1;
								out.write(buffer, 0, len1);    
								// Unlike the file branch, the message is built before onProgress,
								// so the monitor sees the current count in the text.
								if (totalSize>0){
									progressMessage = (bytesReaded/1024)+" / "+(totalSize/1024)+" kb.";
								}else{
									progressMessage = (bytesReaded/1024)+" kb.";
								}
								response_ok = tm.onProgress(bytesReaded,totalSize,progressMessage,mnom,this.monitorId);                                                                           
							}
						}
						if (this.cancelled) throw new IOException();

						in.close();
						// An empty body leaves response at the error prefix instead of returning
						// "".
						if (out.size()>0){
							response = out.toString();
						}
					}

					if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() bytesReaded: "+bytesReaded);

				}
			}

		}catch(SocketTimeoutException e){
			if (this.settings.debug) response="COMERROR={K35}D9 "+afile+" timeout: "+timeout;                        
		}catch(MalformedURLException e){
			if (this.settings.debug) response="COMERROR={K35}D4 "+afile+" ";                        	            			
		}catch(java.net.ProtocolException e){
			if (this.settings.debug) response="COMERROR={K35}D5 "+afile+" ";                        	               			
		}catch(IOException e){
			if (afile>0){
				if (this.settings.debug) response="COMERROR={K35}"+ " D6 "+afile+" "+nom;
			}else{
				if (this.settings.debug) response="COMERROR={K35}"+ " D7 "+afile;
			}
		}catch(Throwable e){
			if (this.settings.debug) response="COMERROR={K35}  D8 "+afile+" "+e;
			e.printStackTrace();
		}finally{
			// fout is closed again because an exception may skip the close in the loop branch;
			// closing an already closed FileOutputStream has no effect.
			try {
				if (this.connection!=null) {
					this.connection.disconnect();
				}
			} catch (Throwable e) {
				response+=" **** ERROR en el finally (disconnect)";
			}
			this.connection = null;
			try {
				if (fout!=null) fout.close();
			} catch (IOException e) {
			}
		}
		// A monitor refusal overrides any other result, including a file that was fully written.
		if (!response_ok){
			if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() } Response ("+monitorId+"):"+response);
			response = "COMERROR={M8}";
		}

		if (this.settings.debug) Log.v("twonav","_________________HTTPDownload() } Response ("+monitorId+"):"+response);
		return response;        	 
	}  

	/**
	 * Posts the file nom as multipart/form-data. The body holds one text part per "name=value"
	 * item of params (split on '&'), then a file part named param_name with nom's last path
	 * segment as filename, then the closing boundary. The total length is computed first and the
	 * body streamed in fixed-length mode. On 200 the server's body is returned, otherwise an error
	 * string.
	 */
	public String upload(TransferMonitor tm,String urlStr,String nom,String params,String param_name,int monitorId){        	
		if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() { url: "+urlStr+" file: "+nom);
		System.setProperty("http.keepAlive", "false");
		String response = "COMERROR={K35}";
		if (this.settings.debug) response=response+" U1";

		boolean response_ok = true;
		String mnom = nom.substring(nom.lastIndexOf('/')+1);
		String parameters;
		byte [] prepared_parameters;
		FileInputStream fis = null;
		try{
			this.url = new URL(urlStr);
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.monitorId = monitorId;

			if (this.connection!=null) {
				String MULTI_PART_FORM_DATA_BOUNDARY = "MULTI-PARTS-FORM-DATA-BOUNDARY";
				StringBuilder multiPart = new StringBuilder();
				// The body starts with a CRLF before the first boundary line.
				multiPart.append("\r\n");

				String[] datas = params.split("&");
				if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() length: "+datas.length);

				if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() data: "+params.length()+" "+params);

				// "".split("&") yields one empty element, so this check keeps an empty params
				// string from producing a nameless field.
				if (params.length()>0){
					for(int i = 0; i < datas.length; i++) {
						// Limit 2 keeps any further '=' in the value: "q=a=b" gives name "q" and
						// value "a=b"; an item without '=' gets an empty part body.
						String[] pair = datas[i].split("=", 2);
						multiPart.append("--").append(MULTI_PART_FORM_DATA_BOUNDARY).append("\r\n").append("Content-Disposition: form-data; name=\"").append(pair[0]).append("\"").append("\r\n").append("\r\n");
						if(pair.length > 1) {
							multiPart.append(pair[1]);
						}
						multiPart.append("\r\n");
						if(pair.length > 1) {
							if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() param: "+i+" "+pair[0]+"="+pair[1]);
						}else{
							if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() param: "+i+" "+pair[0]);
						}
					}
				}
				multiPart.append("--").append(MULTI_PART_FORM_DATA_BOUNDARY).append("\r\n").append("Content-Disposition: form-data; ").append("name=\"").append(param_name).append("\"; ").append("filename=\"").append(mnom).append("\"").append("\r\n").append("Content-Type: application/octet-stream").append("\r\n").append("\r\n");

				parameters = multiPart.toString(); 
				// Uses the platform default charset; the length is taken from these bytes, so
				// Content-Length matches what is actually written.
				prepared_parameters = parameters.getBytes();

				String footer = "\r\n--" + MULTI_PART_FORM_DATA_BOUNDARY + "--" + "\r\n";
				byte [] footerBs = footer.getBytes();                  
				fis = new FileInputStream(nom);
				long fileLength = fis.getChannel().size();
				// Header bytes plus file plus footer; the footer is 38 bytes (CRLF, "--", the
				// 30-character boundary, "--", CRLF), so 200 header bytes and a 1000-byte file
				// give 1238.
				long contentLength = prepared_parameters.length + footerBs.length + fileLength;

				if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() contentLength: "+contentLength+" paramenterBytes.length: "+prepared_parameters.length+" footerBytes.length:"+footerBs.length+" fileLength: "+fileLength);

				DataOutputStream wo = null;
				BufferedInputStream  in;
				ByteArrayOutputStream out ;

				if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() parameters: \r\n"+parameters);
				if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() footer: \r\n"+footer);

				this.connection.setUseCaches(false);                		    
				this.connection.setDoOutput(true);
				this.connection.setDoInput(true);
				// In fixed-length mode the body is sent as written instead of buffered, and
				// exactly contentLength bytes must be written.
				this.connection.setFixedLengthStreamingMode((int)contentLength);      		    
				this.connection.setRequestMethod("POST");
				this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTI_PART_FORM_DATA_BOUNDARY);

				this.connection.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				this.connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
				this.connection.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
				this.connection.setRequestProperty("Content-Length", ""+contentLength);
				this.connection.setRequestProperty("Connection", "Close");

				this.connection.connect();
				wo = new DataOutputStream(this.connection.getOutputStream());
				wo.write(prepared_parameters);

				long bytesSent = 0;
				int bytesRead = 1;
				byte[] buffer = new byte[8196];   
				String progressMessage = "";
				while (bytesSent < fileLength && response_ok){
					// Each read asks for at most 8196 bytes and at most what available() reports.
					int d = (buffer.length > fis.available() ? fis.available() : buffer.length);
					bytesRead = fis.read(buffer, 0, d);
					// End of file before fileLength bytes have been read means the file shrank;
					// throwing sends control to the IOException catch.
					if (bytesRead == -1) {
						fis.close();
						throw new IOException();
					}
					wo.write(buffer, 0, bytesRead);
					bytesSent+= bytesRead;                                    
					progressMessage = (int) (bytesSent / 1024) + " / " + (int) (fileLength / 1024) + " kb.";
					// Progress counts file bytes sent against the file length, both cast to int
					// for the monitor.
					response_ok = tm.onProgress((int)bytesSent, (int)fileLength, progressMessage,mnom,this.monitorId);
				}
				fis.close();
				if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() File readed ");
				// Reached with fewer bytes only when the monitor stopped the loop; the footer is
				// then not written, the else branch sets the U2 error, and the check after the
				// finally replaces it with "COMERROR={M8}".
				if (bytesSent==fileLength){ 
					wo.write(footerBs);                                   			

					if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() Out writted");
					wo.flush();
					if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() Out flushed "+wo.size());
					
					wo.close();
					if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() Out closed");

					// Leer la respuesta
					int responseCode = this.connection.getResponseCode();
					
					if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() response code "+responseCode);

					if (responseCode==HttpURLConnection.HTTP_OK) {                                   				 
						if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() response code ok ");
						int responseContentLength = this.connection.getContentLength();
						if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() responseContentLength "+responseContentLength);
						in =  new BufferedInputStream(this.connection.getInputStream());
						out = new ByteArrayOutputStream();

						buffer = new byte[8196];    
						long bytesReaded = 0;    
						bytesRead = 1;
						if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() start read ");
						// a negative content length means unknown size: read until end of stream
						while ((bytesReaded < responseContentLength || responseContentLength<0) && bytesRead >= 0 && response_ok){

							bytesRead = in.read(buffer, 0,buffer.length);
							if (bytesRead > 0) out.write(buffer, 0, bytesRead);
							bytesReaded+=bytesRead;
							progressMessage = (int) (bytesReaded / 1024) + " / " + (int) (fileLength / 1024) + " kb.";
							response_ok = tm.onProgress((int)bytesReaded, (int)fileLength, progressMessage,mnom,this.monitorId);
						}   
						if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() bytesRead "+bytesRead);

						response = "";


						// A declared length of 0 returns "" without looking at the buffer.
						if (responseContentLength!=0){
							if (out.size()>0){
								response = out.toString();                        		    	
							}
						}

						if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() finish "+out.size());

					}else{                                       
						// Non-200 returns the code, reason phrase and error body, e.g.
						// "COMERROR={K35} 500 Internal Server Error" followed by the body text.
						response = (this.settings.debug?"COMERROR={K35} U3 ":"COMERROR={K35} ")+responseCode;
						response += " "+this.connection.getResponseMessage();
						in =  new BufferedInputStream(this.connection.getErrorStream());
						out = new ByteArrayOutputStream();
						buffer = new byte[8196];    
						long bytesReaded = 0;    
						bytesRead = 1;
						while (bytesRead >= 0 && response_ok){
							bytesRead = in.read(buffer, 0,buffer.length);
							if (bytesRead > 0) out.write(buffer, 0, bytesRead);
							bytesReaded+=bytesRead;
						}
						response+= out.toString();  

					}


				}else{ 
					response = (this.settings.debug?"COMERROR={K35} U2 ":"COMERROR={K35} ")+nom;                			
				}
			}
		}catch(MalformedURLException ex_url){
			response = (this.settings.debug?"COMERROR={K35} U4 ":"COMERROR={K35}");
		}catch(java.net.ProtocolException ex_prot){
			response = (this.settings.debug?"COMERROR={K35} U5 ":"COMERROR={K35}");                    	
		}catch(IOException e){
			response = (this.settings.debug?"COMERROR={K35} U6 "+nom+" ":"COMERROR={K35}");
		}catch(Throwable e){
			response = (this.settings.debug?"COMERROR={K35} U7 ":"COMERROR={K35}");
		}finally{
			// fis is closed again because an exception may skip the earlier close.
			if (this.connection!=null) {
				this.connection.disconnect();
			}
			this.connection = null;
			try {
				if (fis!=null) fis.close();
			} catch (IOException e) {
			}

		}
		// Monitor refusal replaces any other outcome.
		if (!response_ok){
			response = "COMERROR={M8}";
		}
		if (this.settings.debug) Log.v("twonav","_________________HTTPFileUpload() } "+response);
		return response;        	 
	}

	
	/**
	 * Sends a HEAD request. On 200 it returns one "name:values" line per header, each ending in
	 * CRLF, with a header's values joined without a separator: "Content-Type:text/html". Any other
	 * status appends the error body to the error prefix.
	 */
	public String fetchHeaders(String urlStr,int monitorId){

		String response = "COMERROR={K35}";
		System.setProperty("http.keepAlive", "false");
		if (this.settings.debug) response=response+" D1";
		try{
			this.url = new URL(urlStr);
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.monitorId = monitorId;
			if (this.connection!=null) {
				this.connection.setRequestMethod("HEAD");
				int responseCode = this.connection.getResponseCode();
				if (responseCode==HttpURLConnection.HTTP_OK){

					Iterator<?> it = this.connection.getHeaderFields().entrySet().iterator();
					response="";
					while (it.hasNext()) {
						// The cast matches the Map<String, List<String>> that getHeaderFields
						// returns; the iterator is declared wildcard-typed.
						Map.Entry<String, List<String>> pairs = (Map.Entry<String, List<String>>)it.next();
						response+= pairs.getKey()+":";
						for(String header : pairs.getValue()){
							response +=header;
						}
						response +="\r\n";						
					}
				}else{
					// A HEAD reply has no body, so this reads whatever the error stream holds for
					// the failed status.
					BufferedInputStream in =  new BufferedInputStream(this.connection.getErrorStream());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8196];
					int bytesRead = 1;
					while (bytesRead >= 0) {
						bytesRead = in.read(buffer, 0,buffer.length);
						if (bytesRead > 0) out.write(buffer, 0, bytesRead);
					}
					response+= out.toString();
				}

			}
		}catch (MalformedURLException e) {        			
			if (this.settings.debug) response="COMERROR={K35}D4 ";
		}catch (java.net.ProtocolException e){      			
			if (this.settings.debug) response="COMERROR={K35}D5 ";                        
		}catch (IOException e) {                      			
			if (this.settings.debug) response="COMERROR={K35} D6 ";
		}catch(Throwable e){	
			if (this.settings.debug) response="COMERROR={K35}  D8 "+e;
			e.printStackTrace();
		}finally{
			try {
				if (this.connection!=null) {
					this.connection.disconnect();
				}
			} catch (Throwable e) {
				response+=" **** ERROR en el finally (disconnect)";
			}
			this.connection = null;

		}
		return response;       	 
	}
	


	/**
	 * Returns true only when there is an active network and it reports connected; no active
	 * network gives a null NetworkInfo and false.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) this.activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isNetwokConnected = false;
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			isNetwokConnected = true;
		}
		return isNetwokConnected;
	}
	
	/**
	 * POSTs formAsString unchanged as the request body; its '&'-separated items are only split for
	 * logging. On 200 it returns the body read under a 10-second read timeout, with progress
	 * reported to tm with total 0 and an empty name. Any other status returns the code and reason
	 * phrase without reading the error body.
	 */
	public String postForm(TransferMonitor tm,String urlStr,String formAsString,int monitorId){
		
		if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() { url: "+urlStr);
		System.setProperty("http.keepAlive", "false");
		String response = "COMERROR={K35}";
		if (this.settings.debug) response=response+" U1";

		boolean response_ok = true;
		

		try{
			this.url = new URL(urlStr);
			this.connection = (HttpURLConnection) this.url.openConnection();
			this.monitorId = monitorId;
			if (this.connection!=null) {
				// The split items feed only the debug log; the body written below is the original
				// string.
				String[] datas = formAsString.split("&");
				if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() length: "+datas.length);

				if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() data: "+formAsString.length()+" "+formAsString);
				if (formAsString.length()>0){
					for(int i = 0; i < datas.length; i++) {
						String[] pair = datas[i].split("=", 2);
						if(pair.length > 1) {
							if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() param: "+i+" "+pair[0]+"="+pair[1]);
						}else{
							if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() param: "+i+" "+pair[0]);
						}
					}
				}
				this.connection.setDoOutput(true);  
				this.connection.setRequestMethod("POST");
				// 10000 ms per blocking read; no connect timeout is set.
				this.connection.setReadTimeout(10000);
				
				// getOutputStream connects implicitly; OutputStreamWriter encodes with the
				// platform default charset, and no Content-Type header is set here.
				OutputStreamWriter wr = new OutputStreamWriter(this.connection.getOutputStream());
				wr.write(formAsString);
				wr.flush();
				wr.close();
				// Leer la respuesta
				int responseCode = this.connection.getResponseCode();
				if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() response code "+responseCode);
				if (responseCode==HttpURLConnection.HTTP_OK) {                                   				 
					if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() response code ok ");
					int responseContentLength = this.connection.getContentLength();
					if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() responseContentLength "+responseContentLength);
					BufferedInputStream in =  new BufferedInputStream(this.connection.getInputStream());
					ByteArrayOutputStream out = new ByteArrayOutputStream();

					byte [] buffer = new byte[8196];    
					long bytesReaded = 0;    
					int bytesRead = 1;
					
					response = "";
					if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() start read ");
					// a negative content length means unknown size: read until end of stream
					while ((bytesReaded < responseContentLength || responseContentLength<0) && bytesRead >= 0 && response_ok){
						bytesRead = in.read(buffer, 0,buffer.length);
						if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() reading "+bytesReaded+" responseContentLength"+responseContentLength+"bytesRead"+bytesRead+"ok"+response_ok);
						if (bytesRead > 0) out.write(buffer, 0, bytesRead);
						bytesReaded+=bytesRead;
						// Total 0 and an empty name tell the monitor no size or file is known; its
						// false return still stops the read.
						response_ok = tm.onProgress((int)bytesReaded, 0, (int)(bytesReaded/1024)+" kb.","",this.monitorId);
					} 
					if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() bytesRead "+bytesRead);
					// An empty 200 body returns "", set before the loop.
					if (out.size()>0){
						response = out.toString();                        		    	
					}
					if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() finish "+out.size());
				}else{                                       
					// Non-200 returns e.g. "COMERROR={K35} 403 Forbidden" without the error body.
					response = (this.settings.debug?"COMERROR={K35} U3 ":"COMERROR={K35} ")+responseCode;
					response += " "+this.connection.getResponseMessage();

				}
			}
		}catch(MalformedURLException ex_url){
			response = (this.settings.debug?"COMERROR={K35} U4 ":"COMERROR={K35}");
		}catch(java.net.ProtocolException ex_prot){
			response = (this.settings.debug?"COMERROR={K35} U5 ":"COMERROR={K35}");                    	
		}catch(IOException e)
		{
			response = (this.settings.debug?"COMERROR={K35} U6 ":"COMERROR={K35}");
		}catch(Throwable e)
		{
			response = (this.settings.debug?"COMERROR={K35} U7 ":"COMERROR={K35}");
		}finally{
			if (this.connection!=null) {
				this.connection.disconnect();
			}
			this.connection = null;

		}
		// Monitor refusal replaces any body read so far.
		if (!response_ok){
			response = "COMERROR={M8}";
		}
		if (this.settings.debug) Log.v("twonav","_________________POSTPostHTTPStr() } "+response);
		return response;        	 
	}

	
	
}

/*
 * Shows the page that comes before a firmware update or, when the stored IS_DOING_FOTA setting
 * reads "true", fetches the result of the previous update and routes the user on through the host
 * activity. The fetch is a chain of handler messages, each starting a worker thread. It waits
 * until Wi-Fi is joined to the host's main SSID and has an address, opens a TLS socket to the
 * network's DHCP server, sends one framed JSON request and reads a JSON line carrying "result".
 * The socket, streams, counters and flags are shared by these threads, and the retry paths test
 * isTimeout and hand over to handleTimeout once 60 seconds have passed since startTime.
 */
package com.taltario.apteam.smarthome.fota;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.utils.AppConstants;
import com.taltario.apteam.smarthome.widget.BaseFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FotaCheckConnectFragment extends BaseFragment {

    /**
     * Owning activity, cast in onCreate; all navigation and device-setting calls go through it,
     * and the cast throws if the fragment sits in any other activity type.
     */
    FollowOutMain host;

    //view
	private TextView titleView, subMsgView;
	private ImageView imageView;
	private Button continueButton, cancelButton;

    /**
     * Assigned only when the result check starts in onCreateView; getCurrentSsid, hasIpAddress and
     * getServerIp read it, so they are reached only from that check.
     */
    private WifiManager wifiManager;

    /**
     * Paces polling in MSG_CHECK_CONNECT: true makes the next failed SSID check wait retryDelayMs,
     * false sends MSG_CONNECT_WIFI, which sets it back to true.
     */
    private boolean retryConnect = true;
    private int retryDelayMs = 5000; // 5 sec
    /**
     * The first MSG_CHECK_CONNECT skips the timeout and delay logic and goes straight to either
     * the address step or MSG_CONNECT_WIFI.
     */
    private boolean firstCheck = true;

    /**
     * Failed address reads since the last matching SSID check; reset on a match, raised by
     * MSG_GET_IP and compared with maxGetIpFailures by isGetIpFailed.
     */
    private int getIpFailCount = 0;
    private int maxGetIpFailures = 3;

    /**
     * Set to updateResultStep when the check starts; readTask parses a reply only while the two
     * are equal, otherwise lines are read and ignored.
     */
    private int currentStep = 0;
    private int updateResultStep = 1;

    private Thread connectThread, readThread;
    private Socket socket;
    private BufferedWriter bw;
    private BufferedReader br;

    /**
     * Holds the IS_DOING_FOTA setting; the text "true", in any case, selects the result-check mode
     * for titles, both buttons and the background check.
     */
    private String updateFailed = "";
    private static String logTag = "fota";
    private String ssid = "";
    private String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		host = (FollowOutMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		View viewChild = inflater.inflate(R.layout.fragment_fota_check_connect, container, false);

		subMsgView = (TextView) viewChild.findViewById(R.id.submsg);
		titleView = (TextView) viewChild.findViewById(R.id.title);
		imageView = (ImageView) viewChild.findViewById(R.id.image);

		if((host.getDeviceType() == host.deviceTypeH7a)) {
			imageView.setImageResource(R.drawable.bg_h7a_connect_green);
		}

		// determine if last ota was failed
		updateFailed = host.getDeviceSetting(host.getSerialNumber(), AppConstants.IS_DOING_FOTA);

		// Only this branch starts the handler chain; the other branch just shows the pre-update
		// text and waits for a button.
		if(updateFailed.equalsIgnoreCase("true")) {
			titleView.setText(getResources().getString(R.string.fota_get_result_fail_title));
			String tmpMsg = String.format(getResources().getString(R.string.fota_get_result_noconnect_msg), host.getCurrentDevice().name);
			subMsgView.setText(tmpMsg);
			// The last update did not end here: ask the router for its result while this page shows.
			wifiManager = (WifiManager) host.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// With no Wi-Fi config ssid stays empty, and checkSsid then never returns 2, so the
			// chain keeps polling until handleTimeout.
			if (host.getWifiConfig() != null) ssid = host.getWifiConfig().mainSsid;
			currentStep = updateResultStep;
			// startTime must be set before the first message, because isTimeout measures the
			// 60-second budget from it.
			startTime = System.currentTimeMillis();
			handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
		}else {
			titleView.setText(getResources().getString(R.string.fota_check_connect_title));
			String tmpMsg = String.format(getResources().getString(R.string.fota_check_connect_submsg), host.getCurrentDevice().name);
			subMsgView.setText(tmpMsg);
		}

		//button
		continueButton = (Button) viewChild.findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FeatureFlags.mockEnabled)
					Log.d(logTag, "okButton");

				// From settings after a failed update, autoRetry picks the upgrade page by device
				// type, default or model-specific, and without it the generic upgrade page; from
				// settings otherwise, the version check; from pairing, retry or continue according
				// to updateFailed.
				if(host.isFromSettings()) {
					if (updateFailed.equalsIgnoreCase("true")) {
						if(FeatureFlags.autoRetry) {
							if(host.getDeviceType() == host.deviceTypeDefault) {
								host.showFotaUpgrade();
							}else {
								host.showFotaUpgradeForModel();
							}
						}else {
							host.showFotaUpgrade();
						}
					} else {
						host.showFotaCheckVersion();
					}
				}else {
					if(updateFailed.equalsIgnoreCase("true")) {
						host.retryFotaFromPairing();
					}else {
						host.continueFotaFromPairing();
					}
				}
			}
		});

		cancelButton = (Button) viewChild.findViewById(R.id.btn_cancel);
		// In result-check mode the button skips the result rather than cancelling the update, and
		// its click handler below follows the same split.
		if(updateFailed.equalsIgnoreCase("true")) {
			cancelButton.setText(getResources().getString(R.string.setting_skip));
		}else {
			cancelButton.setText(getResources().getString(R.string.pair_cancel));
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(FeatureFlags.mockEnabled)
					Log.d(logTag, "cancelBtn");

				if(updateFailed.equalsIgnoreCase("true")) {
					host.skipFotaResult();
				}else {
					host.cancelFota();
				}
			}
		});


		return viewChild;
	}

	public void doNothing(){
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The result check belongs to this page: its next steps and its socket are dropped when the page goes.
		handler.removeCallbacksAndMessages(null);
		// closeStreams also clears socketConnecting, so a reconnect raised by a worker as the
		// socket closes fails claimConnecting and schedules nothing.
		closeStreams();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Message codes 1 to 6 for the check chain; the switch needs them distinct, and their order
	 * carries no meaning.
	 */
	private final int MSG_CONNECT_WIFI = 1;
	private final int MSG_CHECK_CONNECT = (MSG_CONNECT_WIFI+1);
	private final int MSG_CHECK_GET_IP = (MSG_CHECK_CONNECT+1);
	private final int MSG_CHECK_SOCKET = (MSG_CHECK_GET_IP+1);
    private final int MSG_GET_IP = (MSG_CHECK_SOCKET+1);
    private final int MSG_CONNECT_SOCKET = (MSG_GET_IP+1);

	/**
	 * Made with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * creates the fragment; each case does its blocking work on a new thread that reports back by
	 * sending the next message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getView() == null) return; // a step a worker sent after the page went

			switch (msg.what) {
				case MSG_CONNECT_WIFI:
					if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectCapWiFi");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Resetting retryConnect here makes a missing network get checked in
							// pairs: a check, a 5 s wait, a check that leads here, an immediate
							// check, then another 5 s wait.
							retryConnect = true;
							connectWifi(ssid, password);
						}
					}).start();
					break;

				case MSG_CHECK_CONNECT:
					if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCap");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// step 3.1
							if (firstCheck)
							{
								firstCheck = false;
								// check connect PM
								int ret = checkSsid(ssid); // 1: noconnect, 2: success, 3: different ssid
								// On the first pass a match goes straight to the address step; any
								// other result, a different network (3) included, goes through
								// MSG_CONNECT_WIFI.
								if (ret == 2) { // connect success
									getIpFailCount = 0;
									handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
								} else {
									// connect PM
									handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
								}
							}
							// step 3.2
							else {
								if(checkSsid(ssid) == 2) {
									getIpFailCount = 0;
									handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
								}else {
									// The timeout is only tested when the SSID does not match, so
									// a matching network proceeds to the address step even after
									// 60 seconds.
									if(isTimeout()) {
										handleTimeout();
									}else {
										if(retryConnect) {
											retryConnect = false;
											handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_CONNECT), retryDelayMs);
										}else {
											// connect PM
											handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
										}
									}
								}
							}
						}
					}).start();
					break;

                case MSG_CHECK_GET_IP:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCapforGetip");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 2.1 connected
                            if (checkSsid(ssid) == 2) {
								//get_ip_fail_count
                                if (isGetIpFailed()) {
									// After maxGetIpFailures failed reads, about 3 x 5 s, the
									// chain returns to the SSID check, whose match resets the
									// counter to 0 before reads start again.
									if(isTimeout()) {
										handleTimeout();
									}else {
										// connect PM
										handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
									}
                                }else {
                                    handler.sendMessage(handler.obtainMessage(MSG_GET_IP));
                                }
                            }else {
                                if(isTimeout()) {
                                    handleTimeout();
                                }else {
                                    // connect PM
									handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
                                }
                            }
                        }
                    }).start();
                    break;

                case MSG_CHECK_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "CheckConnectCapforSocket");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
							// No timeout test here: reconnect has just made one, and a lost
							// network goes back through MSG_CONNECT_WIFI, whose later checks test
							// it.
							if(checkSsid(ssid) == 2) {
								handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
							}else {
								//retry connect wifi
								handler.sendMessage(handler.obtainMessage(MSG_CONNECT_WIFI));
							}
                        }
                    }).start();
                    break;

				case MSG_GET_IP:
					if (FeatureFlags.mockEnabled) Log.d("momo", "GetIP");
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(hasIpAddress()) {
								handler.sendMessage(handler.obtainMessage(MSG_CONNECT_SOCKET));
							}else {
								// Each failed read is followed by exactly one MSG_CHECK_GET_IP
								// before the next read, so isGetIpFailed sees every count value.
								getIpFailCount++;
								// retry check get IP after some second
								handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_GET_IP), retryDelayMs);
							}
						}
					}).start();
					break;

                case MSG_CONNECT_SOCKET:
                    if (FeatureFlags.mockEnabled) Log.d("momo", "ConnectSocket");
                    // Kept in the field; the connect, request and read each run on separate
                    // threads started from here.
                    connectThread = new Thread(connectSocketTask);
                    connectThread.start();
                    break;
			}
		}
	};

	// only logs and schedules a connection check
	private void connectWifi(String ssid, String pwd) {
		if (FeatureFlags.mockEnabled)
			Log.d("momo", "connect2WiFi, ssid==>" + ssid + ", pwd==>***");

		// check connect PM
		handler.sendMessage(handler.obtainMessage(MSG_CHECK_CONNECT));
	}

	/**
	 * check connect ssid
	 * @return 1: noconnect, 2: success, 3: different ssid
	 */
	private int checkSsid(String want_ssid) {
		int rc = 1; // 1: noconnect, 2: success, 3: different ssid

		// getSSID wraps the name in double quotes, so every run of quotes is removed, turning
		// "\"Home\"" into Home; an empty result means no Wi-Fi connection and gives 1, and the
		// name compare ignores case.
		String ssid = getCurrentSsid().replaceAll("\"+", "");

		if (FeatureFlags.mockEnabled)
			Log.i("momo", String.format("connect ssid: %s, want to connect ssid: %s", ssid, want_ssid));

		if (!ssid.equalsIgnoreCase("")) {
			if (ssid.equalsIgnoreCase(want_ssid)) {
				rc = 2;
			} else {
				rc = 3;
			}
		}

		return rc;
	}
	
	public String getCurrentSsid() {
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) host
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The SSID is read only while the Wi-Fi network is CONNECTED; in any other state the empty
        // string is returned.
        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            ssid = wifiManager.getConnectionInfo().getSSID();
        }
        return ssid;
    }

    private boolean hasIpAddress() {
        boolean rc = true;
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

        if (FeatureFlags.mockEnabled)
			Log.d("momo", "wifiInfo.getSSID()==>" + wifiInfo.getSSID());

        String ipString = Formatter.formatIpAddress(ip);

        if (FeatureFlags.mockEnabled)
			Log.d("momo", "CheckCanGetIP, ssid==>" + wifiInfo.getSSID() + ", ipAddress==>" + ipString);

        if(ipString.equalsIgnoreCase("0.0.0.0")) {
            return false;
        }
        
        return rc;
    }

    private boolean isGetIpFailed() {
        boolean rc = false;
        if (FeatureFlags.mockEnabled)
			Log.d("momo", "checkGetIPfail, get_ip_fail_count==>" + getIpFailCount);

        // True only at exactly maxGetIpFailures; with the default of 3 it turns true on the third
        // failed read.
        if(getIpFailCount == maxGetIpFailures) {
			rc = true;
		}
        return rc;
    }

	private boolean isTimeout() {
		boolean rc = false;

		// Example: startTime 10 000 ms and now 70 000 ms give 60 000, which meets totalTimeoutMs,
		// so the result is true.
		long time = System.currentTimeMillis() - startTime;
		if (FeatureFlags.mockEnabled)
			Log.d("momo", "checkTotalTimeout, time==>" + time);

		if(time >= totalTimeoutMs) {
			rc = true;
		}

		return rc;
	}

	private void handleTimeout() {
		if (getView() == null) return; // the page went while this check ran
		if (FeatureFlags.mockEnabled)
			Log.d("momo", "handleTimeout");

		// Marks the attempt as finished and failed: FOTA_STATE "5" and IS_DOING_FOTA "false", so a
		// later visit to this page opens in plain mode, then the result page is shown.
		host.setDeviceSetting(host.getSerialNumber(), AppConstants.FOTA_STATE, "5");
		host.setDeviceSetting(host.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
		host.setFotaSuccess(false);
		host.showFotaResult();
	}
    
    protected Socket createSocket2(String ip, int port) {
        SSLSocket socket = null;
        try {         
            Log.d("momo", "getConnection");
            
            // Raw 폴더내 bks 파일을 읽음
            KeyStore keyStore2 = KeyStore.getInstance("BKS");
            InputStream in = host.getResources().openRawResource(R.raw.rootca);
            try {
                keyStore2.load(in, "<KEYSTORE_PASSWORD>".toCharArray());
            } finally {
                // Closing in finally releases the raw resource stream even when load throws.
                in.close();
            }
            TrustManagerFactory tmf2 = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf2.init(keyStore2);
            
            SSLContext context = SSLContext.getInstance("TLS");
            // The only trust source is the BKS store from the rootca raw resource, and no key
            // managers are given, so the server certificate has to chain to an entry in that store
            // and no client certificate is offered.
            context.init(null, tmf2.getTrustManagers(), null);

            SocketFactory factory = context.getSocketFactory();
            socket = (SSLSocket) factory.createSocket();
            // The TCP connect is bounded by socketTimeoutMs (20 s); the TLS handshake itself
            // starts on the first read or write, so certificate errors surface in sendCheckResult
            // or readTask.
            socket.connect(new InetSocketAddress(ip, port), socketTimeoutMs);
            // Each later read throws after 20 s without data, and readTask turns that into
            // reconnect.
            socket.setSoTimeout(socketTimeoutMs);
            
        } catch (GeneralSecurityException ex) {
            // reconnect runs before null is returned; connectSocketTask has already raised
            // socketConnecting, so this call claims it and schedules the next attempt, and the
            // caller only sees null.
            reconnect();
            Log.e("momo", "GeneralSecurityException while creating context: ", ex);
            socket = null;
        } catch (IOException ie) {
            reconnect();
            Log.e("momo", "IOException while creating context: ", ie);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ce) {
                    Log.e("momo", "IOException while closing socket: ", ce);
                }
            }
            socket = null;
        }

        return socket;
    }

	//AES CBC mode
	private static String encryptAes(String SN) {
		// CBC with PKCS5 padding and a fixed IV and key, so one serial number always encrypts to
		// the same Base64 text; NO_WRAP keeps it on one line for the JSON field. Any failure, such
		// as a key whose UTF-8 length is not 16, 24 or 32 bytes, is logged and gives null.
		String ret = null;
		try {
			String initVector = "1234567890123456";
			String secretKey = "<AES_SECRET_KEY>";

			byte[] bInitVec = initVector.getBytes("UTF-8");
			byte[] bSecKey = secretKey.getBytes("UTF-8");
			byte[] bSN = SN.getBytes("UTF-8");

			IvParameterSpec iv = new IvParameterSpec(bInitVec);
			SecretKeySpec skeySpec = new SecretKeySpec(bSecKey, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

			byte[] bEncrypted = cipher.doFinal(bSN);
			ret = Base64.encodeToString(bEncrypted, Base64.NO_WRAP);
		} catch (Exception ex) {
			Log.d("momo", "EncryptAES Exception==>" + ex);
		}

		return ret;
	}

	/**
	 * Left-pads the length with zeros to eight digits, e.g. 93 becomes 00000093 and 1500 becomes
	 * 00001500; lengths of 100 000 000 or more match no branch and give an empty string.
	 */
	private String formatLength(int originalLen) {
		String ret ="";

		if(originalLen < 10) {
			ret = "0000000" + String.valueOf(originalLen);
		}else if(10 <= originalLen && originalLen < 100) {
			ret = "000000" + String.valueOf(originalLen);
		}
		else if(100 <= originalLen && originalLen < 1000) {
			ret = "00000" + String.valueOf(originalLen);
		}
		else if(1000 <= originalLen && originalLen < 10000) {
			ret = "0000" + String.valueOf(originalLen);
		}
		else if(10000 <= originalLen && originalLen < 100000) {
			ret = "000" + String.valueOf(originalLen);
		}
		else if(100000 <= originalLen && originalLen < 1000000) {
			ret = "00" + String.valueOf(originalLen);
		}
		else if(1000000 <= originalLen && originalLen < 10000000) {
			ret = "0" + String.valueOf(originalLen);
		}
		else if(10000000 <= originalLen && originalLen < 100000000) {
			ret = String.valueOf(originalLen);
		}

		return ret;
	}

	private String getServerIp() {
		// The socket host is the DHCP server of the joined Wi-Fi network, formatted from
		// DhcpInfo's int in dotted form.
		final DhcpInfo dhcp = wifiManager.getDhcpInfo();
		String serverIp = Formatter.formatIpAddress(dhcp.serverAddress);
		if (FeatureFlags.mockEnabled)
			Log.d("momo", "getServerIP==>" + serverIp);

		return serverIp;
	}

    Runnable connectSocketTask = new Runnable() {
        
        @Override
        public void run() {
            try
            {
				// Raised before the attempt so that whichever reconnect comes first during it,
				// from createSocket2, sendCheckResult or readTask, can claim it.
				socketConnecting = true;
                socket = createSocket2(getServerIp(), 12345);
                // A null socket means createSocket2 has already called reconnect, so nothing more
                // is done here.
                if(socket != null && socket.isConnected()) {
                    if (FeatureFlags.mockEnabled)
						Log.d("momo", "clientSocket.isConnected()==>" + socket.isConnected());

                    socketConnected = true;
					// send check result cmd
					sendCheckResult();
					// start read check result cmd
                    readThread = new Thread(readTask);
                    // Started right after the request thread, so the write and the wait for the
                    // reply run at the same time.
                    readThread.start();
                }
            } catch (Exception e) {
                Log.e("momo", "Socket=" + e.toString());
                // connect fail, reconnect
                reconnect();
            }
        }
    };

    Runnable readTask = new Runnable() {

        @Override
        public void run() {
            String tmp = "";
            try
            {
                // A reader is built over the socket stream; each line is one reply, and once a
                // reply is handled closeStreams clears socketConnecting, so later read errors and
                // reconnect calls for this socket claim nothing.
                while(socket.isConnected()) {

                        br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                        int rc = -1;
                        while((tmp = br.readLine()) != null) {
                            if (FeatureFlags.mockEnabled)
                                Log.d("momo", "tmp==>" + tmp);

							if (getView() == null) return; // the page went while this read ran
                            if(currentStep == updateResultStep) {
                                    if (FeatureFlags.mockEnabled)
                                        Log.d("momo", "SOCKET_CHECK_UPDATE_RESULT");
                                    
                                    JSONObject jobj = new JSONObject(tmp);
                                    // A line that is not JSON, or lacks a numeric result, throws
                                    // JSONException; the outer catch turns it into reconnect while
                                    // socketConnecting is still set.
                                    rc = jobj.getInt("result");
                                    closeStreams();
                                    // 0 records success and stores the raw reply line for the
                                    // result page; 66 is passed to host.handleUpgradeResult66
                                    // without changing the stored settings; any other value is
                                    // recorded as failure, the same way handleTimeout does.
                                    if (rc == 0) {
                                        //reset fota state
                                        if (FeatureFlags.mockEnabled)
											Log.d("momo", "get update result ok, go step 5, ota done");

                                        host.setDeviceSetting(host.getSerialNumber(), AppConstants.FOTA_STATE, "5");
                                        host.setDeviceSetting(host.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
                                        host.setFotaSuccess(true);

                                        host.setFotaResultData(tmp);
                                        host.showFotaResult();
                                    } else if (rc == 66) {
                                        host.handleUpgradeResult66();
                                    } else {
                                        if (FeatureFlags.mockEnabled)
											Log.d("momo", "get update result fail");

                                        host.setDeviceSetting(host.getSerialNumber(), AppConstants.FOTA_STATE, "5");
                                        host.setDeviceSetting(host.getSerialNumber(), AppConstants.IS_DOING_FOTA, "false");
                                        host.setFotaSuccess(false);
                                        host.showFotaResult();
                                    }
                                }
                            }
                            // Reached when readLine returns null at end of stream; if a reply was
                            // already handled, socketConnecting is false and this call does
                            // nothing.
                            reconnect();
                    }
                } catch (Exception e) {
                Log.e("momo", "Socket=" + e.toString());
                reconnect();
            }
        }
    };
    
    private void closeStreams() {
        // Both flags are cleared at once on the calling thread, while the closing runs on a new
        // thread, so onDestroyView does no socket I/O on its own thread.
        socketConnecting = false;
		socketConnected = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					if (br != null) {
						br.close();
					}
					if (bw != null) {
						bw.close();
					}
					if(socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }

    private void sendCheckResult() {
        if (FeatureFlags.mockEnabled)
			Log.d("momo", "sendCheckResultcmd");

        if (FeatureFlags.mockEnabled)
			Log.d("momo", "sn==>" + host.getSerialNumber());

        // encrypt sn / aes
        final String encryptedSn = encryptAes(host.getSerialNumber());
		// A null result from encryptAes means nothing is sent and the attempt is retried through
		// reconnect.
		if (encryptedSn != null) {
			Thread responseThread = new Thread() {
				@Override
				public void run() {
					JSONObject jobj = null;
					try {
						jobj = new JSONObject();
						jobj.put("action", "check_upgrade_result");
						jobj.put("snkey", encryptedSn);
						jobj.put("deviceid", host.getAndroidId());
					} catch (JSONException e) {
						Log.d("momo", "json fail==>" + e);
						reconnect();
					}

					// The size is the character count of the JSON text; e.g. a 93-character body
					// is preceded by TYPE:JSON;SIZE:00000093, and the body follows with no
					// separator.
					int jlen = jobj.toString().length();
					String slen = formatLength(jlen);

					//send
					try {
						// The writer is kept in bw so closeStreams can close it.
						bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
						bw.write("TYPE:JSON;SIZE:" + slen);
						bw.flush();
						if (FeatureFlags.mockEnabled)
							Log.d("momo", "write");

						bw.write(jobj.toString());
						bw.flush();
					} catch (IOException e) {
						Log.e("momo", "IOException=" + e.toString());
						reconnect();
					}
				}
			};

			responseThread.start();
		}else {
			reconnect();
		}
    }

	/**
	 * Overall budget for the result check, counted from startTime by isTimeout.
	 */
	private int totalTimeoutMs = 60000; // 1 mins
	/**
	 * True from the start of a socket attempt until claimConnecting or closeStreams clears it.
	 */
	private boolean socketConnecting = false;
	/**
	 * Set once the socket is connected; reconnect uses it to retry at once instead of after 5
	 * seconds.
	 */
	private boolean socketConnected = false;
	/**
	 * Used for both the TCP connect timeout and the per-read timeout.
	 */
	private int socketTimeoutMs = 20000; // 20 sec
	private long startTime = 0;
    /**
     * One attempt can fail in several places (create, write, read), each calling this;
     * claimConnecting lets only the first thread to run act. A connection that had been up is
     * retried at once via MSG_CHECK_SOCKET, a failed connect after 5 seconds, and both end in
     * handleTimeout once the budget is spent.
     */
    private void reconnect()
    {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (claimConnecting()) {
					// connect success
					if (socketConnected) {
						socketConnected = false;
						// close socket
						closeStreams();
						// reconnect
						if(isTimeout()) {
							handleTimeout();
						}else {
							// retry connect socket
							handler.sendMessage(handler.obtainMessage(MSG_CHECK_SOCKET));
						}
					} else { // connecting fail
						// close socket
						closeStreams();
						// reconnect
						if(isTimeout()) {
							handleTimeout();
						}else {
							// delay 5 sec

							handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_SOCKET), 5000);
						}
					}
				}
			}
		}).start();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Synchronized test-and-clear: of the reconnect threads racing for one attempt, at most one
	 * gets true, and none do after closeStreams has cleared the flag.
	 */
	private synchronized boolean claimConnecting() {
		if (!socketConnecting) return false;
		socketConnecting = false;
		return true;
	}
}

/*
 * Fetches the gateway list for the current token, then picks the fastest gateway by timing
 * non-blocking TCP connects to each distinct IP on a fixed port. The fastest address is put at the
 * head of the list as an automatic entry, and the list is saved through Configure. The API host is
 * also resolved by DNS first. Whichever address wins, the fastest probe or else the DNS result, is
 * saved as the current IP address, even when the gateway reply is missing.
 */
package com.obtalin.task;

import android.text.TextUtils;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.model.Gateway;
import com.obtalin.model.TokenInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.ResUtils;
import com.task.HttpJsonTask;
import com.utils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**fetch gateway
 */
public class FetchGatewayTask extends HttpJsonTask implements HttpJsonTask.HttpThreadResponseHandler {

	/**
	 * Every probe connects to this port, so the ranking measures TCP connect time only.
	 */
	private static final int CONNECT_PORT = 82;

    public FetchGatewayTask() {
        URLParam param = new URLParam("user._gateway");
        TokenInfo tokenInfo = AppData.getInstance().tokenInfo;
        String token = "";
        // The token from AppData is used unless it is missing or the literal string null. An empty
        // result falls back to the last saved token, and if that is empty too the token parameter
        // is left out.
        if (tokenInfo != null
                && !"null".equals(tokenInfo.token)) {
            token = tokenInfo.token;
        }

        if (TextUtils.isEmpty(token)) {
            token = Configure.getInstance().getLastToken();
        }
        if (!TextUtils.isEmpty(token)) {
            param.putString("token", "" + token);
        }
        String body = param.buildEncodedQuery(false);
        method = "POST";
        this.params = body;
        setThreadResponseHandler(this);
    }

    @Override
    public void onResponse(int flags, int response, JSONObject json) {
		String ipAddress = null;
		try {
			// Resolved before the reply is examined, so this address can still be saved at the end
			// when the reply has no gateway data.
			ipAddress = InetAddress.getByName(com.obtalin.url.URLConst.host()).getHostAddress();
			LogUtils.logPrint("FetchGatewayTask", "ipAddress:" + ipAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			LogUtils.logPrint("FetchGatewayTask", "ipAddress: UnknownHostException");
		}

        if (json != null) {
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
				ArrayList<Gateway> gatewayList = Gateway.listFromJson(data);
				if (gatewayList.size() > 0) {
					String bestIpAddress = null;
					// The set removes repeated IPs, so gateways that share an address are probed
					// once; probe order follows the set, not the list.
					HashSet<String> allIps = new HashSet<>();
					for (Gateway gateway : gatewayList) {
						allIps.add(gateway.ip);
					}
					ArrayList<InetAddress> gatewayAddresses = new ArrayList<>();
					for (String ip : allIps) {
						// Entries that do not parse as dotted IPv4 come back null and are not
						// probed.
						InetAddress inetAddress = toInetAddress(ip);
						if (inetAddress != null) {
							gatewayAddresses.add(inetAddress);
						}
					}
					List<PingResult> results = pingForBest(gatewayAddresses);
					// Results hold only completed connects, and sorting puts the shortest connect
					// time first.
					if (results.size() > 1) {
						Collections.sort(results);
					}
					if (results.size() > 0) {
						bestIpAddress = results.get(0).address.getAddress().getHostAddress();
					}
					LogUtils.logDebug("FetchGatewayTask", "pingForBest:" + bestIpAddress);

					// Fallback order: fastest probe, then the DNS address, then the last saved
					// address. In that last case ipAddress stays empty, so nothing is saved again
					// below.
					if (TextUtils.isEmpty(bestIpAddress)) {
						if (TextUtils.isEmpty(ipAddress)) {
							bestIpAddress = Configure.getInstance().getLastIpAddress();
						} else {
							bestIpAddress = ipAddress;
						}
					} else {
						// A successful probe replaces the DNS address as the one saved at the end.
						ipAddress = bestIpAddress;
					}
					// The automatic entry goes in at index 0, ahead of the original gateways,
					// which stay in the list.
					gatewayList.add(0, new Gateway(ResUtils.getString(R.string.gateway_auto), bestIpAddress));
					Configure.getInstance().saveGatewayList(gatewayList);
				}
            }
        }

		if (!TextUtils.isEmpty(ipAddress)) {
			Configure.getInstance().saveIpAddress(ipAddress);
		}
    }

    private static InetAddress toInetAddress(String addr) {
        InetAddress iAddr = null;
        try {
			byte[] b = new byte[4];
			String[] ss = addr.split("\\.");
			for (int i = 0; i < 4; i++) {
				b[i] = (byte) (Integer.parseInt(ss[i]) & 0xff);
			}
			iAddr = InetAddress.getByAddress(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iAddr;
    }

    /**
     * Opens one non-blocking channel per address. Connects that finish at once are recorded
     * directly, and the rest are registered with one selector and collected as they complete. A
     * channel that fails to open or connect is left out of the results.
     */
    private static List<PingResult> pingForBest(List<InetAddress> addresses) {
        List<PingResult> results = new ArrayList<>();
        if (addresses.size() > 0) {
            try {
                InetSocketAddress address;
                Selector selector = Selector.open();
                int connectCount = 0;
                for (InetAddress inetAddress : addresses) {
                    PingResult ping = new PingResult();
					// Stays at this value only for probes that never finish, and those never reach
					// the results list.
					ping.endTime = Long.MAX_VALUE;
                    address = new InetSocketAddress(inetAddress, CONNECT_PORT);
                    ping.address = address;
                    try {
                        ping.channel = SocketChannel.open();
                        ping.channel.configureBlocking(false);
                        // Taken just before connect, so elapsed time covers only the connect
                        // attempt.
                        ping.startTime = System.currentTimeMillis();
                        if (ping.channel.connect(address)) {
                            ping.endTime = System.currentTimeMillis();
							ping.channel.close();
							results.add(ping);
							LogUtils.logDebug("FetchGatewayTask", "connect finish before select:%s", address.getAddress().getHostAddress());
                        } else {
                            ping.channel.register(selector, SelectionKey.OP_CONNECT, ping);
							++connectCount;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (ping.channel != null) {
                            try {
                                ping.channel.close();
                            } catch (Exception ignored) {
							}
                        }
                    }
                }
                while (connectCount > 0) {
					try {
						// Waits up to 20 seconds for any pending connect. A select that returns
						// nothing ends the loop and drops all still-pending probes.
						if (selector.select(20000) > 0) {
                            Set<SelectionKey> selectedKeys = selector.selectedKeys();
                            Iterator<SelectionKey> iterator = selectedKeys.iterator();
                            SelectionKey key;
                            SocketChannel channel;
                            while (iterator.hasNext()){
                                key = iterator.next();
                                // Removing the key from the selected set keeps the next select
                                // from handing it back a second time.
                                iterator.remove();
                                PingResult ping = (PingResult) key.attachment();
                                channel = (SocketChannel) key.channel();
								try {
									if (channel.finishConnect()) {
										key.cancel();
										ping.endTime = System.currentTimeMillis();
										channel.close();
										results.add(ping);
										LogUtils.logDebug("FetchGatewayTask", "select finish:%s,time:%d", ping.address.getAddress().getHostAddress(), (ping.endTime - ping.startTime));
									}
								} catch (IOException e) {
									LogUtils.logDebug("FetchGatewayTask", "select exception:%s", ping.address.getAddress().getHostAddress());
									channel.close();
								}
								// Counts down once for each selected key, success or failure, so
								// the loop ends when every registered probe has reported.
								--connectCount;
                            }
                        } else {
							LogUtils.logPrint("FetchGatewayTask", "select timeout");
							// stop waiting for the remaining connections
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				selector.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Orders probes by elapsed time, endTime minus startTime, from smallest to largest. For
     * example, 30 ms against 120 ms gives -1, so 30 ms sorts first. Returning the sign rather than
     * casting the long difference to int avoids truncating large gaps.
     */
    public static final class PingResult implements Comparable {
        public InetSocketAddress address;
        public SocketChannel channel;
        public long startTime;
        public long endTime;

        @Override
        public int compareTo(Object o) {
			PingResult target = (PingResult) o;
			long currentTime = endTime - startTime;
			long targetTime = target.endTime - target.startTime;
            long usedTime = currentTime - targetTime;
            if (usedTime > 0)
                return 1;
            else if (usedTime < 0)
                return -1;
            else
                return 0;
        }
    }
}

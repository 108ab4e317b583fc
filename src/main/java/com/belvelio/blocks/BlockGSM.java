/*
 * Defines a block that reports its coordinates and a player name to a remote service. This happens
 * after the superclass g handler with PLACED_URL, and before the superclass a(yc,...) handler with
 * REMOVED_URL, each only when world.I is false. sendAsyncRequest reads the player name on the
 * calling thread, then builds and sends a GET request on a new thread, so the network wait never
 * blocks the caller.
 */
package com.belvelio.blocks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import unnamed.agi;
import unnamed.amq;
import unnamed.qx;
import unnamed.yc;

public class BlockGSM extends amq {
	public static final String PLACED_URL = "https://gsm.host.example/?request=registerBTS";
	public static final String REMOVED_URL = "https://gsm.host.example/?request=deleteBTS";

	public BlockGSM(int id) {
		super(id, agi.f);
		b("gsm");
		setTextureFile("/com/belvelio/textures/textures.png");
		cl = 3;
	}

	@Override
	public void g(yc world, int x, int y, int z) {
		super.g(world, x, y, z);
		if (!world.I)
			sendAsyncRequest(PLACED_URL, x, y, z, world.a(x, y, z, -1.0D));
	}

	@Override
	public void a(yc world, int x, int y, int z, int blockId, int metadata) {
		if (!world.I)
			sendAsyncRequest(REMOVED_URL, x, y, z, world.a(x, y, z, -1.0D));
		// The coordinates and player are read before super.a runs, so the request carries only
		// values captured at this point.
		super.a(world, x, y, z, blockId, metadata);
	}

	private void sendAsyncRequest(final String targetURL, final int x, final int y, final int z, qx nearest) {
		// With no player in the world there is no nearest one, and the player name is null.
		final String player = nearest == null ? null : nearest.bR;
		(new Thread(new Runnable() {
			public void run() {
				try {
					// String.valueOf turns a null player into the text null before encoding, and
					// the coordinates go in as plain decimal integers. Example: 10, 64, -3 gives
					// &x=10&y=64&z=-3.
					String fullUrl = targetURL + "&x=" + x + "&y=" + y + "&z=" + z + "&player="
							+ URLEncoder.encode(String.valueOf(player), "UTF-8");
					URL url = new URL(fullUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();

					connection.setRequestMethod("GET");
					// Each phase is capped at 5 seconds, so a stalled host ends the thread with an
					// exception that the catch swallows.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);

					// getInputStream sends the request, and the loop reads the response to its
					// end.
					BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					StringBuilder sb = new StringBuilder();
					String output;
					while ((output = br.readLine()) != null) {
						sb.append(output);
					}
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		})).start();
	}
}

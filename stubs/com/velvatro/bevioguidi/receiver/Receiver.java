/*
 * Stand-in for the TV receiver application, another program that can't be had here. While it
 * runs it keeps the users and their drink counts in memory and answers the app's requests from
 * them, as ../shared/protocol.md sets out; the keys are written into its own code.
 */
package com.velvatro.bevioguidi.receiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Receiver {
	private static final String[] USER_KEYS = {"username", "age", "sex", "weight", "food"};
	/** Pixels of a preview bar for each drink, and of each bar's row. */
	private static final int BAR = 10;

	private final List<JSONObject> mUsers = new ArrayList<JSONObject>();
	private final Map<String, LinkedHashMap<String, Integer>> mDrinks =
			new HashMap<String, LinkedHashMap<String, Integer>>();

	/**
	 * Handles one request and returns the reply, or null where there is none: for the requests
	 * that only change the state, for unknown keys and for malformed messages.
	 */
	public String answer(String message) {
		try {
			JSONObject request = new JSONObject(message);
			if (request.has("getusers")) {
				JSONArray users = new JSONArray();
				for (JSONObject user : mUsers) {
					users.put(new JSONObject().put("username", user.getString("username")));
				}
				return reply("userslist", users);
			}
			String key = request.keys().next();
			JSONObject data = request.getJSONArray(key).getJSONObject(0);
			String name = data.optString("username");
			JSONObject user = find(name);
			Map<String, Integer> drinks = mDrinks.get(name);
			switch (key) {
			case "createuser":
				if (user != null) {
					return reply("usererror", new JSONArray().put(new JSONObject().put("username", name)));
				}
				mUsers.add(user(data));
				mDrinks.put(name, new LinkedHashMap<String, Integer>());
				return null;
			case "modifyuser":
				String oldName = data.getString("oldusername");
				JSONObject old = find(oldName);
				if (old != null) {
					mUsers.set(mUsers.indexOf(old), user(data));
					mDrinks.put(name, mDrinks.remove(oldName));
				}
				return null;
			case "deleteuser":
				mUsers.remove(user);
				mDrinks.remove(name);
				return null;
			case "getmoduserdata":
				return user == null ? null : reply("moduserlist", new JSONArray().put(user));
			case "add_drink":
			case "del_drink":
				if (drinks != null) {
					String drink = data.getString("drink");
					Integer count = drinks.get(drink);
					int changed = (count == null ? 0 : count) + (key.equals("add_drink") ? 1 : -1);
					if (changed > 0) {
						drinks.put(drink, changed);
					} else {
						drinks.remove(drink);
					}
				}
				return null;
			case "get_drinks":
				JSONArray list = new JSONArray();
				if (drinks != null) {
					for (Map.Entry<String, Integer> drink : drinks.entrySet()) {
						list.put(new JSONObject().put("drink", drink.getKey())
								.put("no_drink", String.valueOf(drink.getValue())));
					}
				}
				return reply("drinkslist", list);
			case "getimageprev":
				return reply("imgdataprev", new JSONArray().put(new JSONObject().put("imgstring",
						"data:image/png;base64," + Base64.getEncoder().encodeToString(preview()))));
			default:
				return null;
			}
		} catch (JSONException | IOException | RuntimeException e) {
			return null;
		}
	}

	private static String reply(String key, JSONArray value) throws JSONException {
		return new JSONObject().put(key, value).toString();
	}

	private JSONObject find(String name) throws JSONException {
		for (JSONObject user : mUsers) {
			if (user.getString("username").equals(name)) {
				return user;
			}
		}
		return null;
	}

	private static JSONObject user(JSONObject data) throws JSONException {
		JSONObject user = new JSONObject();
		for (String key : USER_KEYS) {
			user.put(key, data.getString(key));
		}
		return user;
	}

	private int total(JSONObject user) throws JSONException {
		int total = 0;
		for (int count : mDrinks.get(user.getString("username")).values()) {
			total += count;
		}
		return total;
	}

	/**
	 * The screen in small: one bar a user, in creation order, BAR pixels long for each drink.
	 */
	private byte[] preview() throws JSONException, IOException {
		int longest = 1;
		for (JSONObject user : mUsers) {
			longest = Math.max(longest, total(user));
		}
		BufferedImage image = new BufferedImage(BAR * longest, BAR * Math.max(1, mUsers.size()),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.ORANGE);
		for (int i = 0; i < mUsers.size(); i++) {
			graphics.fillRect(0, BAR * i + 1, BAR * total(mUsers.get(i)), BAR - 2);
		}
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}

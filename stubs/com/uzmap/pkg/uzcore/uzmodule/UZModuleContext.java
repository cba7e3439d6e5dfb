// Stand-in for the hybrid app engine that hosts these modules: one call from a page, made by the
// host from the call's JSON parameters and the page's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.function.Consumer;

import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject mParams;
	private final Consumer<JSONObject> mCallback;

	public UZModuleContext(JSONObject params, Consumer<JSONObject> callback) {
		mParams = params;
		mCallback = callback;
	}

	public boolean isNull(String name) {
		return mParams.isNull(name);
	}

	public int optInt(String name) {
		return mParams.optInt(name);
	}

	public boolean optBoolean(String name) {
		return mParams.optBoolean(name);
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public JSONObject optJSONObject(String name) {
		return mParams.optJSONObject(name);
	}

	/** Hands ret to the page's callback; delete says the callback is used no more. */
	public void success(JSONObject ret, boolean delete) {
		// Ignores delete, unlike the host engine, where delete true drops the callback so later
		// calls reach nothing.
		mCallback.accept(ret);
	}
}

/*
 * Builds and signs each request on the first getUrl. The URL comes from a base, module and API
 * name. The request object itself is serialized with Gson inside a payload that adds platform, app
 * version and a uc record; that JSON is stored under params and its signature under sign.
 * Transient and static fields stay out of the JSON, so the subclass fields become the body.
 */
package com.evtalor.threebears.model.request;

import android.text.TextUtils;

import com.evtalor.framework.model.HttpRequest;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.http.SignOverdueException;
import com.evtalor.threebears.system.HttpSignSystem;
import com.evtalor.threebears.system.PlayerConfig;
import com.evtalor.threebears.system.SearchHistoryManager;
import com.google.gson.Gson;

public class BaseRequest extends HttpRequest {
	/**
	 * Resolved once when the class is initialized and shared by all instances.
	 */
	public static final transient PlayerConfig sSystemConfig =
			ServiceLocator.getInstance()
			.getSystem(PlayerConfig.class);

	public static final transient HttpSignSystem sHttpSignManager = ServiceLocator.getInstance().getSystem(HttpSignSystem.class);

	private transient String mModule;

	private transient String mApi;

	private transient String mBaseUrl;

	private transient String mUrlParamsFlag = "params";

	private transient String mUrlSign = "sign";

	private static final transient Gson GSON = new Gson();

	public BaseRequest(String baseUrl, String apiModule, String apiName) {
		mBaseUrl = baseUrl;
		mModule = apiModule;
		mApi = apiName;
		setApiName(mApi);
	}

	public BaseRequest(String apiModule, String apiName) {
		this(null, apiModule, apiName);
	}

	/**
	 * Must be called before the first successful getUrl, because the built URL and params are not
	 * rebuilt after that.
	 */
	public void setApi(String api) {
		mApi = api;
	}

	/**
	 * Object will be set to JSON first, then signed; done on first access.
	 * @return request url, or null when signing failed
	 */
	@Override
	public String getUrl() {
		String s = super.getUrl();
		if (TextUtils.isEmpty(s)) {
			try {
				signParams();
			} catch (SignOverdueException e) {
				e.printStackTrace();
				setUrl(null);
				return null;
			}
			s = super.getUrl();
		}
		return s;
	}

	private HttpRequest signParams() throws SignOverdueException {
		setUrlFromParts(mBaseUrl, mModule, mApi);

		String uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getRecord(2);
		if (TextUtils.isEmpty(uc)) uc = ServiceLocator.getInstance().getSystem(SearchHistoryManager.class).getRecord(0);

		// Get data to sign
		SignPayload signPayload = new SignPayload();
		signPayload.data = this;
		signPayload.platform = "android";
		signPayload.version = sSystemConfig.appVersion;
		signPayload.uc = uc;
		String data = GSON.toJson(signPayload);
		getParams().put(mUrlParamsFlag, data);

		// Get sign
		String sign = sHttpSignManager.sign(data);
		// At this point params is already stored but sign is not. getUrl then clears the URL and
		// returns null.
		if (TextUtils.isEmpty(sign)) {
			throw new SignOverdueException();
		}

		getParams().put(mUrlSign, sign);
		return this;
	}

	public class SignPayload {
		public Object data;
		public String version;
		public String platform;
		public String uc;
	}

	private void setUrlFromParts(String baseUrl, String moduleName, String apiName) {
		// Nothing is inserted after the base, so a custom base needs a trailing slash: base B/,
		// module User and API giftList give B/User/giftList.
		baseUrl = TextUtils.isEmpty(baseUrl) ? "https://api.example/Api/" : baseUrl;

		String path = baseUrl + moduleName + "/" + apiName;
		setUrl(path);
	}

}

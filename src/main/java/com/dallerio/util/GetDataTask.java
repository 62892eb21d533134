/*
 * Runs a web-service call off the UI thread and can route it through a per-user cache held by
 * CacheDataUtils. doInBackground picks a path by cacheMode: 0 fetches over the network, 1 prefers
 * a stored entry and fetches when it is absent or empty, and 2 drops the entry, fetches and stores
 * the result again. Subclasses supply onPreExecute and onPostExecute, which receive the JSON
 * string.
 */
package com.dallerio.util;

import android.os.AsyncTask;

import java.util.Map;

/**
 *  获取Web service数据，包含两种类型，1 是不需要缓存，2 需要缓存
 * 
 */
public abstract class GetDataTask extends AsyncTask<Void, Void, String> {

	private String jsonStr;// json
	private String methodName;// 方法名字
	private String paramName;// 方法命名空间
	/**
	 * This is null unless the four-argument constructor sets it, and it is passed as is to each
	 * HttpURLTools.getInternet call.
	 */
	private String selectWsUrl = null;

	private int cacheMode = 0;// 是否从缓存读取数据
	private String userId = "";// 用户id

	/**
	 * @param jsonStr
	 *            json
	 * @param methodName
	 *            方法名字
	 * @param paramName
	 *            方法命名空间
	 */
	public GetDataTask(String jsonStr, String methodName, String paramName) {
		super();
		this.jsonStr = jsonStr;
		this.methodName = methodName;
		this.paramName = paramName;
	}

	/**
	 * GetDataTask构造方法
	 * 
	 * @param jsonStr
	 *            json
	 * @param methodName
	 *            方法名字
	 * @param paramName
	 *            方法命名空间
	 * @param cacheMode
	 *            是还是否从缓存读取数据，0从网络获取，1从缓存获取，2清除缓存后从网络获取
	 * @param userId
	 *            key的一部分（唯一的key，每一个请求对应的标示），用以区分用户
	 */
	public GetDataTask(String jsonStr, String methodName, String paramName,
			int cacheMode, String userId) {
		super();

		this.jsonStr = jsonStr;
		this.methodName = methodName;
		this.paramName = paramName;
		this.cacheMode = cacheMode;
		this.userId = userId;
	}
	
	/**
	 * In this constructor cacheMode stays 0 and userId stays empty, so the task always goes to the
	 * network and never stores its result.
	 */
	public GetDataTask(String jsonStr, String methodName, String paramName,String selectWsUrl) {
		super();
		this.jsonStr = jsonStr;
		this.methodName = methodName;
		this.paramName = paramName;
		this.selectWsUrl = selectWsUrl;
	}

	/**
	 * Declared abstract again so that every subclass must provide its own UI-thread setup.
	 */
	@Override
	protected abstract void onPreExecute();

	/**
	 * 执行的过程。 cacheMode为0 则从网络获取数据，为1 则优先从缓存获取，为2 则清除缓存后重新获取
	 * 返回WebService获取到的json数据
	 * 获取缓存cd 从缓存类中获取值cacheMap
	 */
	@Override
	protected String doInBackground(Void... params) {
		// Returned as is when cacheMode is none of 0, 1 or 2.
		String json = "";

		CacheDataUtils cd = CacheDataUtils.getInstance();
		Map<String, String> cacheMap = cd.getCacheMap();

		// This runs in every mode, 0 included, before any cache key is built from cd.getUserId().
		cd.setUserId(userId);

		// 0 不需要采用缓存。即为网络下载数据。
		if(cacheMode == 0){
			json = HttpURLTools.getInternet(methodName, jsonStr, paramName,selectWsUrl);
		} else if (cacheMode == 1) {
			// 1:从缓存中读取数据
			if (userId == cd.getUserId()) {
				// 1.1 如果缓存中有当前的用户的数据则读取
				if (cacheMap.containsKey(methodName + cd.getUserId())) {
					// 如果缓存中读取的值为空。则重新读取网络。并添加到缓存
					// 否则就从缓存中读取数据
					if (cacheMap.get(methodName + cd.getUserId()).equals("")) {
						// Reached when the stored entry exists but is an empty string; that counts
						// as a miss, so the network result is stored in its place.
						String jsonString = HttpURLTools.getInternet(methodName,
								jsonStr, paramName,selectWsUrl);
						// Keys join methodName and cd.getUserId() with no separator: if
						// cd.getUserId() returns 42, the method getList is stored under getList42.
						cd.setCacheMap(methodName + cd.getUserId(), jsonString);
					}
					// The value is read back from cacheMap instead of being taken from jsonString.
					json = cacheMap.get(methodName + cd.getUserId());
				} else {
					// 否则重新从网络下载，并添加到缓存
					String jsonString = HttpURLTools.getInternet(methodName,
							jsonStr, paramName,selectWsUrl);
					cd.setCacheMap(methodName + cd.getUserId(), jsonString);
					json = jsonString;
				}
			} else {
				String jsonString = HttpURLTools.getInternet(methodName,
						jsonStr, paramName,selectWsUrl);
				cd.setCacheMap(methodName + cd.getUserId(), jsonString);
				json = jsonString;
			}
		} else if (cacheMode == 2) {
			// 删除缓存中当前用户的数据。并用WebService获取，并添加到缓存中
			if (cacheMap.containsKey(methodName + cd.getUserId())) {
				// The containsKey check guards the removal; the fresh result is stored afterwards
				// whether or not an entry existed.
				cacheMap.remove(methodName + cd.getUserId());
			}
			String jsonString = HttpURLTools.getInternet(methodName,
					jsonStr, paramName,selectWsUrl);
			cd.setCacheMap(methodName + cd.getUserId(), jsonString);
			json = jsonString;
		}
		// 返回网络或缓存中获取的json数据
		return json;
	}

	@Override
	protected abstract void onPostExecute(String result);

}

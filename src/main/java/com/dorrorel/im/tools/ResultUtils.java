/*
 * Decodes server JSON with Gson. getResult parses a ResultModel, and getSubResult parses that
 * model's result field again as a ResultSubModel. Any exception, including a null outer model,
 * yields null.
 */
package com.dorrorel.im.tools;

import com.dorrorel.im.model.ResultModel;
import com.dorrorel.im.model.ResultSubModel;
import com.google.gson.Gson;

public class ResultUtils {
	
	public ResultModel getResult(String json) {
		Gson gson = new Gson();
		ResultModel obj = null;
		try {
			obj = gson.fromJson(json, ResultModel.class);
		} catch (Exception e) {

		}
		return obj;
	}

	public ResultSubModel getSubResult(String json) {
		Gson gson = new Gson();
		ResultSubModel obj = null;
		try {
			ResultModel re = getResult(json);
			obj = gson.fromJson(re.result, ResultSubModel.class);
		} catch (Exception e) {

		}
		return obj;
	}
}

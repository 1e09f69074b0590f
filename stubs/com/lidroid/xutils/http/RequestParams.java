/* Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): the form fields of a request, in the order added. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The fields as name/value pairs. */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}

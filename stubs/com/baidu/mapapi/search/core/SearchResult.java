// Stand-in for the Baidu Map SDK (com.baidu.mapapi): the common part of a search result. The
// stand-in's searches do not fail.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}

/*
 * An empty serializable bean; only a successful decode of it carries meaning.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Answer to binding a watch. Nothing of it is read: a decoded answer means the watch was added.
 */
public class AddWatchEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;
}

/*
 * Empty serializable type with no fields; it exists only as the target type when the code
 * request's answer is decoded.
 */
package com.torveren.www.bean;

import java.io.Serializable;

/**
 * Answer to the verification code request. Nothing of it is read: a decoded answer means the code
 * was sent.
 */
public class GetverfycodeEntity implements Serializable {
	private static final long serialVersionUID = 3039468490473550773L;
}

/*
 * Sorts voice messages ascending by send time and breaks ties by message id, so equal times still
 * give one fixed order; Integer.compare avoids the overflow a subtraction could cause.
 */
package com.torveren.comparator;

import com.torveren.www.bean.UnReadAudioMsgEntity;

import java.util.Comparator;

/**
 * Orders voice messages by send time, oldest first (the newest is the last row); equal times by message id.
 */
public class UnReadAudioMsgEntityComparator implements Comparator<UnReadAudioMsgEntity> {

	@Override
	public int compare(UnReadAudioMsgEntity lhs, UnReadAudioMsgEntity rhs) {
		int c = Integer.compare(lhs.getAudiosendtimeEx(), rhs.getAudiosendtimeEx());
		if (c != 0) {
			return c;
		}
		return Integer.compare(lhs.getAudiomsgId(), rhs.getAudiomsgId());
	}
}

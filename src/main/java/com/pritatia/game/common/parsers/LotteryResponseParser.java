/*
 * Pull-parses the stream into the object createResponse returns, which a subclass can override to
 * supply a wider response type. Any exception while parsing becomes a null result.
 */
package com.pritatia.game.common.parsers;

import android.util.Xml;

import com.pritatia.game.common.responses.LotteryResponse;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads &lt;lottery&gt;&lt;result&gt;..&lt;/result&gt;&lt;resultDesc&gt;..&lt;/resultDesc&gt;&lt;/lottery&gt;.
 */
public class LotteryResponseParser {
	public LotteryResponse createResponse() {
		return new LotteryResponse();
	}

	/** Null when the stream is not such a document. */
	public LotteryResponse parse(InputStream in) {
		LotteryResponse response = createResponse();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			boolean inLottery = false;
			// Only start tags matter. result and resultDesc are read wherever they appear, and a
			// later tag of the same name overwrites the earlier value.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("lottery".equals(name)) {
					inLottery = true;
				} else if ("result".equals(name)) {
					// A non-numeric result throws NumberFormatException, which the catch turns
					// into null.
					response.setResult(Integer.parseInt(parser.nextText().trim()));
				} else if ("resultDesc".equals(name)) {
					response.setResultDesc(parser.nextText());
				}
			}
			// A document without a lottery element gives null, even when result tags were read.
			return inLottery ? response : null;
		} catch (Exception e) {
			return null;
		}
	}
}

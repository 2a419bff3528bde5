/*
 * Sends report requests tagged with the offer id read from the plugin data singleton. The
 * constructor points all three report URLs at one log cgi, and addLogKey then sends one key per
 * call. Both do nothing when the offer id is empty.
 */
package app.report;

import android.text.TextUtils;

import com.tencent.midas.data.APPluginDataInterface;

import net.ReportSender;

/**
 * 以offerid为标签的上报cgi
 */
public class OfferReporter extends ReportSender {
	public OfferReporter() {
		String offerId = APPluginDataInterface.singleton().getOfferId();
		if (TextUtils.isEmpty(offerId)) {
			return;
		}

		// The offer id is inserted as is, with no URL encoding.
		String reportCgi = String.format("/cgi-bin/log_data.fcg?offer_id=%s", offerId);
		setReportUrls(reportCgi, reportCgi, reportCgi);
	}

	public void addLogKey(String logKey) {
		if (logKey.equals("")) {
			return;
		}
		String offerId = APPluginDataInterface.singleton().getOfferId();
		if (TextUtils.isEmpty(offerId)) {
			return;
		}
		// Clearing first makes each report carry only this key, with an empty value, instead of
		// keys from earlier calls.
		request.params.clear();
		request.params.put(logKey, "");
		sendReport();
	}
}

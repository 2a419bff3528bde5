/*
 * A report task whose callbacks only log a fixed message when a response arrives. Start, progress
 * and failure are ignored, and the constructor passes its arguments to ReportTask unchanged.
 */
package app.report;

import com.tencent.midas.comm.APLog;

import java.util.HashMap;

import net.ReportTask;
import net.ResponseHandler;
import net.Session;
import net.RequestContext;

public class ReportBase extends ReportTask {
	public ReportBase(Session session, RequestContext context, HashMap map, String payChannel) {
		super(session, context, map, payChannel);
	}
	
	/*
	 * 处理上报回包
	 */
	private void logReportOk(byte[] response, ResponseHandler responseHandler) {
		// The response bytes and handler are not read, so any reply counts as success here.
		String logMsg = "report ok";
		APLog.i("MidasPlugin.jar APDataReportAns", logMsg);
	}
	
	/*
	 * 回调
	 */
	@Override
	public void onStart(ResponseHandler responseHandler) {
		return;
	}
	
	@Override
	public void onResponse(byte[] response, ResponseHandler responseHandler) {
		logReportOk(response, responseHandler);
	}
	@Override
	public void onProgress(byte[] response, int count, long index, ResponseHandler responseHandler) {
		return;
	}
	
	@Override
	public void onFailure(ResponseHandler responseHandler) {
		// A failed report is dropped silently, with no log or retry in this class.
		return;
	}
}

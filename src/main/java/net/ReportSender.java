package net;

import app.report.ReportBase;

import com.tencent.ysdk.shell.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends request.params to the report urls in the background: the first url, and the next ones in
 * turn only while a send fails. Without urls nothing is sent.
 */
public class ReportSender {

    protected final RequestContext request = new RequestContext();
    private final List<String> reportUrls = new ArrayList<String>();

    protected void setReportUrls(String url, String backupUrl, String lastUrl) {
        reportUrls.clear();
        reportUrls.add(url);
        reportUrls.add(backupUrl);
        reportUrls.add(lastUrl);
    }

    public void sendReport() {
        if (reportUrls.isEmpty()) {
            return;
        }
        final List<String> urls = new ArrayList<String>(reportUrls);
        final HashMap<String, String> params = new HashMap<String, String>(request.params);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Session session = new Session();
                for (String url : urls) {
                    RequestContext context = new RequestContext();
                    context.url = url;
                    if (new ReportBase(session, context, params, "").run()) {
                        return;
                    }
                }
            }
        });
    }
}

package com.galmefen.piano.keyboard.logs;

import bolts.Continuation;
import bolts.Task;

import app.logging.ParseLogTree;

import com.parse.ParseInstallation;

/**
 * Queues one log report per completed installation task; nothing is sent here, the report only
 * joins reporter.pendingReports.
 */
public final class InstallationLogReporter implements Continuation {
    public final int $statusCode;
    public final ParseLogTree $reporter;
    public final String $message;
    public final String $source;

    public InstallationLogReporter(int statusCode, ParseLogTree reporter, String message, String source) {
        this.$statusCode = statusCode;
        this.$reporter = reporter;
        this.$message = message;
        this.$source = source;
    }

    @Override
    public final Object then(Task task) {
        // The cast runs before the isFaulted() check, so the result must be a ParseInstallation or null in
        // every case.
        ParseInstallation installation = (ParseInstallation) task.getResult();
        // a failed task or a missing installation reports an empty id
        String installationId = task.isFaulted() || installation == null ? null : installation.getInstallationId();
        ParseLogTree reporter = this.$reporter;
        // The same id fills both id slots of the report, and a null id becomes "" in both.
        ParseLogTree.Report report = new ParseLogTree.Report(reporter.appVersion, reporter.deviceInfo, installationId == null ? "" : installationId, installationId == null ? "" : installationId, this.$statusCode, this.$message, this.$source);
        reporter.pendingReports.add(report);
        return null;
    }
}

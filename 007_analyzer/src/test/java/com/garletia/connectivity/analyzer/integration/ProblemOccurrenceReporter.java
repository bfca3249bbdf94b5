/*
 * A Revapi reporter that turns each reported Difference into a ReportedDifference, built from its
 * code and its "path", "oldValue" and "newValue" attachments, and logs it. The collected list is
 * what the tests compare against.
 */
package com.garletia.connectivity.analyzer.integration;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.revapi.AnalysisContext;
import org.revapi.Difference;
import org.revapi.Report;
import org.revapi.Reporter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProblemOccurrenceReporter implements Reporter
{
    /**
     * Log output goes to the logger named "Problem".
     */
    private static final Logger LOG = LoggerFactory.getLogger("Problem");

    @Override
    public String getExtensionId()
    {
        return "problemOccurrenceReporter";
    }

    @Override
    public Reader getJSONSchema()
    {
        return null;
    }

    @Override
    public void initialize(AnalysisContext properties)
    {

    }

    /**
     * This list grows across every report this instance receives, in the order the reports arrive.
     */
    private final List<ReportedDifference> reportedDifferences = new ArrayList<>();

    @Override
    public void report(Report report)
    {
        for (Difference d : report.getDifferences())
        {
           // Attachments are cast to String; a missing attachment becomes null in the recorded
           // difference.
           reportedDifferences.add(new ReportedDifference(d.code, (String) d.attachments.get("path"), (String) d.attachments.get("oldValue"), (String) d.attachments.get("newValue")));
            String oldE = report.getOldElement() == null ? "<none>" : report.getOldElement().getFullHumanReadableString();
            String newE = report.getNewElement() == null ? "<none>" : report.getNewElement().getFullHumanReadableString();

            LOG.info("[" + d.code + "] old: " + oldE + ", new: " + newE + ", " + d.classification + ", " + d.description);

        }
    }

    @Override
    public void close()
    {

    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ReportedDifference> getReportedDifferences()
    {
        return reportedDifferences;
    }
}

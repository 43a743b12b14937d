/*
 * Counts the errors and warnings that apply to a model object and keeps one message for tooltips.
 * createProblemReport filters a problem array by unit name when a unit is given, and creates a
 * report only once a problem is accepted, so null means no problem matched.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.adapters;

import com.ti.ccstudio.grace.adapters.IProblemReport;

import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.elements.Problem;

/**
 * This class implements IProblemReport
 * 
 */
public class ProblemReport implements IProblemReport {
    /**
     * Public counters filled in directly by createProblemReport.
     */
    public int numberofErrors;
    public int numberofWarnings;
    public String toolTipErrorMsg;

    public boolean hasErrors() {
        if (numberofErrors > 0)
            return true;
        return false;
    }

    public boolean hasWarnings() {
        if (numberofWarnings > 0)
            return true;
        return false;
    }

    /**
     * @return my toString result
     */
    public String getMessage() {
        return this.toString();
    }

    /**
     * @return the summary, followed by toolTipErrorMsg if set.
     */
    public String toString() {
        // An empty message is treated like a missing one.
        if (toolTipErrorMsg != null && toolTipErrorMsg.length() > 0) {
            return getSummary() + ": " + toolTipErrorMsg; //$NON-NLS-1$
        }
        return getSummary();
    }
    
    /**
     * @return summary of errors and warnings.
     */
    public String getSummary() {
        // Errors take precedence over warnings: 2 errors and 3 warnings give "2 errors", while 0
        // errors and 1 warning give "1 warning".
        StringBuffer msg = new StringBuffer();
        if (numberofErrors != 0) {
            msg.append(numberofErrors);
            msg.append(" error"); //$NON-NLS-1$
            if (numberofErrors > 1) msg.append('s');
        }
        else if (numberofWarnings != 0) {
            msg.append(numberofWarnings);
            msg.append(" warning"); //$NON-NLS-1$
            if (numberofWarnings > 1) msg.append('s');
        }
        else {
            msg.append("0 errors, 0 warnings"); //$NON-NLS-1$
        }
        return msg.toString();
    }


	public static IProblemReport createProblemReport(ModelUnit modelUnit,
			Problem[] errors) {
		ProblemReport pr = null;
		if (errors != null) {
			for (Problem problem: errors) {
				boolean acceptProblem = true;
				if (modelUnit != null) { //e.g. instance
	                String aggregate = problem.getAggregateId();
	                if (aggregate != null) {
	                    // Example: aggregate "a.b.Mod.Instance#3/x" loses everything from the
	                    // slash, then the instance suffix, leaving "a.b.Mod" to compare with the
	                    // unit name. When a unit is given, problems with no aggregate id are
	                    // dropped.
	                    aggregate = aggregate.replaceAll("/.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
	                    aggregate = aggregate.replaceAll("\\.Instance#[0-9]+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	                    acceptProblem = aggregate.equals(modelUnit.getName());
	                }
	                else {
	                	acceptProblem = false;
	                }
				}
				if (acceptProblem) {
		            //severity 2 is an error, anything else counts as a warning
		            if (problem.getSeverity() != 2) {
						
						if (pr == null) {
		                    pr = new ProblemReport();
		                }
		                pr.numberofWarnings++;
		                // A warning's message is kept only while no error has been counted, and
		                // each error overwrites it, so the last error's message wins.
		                if (pr.numberofErrors == 0) {
		                	pr.toolTipErrorMsg = problem.getMessage();
		                }
					}
					else {
		                if (pr == null) pr = new ProblemReport();
		                pr.numberofErrors++;
		                pr.toolTipErrorMsg = problem.getMessage();
					}
				}
			}
		}	
		return pr;
	}
}

/*
 * Bolts continuation that routes a completed task, with the ParseManager captured at construction,
 * to one of ten static ParseManager callbacks picked by caseId. Whatever that callback returns
 * becomes this continuation's result, and so the value of the next task in the chain.
 */
package com.galmefen.piano.keyboard.parse;

import bolts.Continuation;
import bolts.Task;

public final class ParseTaskDispatcher implements Continuation {
    public final int caseId;
    public final ParseManager manager;

    public ParseTaskDispatcher(ParseManager parseManager, int i) {
        this.caseId = i;
        this.manager = parseManager;
    }

    @Override
    public final Object then(Task task) {
        switch (this.caseId) {
            case 0:
                return ParseManager.afterInstallationSaved(this.manager, task);
            case 1:
                return ParseManager.afterUserFetched(this.manager, task);
            case 2:
                return ParseManager.afterLogin(this.manager, task);
            case 3:
                return ParseManager.afterSignUp(this.manager, task);
            case 4:
                return ParseManager.afterLogout(this.manager, task);
            case 5:
                return ParseManager.afterConfigFetched(this.manager, task);
            case 6:
                return ParseManager.afterUserSaved(this.manager, task);
            case 7:
                return ParseManager.afterPurchaseSaved(this.manager, task);
            case 8:
                return ParseManager.afterDataQueried(this.manager, task);
            // Any caseId outside 0 to 8, negative ones included, falls through to
            // afterSubscriptionsFetched rather than raising an error.
            default:
                return ParseManager.afterSubscriptionsFetched(this.manager, task);
        }
    }
}

/*
 * Bolts continuation that forwards a finished task, together with the list captured at
 * construction, to one of two ParseManager handlers: caseId 0 goes to afterListSaved, any other
 * value to afterListFetched.
 */
package com.galmefen.piano.keyboard.parse;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class ParseListDispatcher implements Continuation {
    public final int caseId;
    public final List list;

    public ParseListDispatcher(List list, int i) {
        this.caseId = i;
        this.list = list;
    }

    @Override
    public final Object then(Task task) {
        switch (this.caseId) {
            case 0:
                return ParseManager.afterListSaved(this.list, task);
            default:
                return ParseManager.afterListFetched(this.list, task);
        }
    }
}

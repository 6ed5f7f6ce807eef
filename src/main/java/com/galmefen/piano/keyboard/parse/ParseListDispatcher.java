package com.galmefen.piano.keyboard.parse;

import C0.f_2;
import C0.m_2;

import java.util.List;

/**
 * Routes a completed task over the same list: caseId 0 goes to afterListSaved, any other value to
 * afterListFetched.
 */
public final class ParseListDispatcher implements f_2 {
    public final int caseId;
    public final List list;

    public ParseListDispatcher(List list, int i) {
        this.caseId = i;
        this.list = list;
    }

    @Override
    public final Object then(m_2 task) {
        switch (this.caseId) {
            case 0:
                return ParseManager.afterListSaved(this.list, task);
            default:
                return ParseManager.afterListFetched(this.list, task);
        }
    }
}

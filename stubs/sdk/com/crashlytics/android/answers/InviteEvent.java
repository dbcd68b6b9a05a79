package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' InviteEvent, which no registry serves: it keeps its
 * attributes for Answers to log.
 */
public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent putMethod(String method) {
        return put("method", method);
    }
}

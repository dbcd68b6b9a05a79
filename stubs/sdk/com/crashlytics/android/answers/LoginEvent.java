package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' LoginEvent, which no registry serves: it keeps its
 * attributes for Answers to log.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}

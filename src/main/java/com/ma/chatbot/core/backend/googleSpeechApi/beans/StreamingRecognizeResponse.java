/*
 * Holds the parsed reply of a recognize request as nested lists of results, each with its
 * alternatives, and offers read-only access to them.
 */
package com.ma.chatbot.core.backend.googleSpeechApi.beans;

import java.util.List;

/**
 * Reply of a recognize request: results[].alternatives[] with transcript and confidence.
 */
public class StreamingRecognizeResponse {
    /**
     * This field has no initializer, so it is null unless the reply filled it; check it before
     * iterating.
     */
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {
        private List<Alternative> alternatives;

        public List<Alternative> getAlternatives() {
            return alternatives;
        }
    }

    public static class Alternative {
        private String transcript;
        /**
         * The confidence is 0 when the reply carried none.
         */
        private float confidence;

        public String getTranscript() {
            return transcript;
        }

        public float getConfidence() {
            return confidence;
        }
    }
}

/*
 * Carries a paper state string and a list of ExecFormResult entries, each holding an id, a value
 * and a secure string, which Gson serializes under the upper-case names given. copy() deep-copies
 * the results list, so the duplicate can be edited without touching the source's entries.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import java.util.ArrayList;
import java.util.List;

@NoArgsConstructor
@Getter
@Setter
@ToString
public class ExecFormMessage extends TerminalMessage {
    @Expose
    @SerializedName("PAPER_STATE")
    private String paperState;

    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    public static class ExecFormResult {
        @Expose
        @SerializedName("RESULT_ID")
        private String resultId;

        @Expose
        @SerializedName("RESULT_VALUE")
        private String resultValue;

        @Expose
        @SerializedName("RESULT_SECURE")
        private String resultSecure;

        /**
         * Copies one result field by field; the source must be non-null, because its fields are
         * read directly.
         */
        public ExecFormResult(ExecFormResult result) {
            this.resultId = result.resultId;
            this.resultValue = result.resultValue;
            this.resultSecure = result.resultSecure;
        }
    }
    @Expose
    @SerializedName("RESULTS")
    private List<ExecFormResult> results;

    public ExecFormMessage(ExecFormMessage message) {
        super(message);
        if (message != null) {
            this.paperState = message.paperState;
            // A null list stays null in the copy; otherwise every entry is rebuilt, so neither the
            // new list nor its entries are shared with the source.
            if (message.results != null) {
                this.results = new ArrayList<>();
                for (ExecFormResult execFormResult : message.results) {
                    this.results.add(new ExecFormResult(execFormResult));
                }
            }
        }
    }

    @Override
    public TerminalMessage copy() {
        return new ExecFormMessage(this);
    }
}

package com.sdk.common.messages.terminal;

import kg.ExportName;
import kg.Exposed;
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
    @Exposed
    @ExportName("PAPER_STATE")
    private String paperState;

    /**
     * A single form result, exported as RESULT_ID, RESULT_VALUE and RESULT_SECURE.
     */
    @Getter
    @Setter
    @ToString
    @NoArgsConstructor
    public static class Result {
        @Exposed
        @ExportName("RESULT_ID")
        private String resultId;

        @Exposed
        @ExportName("RESULT_VALUE")
        private String resultValue;

        @Exposed
        @ExportName("RESULT_SECURE")
        private String resultSecure;

        /**
         * The argument must be non-null, because its fields are read without a guard.
         */
        public Result(Result result) {
            this.resultId = result.resultId;
            this.resultValue = result.resultValue;
            this.resultSecure = result.resultSecure;
        }
    }
    @Exposed
    @ExportName("RESULTS")
    private List<Result> resultsList;

    public ExecFormMessage(ExecFormMessage message) {
        super(message);
        if (message != null) {
            this.paperState = message.paperState;
            // The list and each Result are copied, so editing the copy's results leaves the source
            // untouched. A null list stays null rather than becoming empty.
            if (message.resultsList != null) {
                this.resultsList = new ArrayList<>();
                for (Result execFormResult : message.resultsList) {
                    this.resultsList.add(new Result(execFormResult));
                }
            }
        }
    }

    @Override
    public TerminalMessage copy() {
        return new ExecFormMessage(this);
    }
}

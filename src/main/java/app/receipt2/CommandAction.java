/*
 * Holds one action read from JSON: an optional jump target (GOTO), a list of variable assignments
 * (SET_VARS) and an optional condition tree (CONDITION), with the JSON keys set by the
 * SerializedName annotations. A Condition has a type and a list of operands, and each Operand can
 * hold operands of its own, so conditions nest to any depth. The copy methods walk the whole
 * structure, from CommandAction to its SetVar list and Condition, from Condition to
 * Operand.copyOperands, and from each Operand down through its children. A copy therefore shares
 * no lists or nodes with its source, only strings and enum constants.
 */
package app.receipt2;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommandAction {

    /**
     * A raw target string that is not checked here; Gson leaves it null when the key is absent.
     */
    @Expose
    @SerializedName("GOTO")
    public String goTo;

    /**
     * Stays null, not empty, when the JSON omits the key, and copySetVars keeps that difference.
     */
    @Expose
    @SerializedName("SET_VARS")
    public List<SetVar> setVars;

    /**
     * Optional; the copy constructor leaves it null when the source has none.
     */
    @Expose
    @SerializedName("CONDITION")
    public Condition condition;

    /**
     * Root of a condition tree: type holds one of the OperandType constants and operands holds the
     * child nodes.
     */
    public static class Condition {

        @Expose
        @SerializedName("TYPE")
        public Operand.OperandType type;

        @Expose
        @SerializedName("OPERANDS")
        public List<Operand> operands;

        public static class Operand {

            /**
             * A single enum types both Condition and Operand nodes. Each constant's value string
             * equals its own name, which is also its JSON key.
             */
            public enum OperandType {
                @Expose @SerializedName("EQUAL")
                EQUAL("EQUAL"),

                @Expose @SerializedName("NOT_EQUAL")
                NOT_EQUAL("NOT_EQUAL"),

                @Expose @SerializedName("AND")
                AND("AND"),

                @Expose @SerializedName("OR")
                OR("OR"),

                @Expose @SerializedName("GT")
                GT("GT"),

                @Expose @SerializedName("GE")
                GE("GE"),

                @Expose @SerializedName("LT")
                LT("LT"),

                @Expose @SerializedName("LE")
                LE("LE"),

                @Expose @SerializedName("REGEX")
                REGEX("REGEX"),

                @Expose @SerializedName("ERR_CODE")
                ERR_CODE("ERR_CODE"),

                @Expose @SerializedName("VALUE")
                VALUE("VALUE"),

                @Expose @SerializedName("VAR")
                VAR("VAR"),

                @Expose @SerializedName("CONTROL")
                CONTROL("CONTROL");

                public final String value;

                OperandType(String value) {
                    this.value = value;
                }

                /**
                 * Scans values() in a linear loop and compares with equals, so the match is
                 * case-sensitive: "GE" returns GE, while "ge", any unknown string or null throws
                 * IllegalArgumentException instead of returning null.
                 */
                public static OperandType fromValue(String value) {
                    for (OperandType operandType : OperandType.values()) {
                        if (operandType.value.equals(value)) {
                            return operandType;
                        }
                    }
                    throw new IllegalArgumentException("Unknown value: " + value);
                }

                /**
                 * Builds a fresh array on each call, listing all thirteen constants in declaration
                 * order, so a caller can change it without affecting other callers.
                 */
                public static OperandType[] valuesArray() {
                    return new OperandType[] {
                        EQUAL, NOT_EQUAL, AND, OR, GT, GE, LT, LE, REGEX, ERR_CODE, VALUE, VAR, CONTROL
                    };
                }
            }

            /**
             * Child nodes, which let one operand carry a further nested condition.
             */
            @Expose
            @SerializedName("OPERANDS")
            public List<Operand> operands;

            @Expose
            @SerializedName("TYPE")
            public OperandType type;

            @Expose
            @SerializedName("VALUE")
            public String value;

            @Expose
            @SerializedName("CONTROL_ID")
            public String controlId;

            @Expose
            @SerializedName("VAR")
            public String var;

            /**
             * Makes a deep copy by calling copy on each element, and that recurses through nested
             * operands. A null list gives null, and a null element throws NullPointerException.
             */
            public static List<Operand> copyOperands(List<Operand> operands) {
                if (operands == null) return null;
                List<Operand> list = new ArrayList<>();
                for (Operand operand : operands) {
                    list.add(operand.copy());
                }
                return list;
            }

            public Operand copy() {
                return new Operand(this);
            }

            /**
             * Copies the nested operands through copyOperands, so the whole subtree is duplicated.
             * The strings and the enum constant are shared, since they cannot change.
             */
            public Operand(Operand other) {
                this.operands = copyOperands(other.operands);
                this.type = other.type;
                this.value = other.value;
                this.controlId = other.controlId;
                this.var = other.var;
            }

            public Operand() {
            }

            public void setOperands(List<Operand> operands) {
                this.operands = operands;
            }

            public void setType(OperandType type) {
                this.type = type;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public void setControlId(String controlId) {
                this.controlId = controlId;
            }

            public void setVar(String var) {
                this.var = var;
            }

            public List<Operand> getOperands() {
                return this.operands;
            }

            public OperandType getType() {
                return this.type;
            }

            public String getValue() {
                return this.value;
            }

            public String getControlId() {
                return this.controlId;
            }

            public String getVar() {
                return this.var;
            }

            public String toString() {
                return "CommandAction.Condition.Operand(operands="
                        + getOperands()
                        + ", type="
                        + getType()
                        + ", value="
                        + getValue()
                        + ", controlId="
                        + getControlId()
                        + ", var="
                        + getVar()
                        + ")";
            }
        }

        public Condition copy() {
            return new Condition(this);
        }

        /**
         * Takes the type as it is and rebuilds the operands through Operand.copyOperands, so
         * editing the copy's tree leaves the source untouched.
         */
        public Condition(Condition other) {
            this.type = other.type;
            this.operands = Operand.copyOperands(other.operands);
        }

        public Condition() {
        }

        public void setType(Operand.OperandType type) {
            this.type = type;
        }

        public void setOperands(List<Operand> operands) {
            this.operands = operands;
        }

        public Operand.OperandType getType() {
            return this.type;
        }

        public java.util.List<Operand> getOperands() {
            return this.operands;
        }

        public String toString() {
            return "CommandAction.Condition(type="
                    + getType()
                    + ", operands="
                    + getOperands()
                    + ")";
        }
    }

    /**
     * One assignment of value to the variable named var.
     */
    public static class SetVar {

        public static Gson gson = new GsonBuilder().create();

        @Expose
        @SerializedName("VAR")
        public String var;

        @Expose
        @SerializedName("VALUE")
        public String value;

        public SetVar copy() {
            return new SetVar(this);
        }

        public SetVar(SetVar other) {
            this.var = other.var;
            this.value = other.value;
        }

        public SetVar() {
        }

        public SetVar(String var, String value) {
            this.var = var;
            this.value = value;
        }

        public void setVar(String var) {
            this.var = var;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getVar() {
            return this.var;
        }

        public String getValue() {
            return this.value;
        }

        public String toString() {
            return "CommandAction.SetVar(var="
                    + getVar()
                    + ", value="
                    + getValue()
                    + ")";
        }

        /**
         * Serializes by runtime class, so a subclass's extra fields are included. Gson's default
         * omits null fields: new SetVar("A", "1") gives {"VAR":"A","VALUE":"1"}, while a null
         * value drops the VALUE key.
         */
        public String toJson() {
            return gson.toJson(this, getClass());
        }
    }

    /**
     * Returns null for a null list so that a copy keeps "absent" apart from "empty"; otherwise it
     * returns a new ArrayList of per-element copies, and a null element throws.
     */
    public final List<SetVar> copySetVars(List<SetVar> setVars) {
        if (setVars == null) return null;
        ArrayList<SetVar> list = new ArrayList<>();
        for (SetVar setVar : setVars) {
            list.add(setVar.copy());
        }
        return list;
    }

    public CommandAction copy() {
        return new CommandAction(this);
    }

    public CommandAction() {
    }

    /**
     * Builds a deep copy: setVars and condition are rebuilt, while goTo is shared because it is an
     * immutable string.
     */
    public CommandAction(CommandAction other) {
        this.goTo = other.goTo;
        this.setVars = copySetVars(other.setVars);
        if (other.condition != null) {
            this.condition = other.condition.copy();
        }
    }

    public void setGoTo(String goTo) {
        this.goTo = goTo;
    }

    public void setSetVars(List<SetVar> setVars) {
        this.setVars = setVars;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public String getGoTo() {
        return this.goTo;
    }

    public List<SetVar> getSetVars() {
        return this.setVars;
    }

    public Condition getCondition() {
        return this.condition;
    }

    public String toString() {
        return "CommandAction(goTo="
                + getGoTo()
                + ", condition="
                + getCondition()
                + ", setVars="
                + getSetVars()
                + ")";
    }
}

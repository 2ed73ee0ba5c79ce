// Replacement of the shared HR module: decides whether an operate's mapping rule holds for the run parameters.
package kd.hdtc.hrdbs.business.application.service.rule;

public interface IRuleParseApplicationService {
    /**
     * Rule form: terms {@code key == value}, {@code key != value} or a bare {@code key} (true when
     * the parameter is truthy), joined by {@code &&} and {@code ||} ({@code &&} binds tighter),
     * parentheses allowed. Values are plain words or quoted; they are compared with the
     * parameter's text form (true/false for booleans). A dotted key reads nested objects.
     * An empty rule holds.
     */
    boolean match(String runParamJson, String rule);
}

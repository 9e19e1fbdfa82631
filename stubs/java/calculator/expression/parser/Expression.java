/*
 * Stand-in for the calculator.expression.parser library (outside code that can't be had here):
 * a parsed arithmetic expression that evaluates to a double.
 */
package calculator.expression.parser;

public interface Expression {
    /**
     * @throws ArithmeticException on division by zero or when the text did not parse
     */
    double evaluate();
}

/*
 * Stand-in for the calculator.expression.parser library (outside code that can't be had here):
 * parses + - * / with parentheses, unary minus and decimals. parse() itself never throws; a text
 * that does not parse gives an Expression whose evaluate() throws ArithmeticException.
 */
package calculator.expression.parser;

public class ExpressionParser {
    private final String text;
    private int pos;

    public ExpressionParser(String text) {
        this.text = text == null ? "" : text.replace(" ", "");
    }

    public Expression parse() {
        pos = 0;
        try {
            Expression expression = sum();
            if (pos != text.length()) {
                throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "' at " + pos);
            }
            return expression;
        } catch (IllegalArgumentException e) {
            final String message = e.getMessage();
            return new Expression() {
                @Override
                public double evaluate() {
                    throw new ArithmeticException("Malformed expression: " + message);
                }
            };
        }
    }

    private Expression sum() {
        Expression left = product();
        while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
            final char op = text.charAt(pos++);
            final Expression a = left;
            final Expression b = product();
            left = new Expression() {
                @Override
                public double evaluate() {
                    return op == '+' ? a.evaluate() + b.evaluate() : a.evaluate() - b.evaluate();
                }
            };
        }
        return left;
    }

    private Expression product() {
        Expression left = unary();
        while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
            final char op = text.charAt(pos++);
            final Expression a = left;
            final Expression b = unary();
            left = new Expression() {
                @Override
                public double evaluate() {
                    if (op == '*') {
                        return a.evaluate() * b.evaluate();
                    }
                    double divisor = b.evaluate();
                    if (divisor == 0) {
                        throw new ArithmeticException("Division by zero");
                    }
                    return a.evaluate() / divisor;
                }
            };
        }
        return left;
    }

    private Expression unary() {
        if (pos < text.length() && text.charAt(pos) == '-') {
            pos++;
            final Expression operand = unary();
            return new Expression() {
                @Override
                public double evaluate() {
                    return -operand.evaluate();
                }
            };
        }
        return primary();
    }

    private Expression primary() {
        if (pos < text.length() && text.charAt(pos) == '(') {
            pos++;
            Expression inner = sum();
            if (pos >= text.length() || text.charAt(pos) != ')') {
                throw new IllegalArgumentException("Missing ')' at " + pos);
            }
            pos++;
            return inner;
        }
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("Number expected at " + start);
        }
        final double value;
        try {
            value = Double.parseDouble(text.substring(start, pos));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad number '" + text.substring(start, pos) + "'");
        }
        return new Expression() {
            @Override
            public double evaluate() {
                return value;
            }
        };
    }
}
